// Stand-in for Pine's settings (top.canyie.pine, not served).
package top.canyie.pine;

public class PineConfig {
    public static boolean debug;
    public static boolean debuggable;
}
