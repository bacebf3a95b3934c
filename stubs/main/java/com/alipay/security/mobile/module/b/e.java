// Stand-in for the security module's SharedPreferences access (com.alipay.security.mobile.module,
// not served).
package com.alipay.security.mobile.module.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class e {
    public static String a(Context context, String preferenceName, String key, String defaultValue) {
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void a(Context context, String preferenceName, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}
