package com.cydator.sdk.gamehelper;

import android.app.Activity;

import com.cydator.sdk.base.GameSpeederInnerLog;
import com.cydator.sdk.gamehelper.ada.Ada;
import com.cydator.sdk.gamehelper.ada.AdaHook;
import com.cydator.sdk.gamehelper.common.ClassHelper;

import java.util.Locale;

/**
 * Keeps the speed config and applies it to the game: its web views, the Laya and Cocos engines
 * when present, and Ada through its hooks (which read getSmartSpeed).
 */
public class GameHelper {
    private static final String CLASS_LAYA = "layaair.game.browser.ConchJNI";
    private static final String CLASS_COCOS = "org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge";
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static GameHelper instance;

    private final ConfigWrapper config = new ConfigWrapper();
    private final WebViewInjector webViewInjector = new WebViewInjector();

    public static synchronized GameHelper getInstance() {
        if (instance == null) {
            instance = new GameHelper();
        }
        return instance;
    }

    /** Once per process: hooks the Ada engine when the game runs on it. */
    public static void initOnce() {
        if (Ada.isAda()) {
            AdaHook.hookAda();
        }
    }

    /** Restores the kept settings and applies them. */
    public void init(Activity activity) {
        SpUtil.init(activity);
        int position = SpUtil.getIntSpeed();
        // Stored position 0 means x0.5. Any other position is used as the multiplier itself, e.g.
        // 2 gives x2.
        config.speed = position == 0 ? 0.5f : position;
        config.enable = SpUtil.getIsEnableSpeed();
        apply();
    }

    public void setEnable(boolean enable) {
        config.enable = enable;
        apply();
    }

    public void setMultiple(float speed) {
        config.speed = speed;
        apply();
    }

    public ConfigWrapper getConfigWrapper() {
        return config;
    }

    /**
     * Web views get the raw speed and flag. The engines get the speed in force, which is 1 while
     * disabled.
     */
    private void apply() {
        GameSpeederInnerLog.i("apply speed: " + config.speed + ", enable: " + config.enable);
        webViewInjector.setSpeed(config.speed);
        webViewInjector.setEnable(config.enable);
        float speed = config.getSmartSpeed();
        // Each engine is scripted only when its bridge class exists in the app.
        if (ClassHelper.hasClass(CLASS_LAYA)) {
            // Locale.US keeps the decimal point, e.g. 2.000000, which the script can parse.
            LayaWrapper.evalString(String.format(Locale.US, "if(window.Laya){Laya.timer.scale=%f;}", speed));
        }
        if (ClassHelper.hasClass(CLASS_COCOS)) {
            Coco2dJsWrapper.evalString(String.format(Locale.US, "if(window.cc){cc.director.getScheduler().setTimeScale(%f);}", speed));
        }
    }

    public static class ConfigWrapper {
        /**
         * volatile, so reads from other threads see the latest values.
         */
        private volatile float speed = 1f;
        private volatile boolean enable = false;

        public float getSpeed() { return speed; }

        public boolean isEnable() { return enable; }

        /** The speed in force: the chosen one while enabled, else 1. */
        public float getSmartSpeed() { return enable ? speed : 1f; }
    }
}
