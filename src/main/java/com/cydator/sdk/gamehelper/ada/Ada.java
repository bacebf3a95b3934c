/*
 * Reports the Ada engine as present only when ClassHelper finds both engine class names from
 * AdaConstant.
 */
package com.cydator.sdk.gamehelper.ada;

import com.cydator.sdk.gamehelper.common.ClassHelper;

public class Ada {

    public static boolean isAda() {
        return ClassHelper.hasClass(AdaConstant.CLASS_NAME_ADA_ENGINE)
                && ClassHelper.hasClass(AdaConstant.CLASS_NAME_ADA_VM);
    }

}
