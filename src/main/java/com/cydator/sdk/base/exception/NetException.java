/*
 * Checked exception that only wraps a cause throwable, handed straight to Exception.
 */
package com.cydator.sdk.base.exception;

public class NetException extends Exception {

    public NetException(Throwable throwable) {
        super(throwable);
    }

}
