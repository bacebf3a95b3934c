package com.cydator.sdk.gamehelper;

import android.content.Context;

import com.cydator.sdk.base.GameSpeederInnerLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Helper {
    /** The asset's text as UTF-8, "" when it can't be read. */
    public static String readAssetFileAsString(Context context, String name) {
        // Any failure, a missing asset included, is logged and gives "", so it cannot be told
        // apart from an empty file.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            GameSpeederInnerLog.e(e);
            return "";
        }
    }
}
