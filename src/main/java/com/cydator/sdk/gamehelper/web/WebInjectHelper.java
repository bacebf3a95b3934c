package com.cydator.sdk.gamehelper.web;

/**
 * Declares no fields or methods.
 */
public class WebInjectHelper {
}
