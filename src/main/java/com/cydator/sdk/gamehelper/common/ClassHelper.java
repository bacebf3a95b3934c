package com.cydator.sdk.gamehelper.common;

public class ClassHelper {
    /** Whether the class can be found; it is not initialised. */
    public static boolean hasClass(String name) {
        try {
            // initialize is false, so static initialisers do not run. Throwable also catches
            // linkage errors.
            Class.forName(name, false, ClassHelper.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
