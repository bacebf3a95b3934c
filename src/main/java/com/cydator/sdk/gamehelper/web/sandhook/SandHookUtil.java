/*
 * Declares an empty class with no members or behaviour.
 */
package com.cydator.sdk.gamehelper.web.sandhook;

public class SandHookUtil {
}
