package com.cydator.sdk.server.model;

/** The token answer; data.token is AES-encrypted. */
public class GetTokenResultDto {
    private int code;
    private String msg;
    private Data data;

    public int getCode() { return code; }

    public Data getData() { return data; }

    public static class Data {
        private String token;

        public String getToken() { return token; }
    }

    @Override
    public String toString() {
        // Reports only whether data is present, so the token itself is never printed.
        return "GetTokenResultDto{code=" + code + ", msg=" + msg + ", hasData=" + (data != null) + "}";
    }
}
