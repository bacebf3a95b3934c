// Stand-in for the security module's storage check (com.alipay.security.mobile.module, not served).
package com.alipay.security.mobile.module.b;

import android.os.Environment;

public class c_2 {
    /** external storage is mounted */
    public static boolean a() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
