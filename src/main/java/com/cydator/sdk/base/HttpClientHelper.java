/*
 * Makes one encrypted JSON POST on a new thread with no retry. A NetException goes to
 * onNetException on that worker thread and leaves rst null, so no result follows. Any non-null
 * response, even an empty one, is parsed and delivered to onResult on the main thread.
 */
package com.cydator.sdk.base;

import android.os.Handler;
import android.os.Looper;

import com.cydator.sdk.base.exception.NetException;

public class HttpClientHelper {

    public static <T> void postJsonWithEncrypt(String url, Object input, Class<T> type, NetCallback<T> callback) {
        new Thread(() -> {
            String rst = null;
            try {
                rst = HttpClient.postJsonWithEncrypt(url, input);
            } catch (NetException e) {
                callback.onNetException(e);
            }
            if (rst != null) {
                String finalRst = rst;
                GameSpeederLog.d("finalRst: " + finalRst + ", result: " + SimpleJsonConverter.fromJson(type, finalRst)
                 + ", for url: " + url);
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(
                        SimpleJsonConverter.fromJson(type, finalRst)));
            }
        }).start();
    }

}
