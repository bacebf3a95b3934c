// Stand-in for the security module's text checks (com.alipay.security.mobile.module, not served).
package com.alipay.security.mobile.module.a;

public class a_2 {
    /** blank: null, empty or only white space */
    public static boolean a(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** not blank */
    public static boolean b(String s) {
        return !a(s);
    }
}
