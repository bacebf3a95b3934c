package com.cydator.sdk.gamehelper.web.pine;

import com.cydator.sdk.gamehelper.common.ClassHelper;

public class WebUtils {

    public static boolean hasX5() {
        // X5 counts as present when its WebView class can be found by name.
        return ClassHelper.hasClass("com.tencent.smtt.sdk.WebView");
    }

}
