package com.cydator.sdk.server.model;

/** The token check answer: code 0 valid, 602 fetch a new token, anything else invalid. */
public class CheckTokenResultDto {
    /**
     * Set by reflection from the key code. It stays 0 when the key is missing or null.
     */
    private int code;

    public int getCode() { return code; }
}
