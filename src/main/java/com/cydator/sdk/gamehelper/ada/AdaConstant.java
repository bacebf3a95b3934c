/*
 * Class names whose joint presence Ada.isAda uses to detect the Ada engine.
 */
package com.cydator.sdk.gamehelper.ada;

public class AdaConstant {

    public static final String CLASS_NAME_ADA_ENGINE = "engine.GsManager";
    public static final String CLASS_NAME_ADA_VM = "engine.GsVM";
}
