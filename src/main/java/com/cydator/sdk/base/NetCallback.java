/*
 * Receives either the parsed response or the exception from a failed request.
 */
package com.cydator.sdk.base;

public interface NetCallback<T> {

    void onResult(T t);

    void onNetException(Exception e);

}
