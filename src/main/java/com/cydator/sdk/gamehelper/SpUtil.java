package com.cydator.sdk.gamehelper;

import android.content.Context;
import android.content.SharedPreferences;

/** The speed settings kept across starts: the dialog's position and whether speed is on. */
public class SpUtil {
    private static final String SP_NAME = "gamehelper_config";
    private static final String KEY_ENABLE = "enable_speed";
    /**
     * Stored as a position. GameHelper.init reads 0 as x0.5 and any other value as the multiplier.
     */
    private static final String KEY_SPEED = "int_speed";
    /** position 1 is x1 */
    private static final int DEFAULT_POSITION = 1;
    private static Context appContext;

    public static void init(Context context) {
        // The application context, so no activity is kept alive by this static field.
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences sp() {
        // Before init there are no preferences: reads give the defaults and writes are dropped.
        return appContext == null ? null : appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getIsEnableSpeed() {
        return sp() != null && sp().getBoolean(KEY_ENABLE, false);
    }

    public static void setIsEnableSpeed(boolean enable) {
        if (sp() != null) sp().edit().putBoolean(KEY_ENABLE, enable).apply();
    }

    public static int getIntSpeed() {
        return sp() == null ? DEFAULT_POSITION : sp().getInt(KEY_SPEED, DEFAULT_POSITION);
    }

    public static void setIntSpeed(int position) {
        if (sp() != null) sp().edit().putInt(KEY_SPEED, position).apply();
    }
}
