package com.cydator.sdk.server;

import com.cydator.sdk.base.BusinessHttpClientHelper;
import com.cydator.sdk.base.HttpClientHelper;
import com.cydator.sdk.base.NetCallback;
import com.cydator.sdk.server.model.CheckTokenResultDto;
import com.cydator.sdk.server.model.GetTokenDto;
import com.cydator.sdk.server.model.GetTokenResultDto;

/** The token server's calls. The system property cydator.server_url points them elsewhere. */
public class HttpApi {
    private static final String SERVER_URL = "https://speed.cydator.example/api";

    private static String url(String path) {
        // Read on every call, so setting the property affects the next request. The path is
        // appended, e.g. base + "/token/check".
        return System.getProperty("cydator.server_url", SERVER_URL) + path;
    }

    public static void businessGetToken(GetTokenDto dto, BusinessHttpClientHelper.Callback<GetTokenResultDto> callback) {
        BusinessHttpClientHelper.postJson(url("/token/get"), dto, GetTokenResultDto.class, callback);
    }

    public static void businessCheckToken(String token, NetCallback<CheckTokenResultDto> callback) {
        // The check goes encrypted. Getting a token goes as plain JSON.
        HttpClientHelper.postJsonWithEncrypt(url("/token/check"), new TokenDto(token), CheckTokenResultDto.class, callback);
    }

    /**
     * Serialised by field name, so the body is an object with the single key token.
     */
    private static class TokenDto {
        private final String token;

        TokenDto(String token) {
            this.token = token;
        }
    }
}
