/*
 * Starts the speed SDK once a device uid is ready, then gates it on a server token. start waits
 * for UidUtils, runs one-time helper setup, and on the first call requests a token, decrypts it
 * and validates it with GameSpeederSdk.businessCheckToken. A valid token is cached in
 * TokenManager, and the native helper and floating ball are set up once. A timer then re-validates
 * the cached token every minute on the main thread, disabling speed on failure or fetching a new
 * token on code 602. All state is static and shared across calls.
 */
package com.cydator.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydator.sdk.api.GameSpeederSdk;
import com.cydator.sdk.base.AESUtil;
import com.cydator.sdk.base.BusinessHttpClientHelper;
import com.cydator.sdk.base.GameSpeederInnerLog;
import com.cydator.sdk.base.UidUtils;
import com.cydator.sdk.gamehelper.GameHelper;
import com.cydator.sdk.gamehelper.HelperControl;
import com.cydator.sdk.gamehelper.web.pine.WebPineHook;
import com.cydator.sdk.server.HttpApi;
import com.cydator.sdk.server.model.GetTokenDto;
import com.cydator.sdk.server.model.GetTokenResultDto;
import com.cydator.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 纸片使用的SDK说明
 * 在合适的函数中调用轨道SDK的api函数
 * 具体SDK使用请直接查看轨道SDK
 */
public class GameSpeedZhipianSdk {
    /**
     * Set once the first uid callback passes. Later start calls still refresh activityRef and
     * application but never request a token again.
     */
    private static boolean hasStarted = false; //当前SDK是否已经被初始化过
    /**
     * Makes the helper init and floating-ball display happen only on the first valid token, not on
     * token refreshes after code 602.
     */
    private static boolean hasInitNative = false; //Native的SDK是否已经被初始化过
    private static boolean alreadyInitializedOnce = false; //sdk是否通过验证一次了

    /**
     * Held weakly so the SDK does not keep the activity alive; each use checks get() for null and
     * skips the UI work when the activity is gone.
     */
    private static WeakReference<Activity> activityRef;
    private static Application application;
    private static Timer timer = null;

    /**
     * 接入加速SDK的纸片使用这个方法初始化加速SDK
     * 1、这个方法必须先调用，预计时间在Application中或者在SplashActivity中
     * 2、建议方法调用时效:在游戏加载前调用这个函数开启加速SDK
     *
     * @param activity 游戏Activity，可以为主Activity，也可以为一般Activity
     */
    public static void start(Activity activity) {
        WebPineHook.init();
        // Every step below waits for the uid callback. activityRef and application are assigned
        // before businessInitToken, so its check and later timer ticks see them.
        UidUtils.initUid(activity, () -> {
            //uid初始化完成
            executeOnlyOnceOperators();
            activityRef = new WeakReference<>(activity);
            application = activity.getApplication();
            if (hasStarted) {
                return;
            }
            hasStarted = true;
            businessInitToken();
        });
    }

    /**
     * 获取到uid令牌以后，执行一次初始化helper的方法
     * 此方法只会执行一次，可以保证此方法免疫外部对重复start方法的调用
     */
    private static void executeOnlyOnceOperators() {
        if (alreadyInitializedOnce) {
            return;
        }
        GameHelper.initOnce();
        alreadyInitializedOnce = true;
    }

    /**
     * 初始化token的网络请求处理内容，首次请求token成功
     * @param token token
     */
    private static void handleInitGetTokenSuccess(String token) {
        TokenManager.saveToken(token);
        if (!hasInitNative) {
            //Native的SDK未进行过首次初始化
            GameSpeederInnerLog.i("getToken success show Float called!!");
            HelperControl.getInstance().setShowBall(true);
            if (activityRef.get() != null) {
                GameHelper.getInstance().init(activityRef.get());
                HelperControl.getInstance().showFloat(activityRef.get(), false);
            }
            hasInitNative = true;
        }
        // Runs whenever the saved token is non-empty, which includes right after the first init
        // above.
        if (TokenManager.hasToken() && activityRef.get() != null) {
            //token存在，说明Native的SDK已经被加载过了，重新复位显示Native SDK的悬浮球
            HelperControl.getInstance().handleActivityRestart(activityRef.get());
        }
        // Replaces any running timer, so a re-fetch after code 602 does not leave two timers
        // checking at once.
        startRepeatCheckToken();
    }

    /**
     * 启动重复查询猜测token的行为，1分钟一次
     */
    private static void startRepeatCheckToken() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first run comes at delay 0, then every 60000 ms on the Timer thread, with the work
        // posted to the main looper. Speed gets disabled but the timer is never cancelled, so
        // checks keep running.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    String token = TokenManager.getToken();
                    if (TextUtils.isEmpty(token)) {
                        //无token，关闭Native SDK使用
                        GameSpeederSdk.disableSpeed();
                        return;
                    }
                    //第一步检验当前的token是否是有效的
                    GameSpeederSdk.businessCheckToken(application, token, (result, success, errorCode, errMsg) -> {
                        // Checked before success, so code 602 always leads to a new token request;
                        // a successful check with code 0 leaves speed as it is.
                        if (result != null && result.getCode() == 602) {
                            //二次重新获取token
                            businessInitToken();
                            return;
                        }
                        if (!success) {
                            //对于网络层问题，默认容灾只能走关闭加速SDK功能的方法，对外依然保持功能的存在
                            GameSpeederSdk.disableSpeed();
                            return;
                        }
                        //虽然没网络问题，但是明确token无效，也需要走禁用功能的方法
                        if (result == null || result.getCode() != 0) {
                            //执行SDK的禁用加速功能，关闭SDK的加速功能
                            GameSpeederSdk.disableSpeed();
                        }
                    });
                });
            }
        }, 0, 60_000); //每分钟验证一次token
    }

    /**
     * 初始化操作，可以放到Application或者首次进入加速页面进行
     * 获取token，通过token的情况来决定是否显示加速SDK
     */
    private static void businessInitToken() {
        GameSpeederInnerLog.i("businessInitToken called");
        HttpApi.businessGetToken(GetTokenDto.create(), new BusinessHttpClientHelper.Callback<GetTokenResultDto>() {
            @Override
            public void onResult(GetTokenResultDto result) {
                GameSpeederInnerLog.i("getTokenResult: " + result);
                // A missing token only logs: no timer is started, and because hasStarted is
                // already true, a later start will not retry.
                if (result == null || result.getData() == null ||
                        StringUtils.isEmpty(result.getData().getToken())) {
                    GameSpeederInnerLog.e("getToken rare situation wrong token!");
                    return;
                }
                String token = AESUtil.decrypt(result.getData().getToken());

                //第一步检验当前的token是否是有效的
                GameSpeederSdk.businessCheckToken(application, token, (resultCheck, success, errorCode, errMsg) -> {
                    // Only a successful check with code 0 saves the token; any other outcome just
                    // logs and leaves speed untouched.
                    if (success && resultCheck != null && resultCheck.getCode() == 0) {
                        //token有效，进行初始化
                        handleInitGetTokenSuccess(AESUtil.decrypt(result.getData().getToken()));
                    } else {
                        GameSpeederInnerLog.i("get token failed!!");
                    }
                });
            }

            @Override
            public void onFail() {
                GameSpeederInnerLog.e("get token failed!!!!");
            }
        });
    }
}
