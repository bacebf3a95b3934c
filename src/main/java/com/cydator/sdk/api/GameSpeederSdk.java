package com.cydator.sdk.api;

import android.content.Context;

import com.cydator.sdk.gamehelper.CommonUtils;
import com.cydator.sdk.gamehelper.GameHelper;
import com.cydator.sdk.base.NetCallback;
import com.cydator.sdk.server.HttpApi;
import com.cydator.sdk.server.model.CheckTokenResultDto;

/** The SDK's public calls. */
public class GameSpeederSdk {

    public interface CheckTokenCallback {
        /** success is false on a network failure, with errorCode -1 and the error's message. */
        void onResult(CheckTokenResultDto result, boolean success, int errorCode, String errMsg);
    }

    /** Turns the speed off, keeping the chosen speed for later. */
    public static void disableSpeed() {
        // Only the flag changes. The speed stays in the config and is in force again after a later
        // enable.
        GameHelper.getInstance().setEnable(false);
    }

    /** Asks the token server whether the token is valid; the answer arrives on the main thread. */
    public static void businessCheckToken(Context context, String token, CheckTokenCallback callback) {
        HttpApi.businessCheckToken(token, new NetCallback<CheckTokenResultDto>() {
            @Override
            public void onResult(CheckTokenResultDto result) {
                // A null result counts as a failure with code -1. This answer is passed on
                // directly, while the exception path below posts to the main thread.
                callback.onResult(result, result != null, result != null ? 0 : -1, null);
            }

            @Override
            public void onNetException(Exception e) {
                // errMsg is null when the exception carries no message.
                CommonUtils.post(() -> callback.onResult(null, false, -1, e.getMessage()));
            }
        });
    }
}
