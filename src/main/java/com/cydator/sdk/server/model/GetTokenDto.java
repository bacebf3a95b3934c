package com.cydator.sdk.server.model;

import com.cydator.sdk.BuildConfig;

/** The token request. */
public class GetTokenDto {
    private String sdk;
    private long timestamp;

    public static GetTokenDto create() {
        GetTokenDto dto = new GetTokenDto();
        dto.sdk = BuildConfig.LIBRARY_PACKAGE_NAME;
        // Milliseconds since the epoch, taken when create runs.
        dto.timestamp = System.currentTimeMillis();
        return dto;
    }
}
