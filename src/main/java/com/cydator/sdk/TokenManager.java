/*
 * Keeps the current token in a static in-memory field that starts empty, so hasToken is false
 * until saveToken stores a non-empty value.
 */
package com.cydator.sdk;

import android.text.TextUtils;

public class TokenManager {
    private static String cachedToken = "";

    public static void saveToken(String token) {
        cachedToken = token;
    }


    public static String getToken() {
        return cachedToken;
    }

    public static boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }

}
