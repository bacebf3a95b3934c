package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/** Test double of Cocos2d-x's JS bridge: keeps the scripts it evaluates. */
public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new ArrayList<>();

    public static int evalString(String script) {
        scripts.add(script);
        return 0;
    }
}
