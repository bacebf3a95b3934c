package com.cydator.sdk.base;

import com.cydator.sdk.base.exception.NetException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Blocking JSON posts; call them off the main thread. */
public class HttpClient {
    /**
     * Applies to the connect and to each read, not to the whole exchange.
     */
    private static final int TIMEOUT_MS = 10_000;

    /** @return the answer's body text */
    public static String postJson(String url, Object input) throws NetException {
        return post(url, "application/json", SimpleJsonConverter.toJson(input));
    }

    /** The body goes AES-encrypted, and an encrypted answer comes back decrypted. */
    public static String postJsonWithEncrypt(String url, Object input) throws NetException {
        // If encrypt fails, the body is null and post turns the resulting exception into a
        // NetException.
        String body = post(url, "text/plain", AESUtil.encrypt(SimpleJsonConverter.toJson(input)));
        // An answer that does not decrypt is returned as it is, so plain-text bodies still reach
        // the caller.
        String decrypted = AESUtil.decrypt(body);
        return decrypted != null ? decrypted : body;
    }

    private static String post(String url, String contentType, String body) throws NetException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and above read the error stream, so a body is returned for any
            // status instead of being thrown.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // getErrorStream may be null, which gives an empty body.
            while (in != null && (n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            connection.disconnect();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            throw new NetException(e);
        }
    }
}
