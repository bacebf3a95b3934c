package org.cocos2dx.lib;

/** Test double of Cocos2d-x's helper: the "GL thread" is the caller's. */
public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        // Runs before returning, unlike Cocos2d-x, which queues it for later.
        runnable.run();
    }
}
