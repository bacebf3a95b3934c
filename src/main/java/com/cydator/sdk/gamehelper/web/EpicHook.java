/*
 * Provides a static, argument-free init entry point for this package.
 */
package com.cydator.sdk.gamehelper.web;

public class EpicHook {
    public static void init() {
    }
}
