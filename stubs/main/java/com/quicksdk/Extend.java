// Stand-in for the channel SDK's extension calls (com.quicksdk, not served): the float view
// (103 show, 104 hide) and the account center (105) are the functions it supports.
package com.quicksdk;

import android.app.Activity;

public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() { return instance; }

    public int getChannelType() { return 0; }

    public boolean isFunctionSupported(int funcType) {
        return funcType >= 103 && funcType <= 105;
    }

    public void callFunction(Activity activity, int funcType) {
        QuickSDK.record("Extend.callFunction " + funcType);
    }
}
