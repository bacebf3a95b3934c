// Stand-in for Pine (top.canyie.pine, not served): no JVM package hooks methods, so this plain
// stand-in only keeps the hooks it is given; a run or test can fire them with a CallFrame.
package top.canyie.pine;

import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import top.canyie.pine.callback.MethodHook;

public class Pine {
    private static boolean initialized;
    /** The hooks given, by method. */
    public static final Map<Member, List<MethodHook>> hooks = new LinkedHashMap<>();

    public static void ensureInitialized() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Only stores the callback; Pine's hook patches the method and returns an Unhook.
     */
    public static synchronized void hook(Member method, MethodHook callback) {
        ensureInitialized();
        List<MethodHook> list = hooks.get(method);
        if (list == null) {
            list = new ArrayList<>();
            hooks.put(method, list);
        }
        list.add(callback);
    }

    public static class CallFrame {
        public final Member method;
        public Object thisObject;
        public Object[] args;

        public CallFrame(Member method, Object thisObject, Object[] args) {
            this.method = method;
            this.thisObject = thisObject;
            this.args = args;
        }
    }
}
