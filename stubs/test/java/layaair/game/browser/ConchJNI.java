package layaair.game.browser;

import java.util.ArrayList;
import java.util.List;

/** Test double of the Laya engine's JS bridge: keeps the scripts it is asked to run. */
public class ConchJNI {
    public static final List<String> scripts = new ArrayList<>();

    public static void RunJS(String script) {
        scripts.add(script);
    }
}
