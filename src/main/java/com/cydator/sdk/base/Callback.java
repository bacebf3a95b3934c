/*
 * Generic one-method listener that receives a single value of type T.
 */
package com.cydator.sdk.base;

public interface Callback<T> {
    void onResult(T t);
}
