/*
 * Sends a JSON POST on a new thread with up to four tries and delivers either the parsed response
 * or a failure on the main thread. The two methods differ only in which HttpClient call sends the
 * body.
 */
package com.cydator.sdk.base;

import android.os.Handler;
import android.os.Looper;

import com.cydator.sdk.base.exception.NetException;
import com.cydator.util.StringUtils;

public class BusinessHttpClientHelper {

    public interface Callback<T> {
        void onResult(T result); //T为空说明有异常
        void onFail(); //整个重试次数都失败了
    }

    public static <T> void postJson(String url, Object input, Class<T> type, Callback<T> callback) {
        new Thread(() -> {
            // A try fails when HttpClient throws NetException or returns null or empty text. Each
            // failure, the fourth included, is followed by a 10 s sleep, so onFail arrives after
            // about 40 s plus request time.
            int postTriedMax = 4;
            for (int postTriedCount = 0; postTriedCount < postTriedMax; postTriedCount++) {
                GameSpeederInnerLog.i("post loop count: " + postTriedCount);
                String rst = null;
                try {
                    rst = HttpClient.postJson(url, input);
                } catch (NetException e) {
                    GameSpeederInnerLog.i("failed post: " + url);
                }
                if (StringUtils.isNotEmpty(rst)) {
                    String finalRst = rst;
                    // The response is parsed twice, once for this log line and again inside the
                    // posted runnable; the log string is built even when logging is off.
                    GameSpeederLog.d("finalRst: " + finalRst + ", result: "
                            + SimpleJsonConverter.fromJson(type, finalRst) + ", for url: " + url);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        callback.onResult(SimpleJsonConverter.fromJson(type, finalRst));
                    });
                    return;
                }
                // An interrupt only cuts the pause short, and the loop goes on to the next try.
                try {
                    //不成功，睡眠一下子
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                }
            }
            //所有重试皆失败，回调失败方法
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(callback::onFail);
            }
        }).start();
    }

    /**
     * Same retry flow as postJson, but it uses HttpClient.postJsonWithEncrypt and writes no
     * per-try log.
     */
    public static <T> void postJsonWithEncrypt(String url, Object input, Class<T> type, Callback<T> callback) {
        new Thread(() -> {
            int postTriedMax = 4;
            for (int postTriedCount = 0; postTriedCount < postTriedMax; postTriedCount++) {
                String rst = null;
                try {
                    rst = HttpClient.postJsonWithEncrypt(url, input);
                } catch (NetException e) {
                    GameSpeederInnerLog.i("failed post: " + url);
                }
                if (StringUtils.isNotEmpty(rst)) {
                    String finalRst = rst;
                    GameSpeederLog.d("finalRst: " + finalRst + ", result: "
                            + SimpleJsonConverter.fromJson(type, finalRst) + ", for url: " + url);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        callback.onResult(SimpleJsonConverter.fromJson(type, finalRst));
                    });
                    return;
                }
                try {
                    //不成功，睡眠一下子
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                }
            }
            //所有重试皆失败，回调失败方法
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(callback::onFail);
            }
        }).start();
    }

}
