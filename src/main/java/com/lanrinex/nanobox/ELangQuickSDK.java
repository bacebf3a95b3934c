/*
 * Connects the QuickSDK channel to NaNoSDK. initSDK(SDKParams) reads the product code, the key and
 * the orientation, then installs an activity callback that forwards lifecycle events to Sdk; on
 * create it starts QuickSDK once CheckPermissionUtils reports the permissions. The private initSDK
 * registers notifiers that turn QuickSDK events into NaNoSDK results and login, switch-account and
 * logout calls. State moves from StateDefault to StateIniting to StateInited. login starts init
 * itself and runs again after success, while pay refuses until init is done. submitExtraData keeps
 * the role creation time that pay later sends.
 */
package com.lanrinex.nanobox;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanrinex.nanobox.log.NaNoLog;
import com.lanrinex.nanobox.param.PayParams;
import com.lanrinex.nanobox.param.SDKParams;
import com.lanrinex.nanobox.param.UserExtraData;
import com.lanrinex.nanobox.verify.VerifyToken;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ELangQuickSDK {

    /**
     * Declaration order matters: isInited compares ordinals, so any constant added after
     * StateInited would also count as inited.
     */
    enum SDKState {
        /** 未初始化状态 */
        StateDefault,
        /** 初始化中状态 */
        StateIniting,
        /** 初始化完成状态 */
        StateInited
    }

    /**
     * Created lazily without locking, so getInstance expects a single calling thread.
     */
    private static ELangQuickSDK instance = null;

    /**
     * Set from IS_LANDSCAPE by parseSDKParams and passed to QuickSDK in onCreate, which is why
     * initSDK(SDKParams) parses the params before installing the callback.
     */
    private boolean isLandscape;// 横竖屏标志位
    /** SDK初始化后，登录代码特殊处理，标记位 */
    private boolean loginAfterInit = false;
    /** SDK状态 */
    private SDKState state = SDKState.StateDefault;


    String[] PERMISSION_LIST = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private final static int READ_PHONE_STATE_PERMISSION_REQUEST_CODE = 53218;

    private ELangQuickSDK() {

    }

    public static ELangQuickSDK getInstance() {
        if (null == instance) {
            instance = new ELangQuickSDK();
        }
        return instance;
    }


    /**
     * Lifecycle events reach Sdk only through the callback set on NaNoSDK here, so this must run
     * before the host activity's events are forwarded. productCode, productKey and isLandscape are
     * filled first so that onCreate and the later init can use them.
     */
    public void initSDK(SDKParams sdkParams) {
        this.parseSDKParams(sdkParams);
        ActivityCallbackAdapter callback = new ActivityCallbackAdapter() {

            @Override
            public void onCreate(Bundle savedInstanceState) {
                QuickSDK.getInstance().setIsLandScape(isLandscape);
                //初始sdk之前必须要先获取权限，权限获取成功回执在回调中进行初始化sdk。
                CheckPermissionUtils.getInstance().toCheck(NaNoSDK.getInstance().getActivity(), new CheckPermissionUtils.PermissionSuccessCallBack() {
                    @Override
                    public void onHasPermission() {
                        //初始化sdk
                        ELangQuickSDK.this.initSDK(NaNoSDK.getInstance().getActivity());
                    }
                });
                // Below M, toCheck calls the permission callback at once, so QuickSDK init starts
                // before this Sdk.onCreate call. On M and later, init can start later from
                // onRequestPermissionResult.
                Sdk.getInstance().onCreate(NaNoSDK.getInstance().getActivity());
            }

            @Override
            public void onStart() {
                Sdk.getInstance().onStart(NaNoSDK.getInstance().getActivity());
            }

            @Override
            public void onRestart() {
                Sdk.getInstance().onRestart(NaNoSDK.getInstance().getActivity());
            }

            @Override
            public void onResume() {
                Sdk.getInstance().onResume(NaNoSDK.getInstance().getActivity());
                // Extension functions 103 and 104 are called on every resume and every pause, each
                // only when supported.
                showFloatView(NaNoSDK.getInstance().getActivity());
            }

            @Override
            public void onPause() {
                Sdk.getInstance().onPause(NaNoSDK.getInstance().getActivity());
                hideFloatView(NaNoSDK.getInstance().getActivity());
            }

            @Override
            public void onStop() {
                Sdk.getInstance().onStop(NaNoSDK.getInstance().getActivity());
            }

            @Override
            public void onDestroy() {
                Sdk.getInstance().onDestroy(NaNoSDK.getInstance().getActivity());
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Sdk.getInstance().onActivityResult(NaNoSDK.getInstance().getActivity(), requestCode, resultCode, data);
            }

            @Override
            public void onNewIntent(Intent intent) {
                Sdk.getInstance().onNewIntent(intent);
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                // Sends the permission result to CheckPermissionUtils, which either runs the init
                // callback registered in onCreate or shows its quit dialog.
                CheckPermissionUtils.getInstance().onRequestPermissionResult(NaNoSDK.getInstance().getActivity(), requestCode, permissions, grantResults);
            }
        };
        NaNoSDK.getInstance().setActivityCallback(callback);
    }

    private String productCode;
    private String productKey;

    private void parseSDKParams(SDKParams sdkParams) {
        // Read once here; the private initSDK passes these two values to Sdk.init.
        this.productCode = sdkParams.getString("ELangQuick_ProductCode");
        this.productKey = sdkParams.getString("ELangQuick_ProductKey");
        this.isLandscape = sdkParams.getBoolean("IS_LANDSCAPE");
    }

    // 初始化SDK
    private void initSDK(final Activity activity) {
        // A second call while init is pending is dropped, so the notifiers are not registered
        // twice. Only a successful init moves the state on to StateInited; a failed one moves it
        // back to StateDefault.
        if (state == SDKState.StateIniting) {
            return;
        }
        state = SDKState.StateIniting;
        try {
            // 回调设置
            QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
                @Override
                public void onSuccess() {
                    state = SDKState.StateInited;
                    NaNoSDK.getInstance().onResult(NaNoSDK.CODE_INIT_SUCCESS, "Quick sdk init success.");
                    // A login asked for before init finished was deferred. The flag is cleared
                    // before login is called, so login now takes the inited path once instead of
                    // deferring again.
                    if (loginAfterInit) {
                        loginAfterInit = false;
                        login(activity);
                    }
                }

                @Override
                public void onFailed(String message, String trace) {
                    // Back to the start, so that the next initSDK tries again.
                    state = SDKState.StateDefault;
                    NaNoSDK.getInstance().onResult(NaNoSDK.CODE_INIT_FAIL, "Quick sdk init failure.");
                }
            }).setLoginNotifier(new LoginNotifier() {

                /** 重写登录回调 */
                @Override
                public void onSuccess(UserInfo userInfo) {
                    try {
                        NaNoSDK.getInstance().onResult(NaNoSDK.CODE_LOGIN_SUCCESS, String.format("Quick sdk login success. userInfo=%s", userInfo.toString()));
                        showFloatView(activity);
                        VerifyToken verifyToken = new VerifyToken();
                        verifyToken.setUserId(userInfo.getUID());
                        verifyToken.setAccessToken(userInfo.getToken());
                        // The extra data is a JSON string holding the user name and the channel
                        // type. The switch-account path builds the same shape, so NaNoSDK gets a
                        // uniform token in both cases.
                        JSONObject extraData = new JSONObject();
                        extraData.put("username", userInfo.getUserName());
                        extraData.put("channelCode", Extend.getInstance().getChannelType());
                        verifyToken.setExtraData(extraData.toString());
                        NaNoSDK.getInstance().onLoginResult(verifyToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String message, String trace) {
                    NaNoSDK.getInstance().onResult(NaNoSDK.CODE_LOGIN_FAIL, String.format("Quick sdk login failure,the errMsg is %s and the trace is %s", message, trace));
                    // Both failure and cancel reopen the QuickSDK login at once, so the user stays
                    // in login until it succeeds. A failure is also reported as CODE_LOGIN_FAIL,
                    // but a cancel is not reported.
                    User.getInstance().login(activity);
                }

                @Override
                public void onCancel() {
                    User.getInstance().login(activity);
                }
            }).setLogoutNotifier(new LogoutNotifier() {

                @Override
                public void onSuccess() {
                    NaNoSDK.getInstance().onLogout();
                    hideFloatView(activity);
                }

                @Override
                public void onFailed(String message, String trace) {

                }
            }).setSwitchAccountNotifier(new SwitchAccountNotifier() {

                @Override
                public void onSuccess(UserInfo userInfo) {
                    try {
                        // Reported with CODE_LOGIN_SUCCESS like a first login, but the token goes
                        // to onSwitchAccount instead of onLoginResult, and showFloatView is not
                        // called.
                        NaNoSDK.getInstance().onResult(NaNoSDK.CODE_LOGIN_SUCCESS, String.format("Quick sdk relogin success. userInfo=%s", userInfo.toString()));
                        VerifyToken verifyToken = new VerifyToken();
                        verifyToken.setUserId(userInfo.getUID());
                        verifyToken.setAccessToken(userInfo.getToken());
                        JSONObject extraData = new JSONObject();
                        extraData.put("username", userInfo.getUserName());
                        extraData.put("channelCode", Extend.getInstance().getChannelType());
                        verifyToken.setExtraData(extraData.toString());
                        NaNoSDK.getInstance().onSwitchAccount(verifyToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String message, String trace) {
                    NaNoSDK.getInstance().onResult(NaNoSDK.CODE_LOGIN_FAIL, String.format("Quick sdk relogin failure,the errMsg is %s and the trace is %s", message, trace));
                }

                @Override
                public void onCancel() {
                }
            }).setPayNotifier(new PayNotifier() {

                @Override
                public void onSuccess(String productID, String message,
                                      String extra) {

                }

                @Override
                public void onFailed(String productID, String message,
                                     String extra) {

                }

                @Override
                public void onCancel(String extra) {

                }
            }).setExitNotifier(new ExitNotifier() {
                @Override
                public void onSuccess() {
                    // A successful exit finishes the activity and then ends the whole process with
                    // System.exit(0).
                    NaNoSDK.getInstance().getActivity().finish();
                    System.exit(0);
                }

                @Override
                public void onFailed(final String message, final String trace) {

                }
            });

            // Init reports back through the InitNotifier, so all notifiers are registered before
            // this call; productCode and productKey come from parseSDKParams.
            Sdk.getInstance().init(activity, this.productCode, this.productKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFloatView(Activity act) {
        // Calls extension function 103 only when QuickSDK reports it supported, so channels
        // without it are skipped silently.
        if (Extend.getInstance().isFunctionSupported(103)) {
            Extend.getInstance().callFunction(act, 103);
        }
    }

    private void hideFloatView(Activity act) {
        // Same check for extension function 104.
        if (Extend.getInstance().isFunctionSupported(104)) {
            Extend.getInstance().callFunction(act, 104);
        }
    }

    public void login(Activity act) {

        try {
            // Covers both StateDefault and StateIniting. In StateIniting, initSDK returns at once,
            // but the flag still makes the pending init's success notifier start the login.
            if (!this.isInited()) {
                loginAfterInit = true;
                this.initSDK(act);
                return;
            }
            // The missing network is reported with result code 0, not with one of the NaNoSDK code
            // constants.
            if (!SDKTools.isNetworkAvaiable(act)) {
                NaNoSDK.getInstance().onResult(0, "The network now is unavailable");
                return;
            }

            // The result arrives later through the LoginNotifier registered in initSDK, not as a
            // return value.
            User.getInstance().login(act);
        } catch (Exception e) {
            NaNoLog.d("NaNoSDK", "Exception:" + Log.getStackTraceString(e));
        }

    }

    public void logout(Activity act) {

        try {
            // A successful logout comes back through the LogoutNotifier, which calls
            // NaNoSDK.onLogout and hides the float view; a failed logout is not reported.
            User.getInstance().logout(act);
        } catch (Exception e) {
            NaNoLog.d("NaNoSDK", "Exception:" + Log.getStackTraceString(e));
        }
    }

    public void pay(Activity activity, PayParams payParams) {
        if (payParams == null) {
            return;
        }

        // Unlike login, pay does not start init; it reports CODE_INIT_FAIL and returns.
        if (!this.isInited()) {
            NaNoSDK.getInstance().onResult(NaNoSDK.CODE_INIT_FAIL, "The sdk is not inited.");
            return;
        }

        if (!SDKTools.isNetworkAvaiable(activity)) {
            NaNoSDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }

        try {
            JSONObject parameters = new JSONObject(payParams.getChannelPayParams());
            NaNoLog.i("回调地址：" + parameters.optString("NaNo_NOTIFY_URL"));
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setGoodsID(payParams.getProductId());
            orderInfo.setGoodsName(payParams.getProductName());
            orderInfo.setCpOrderID(payParams.getOrderNo());
            orderInfo.setCount(payParams.getBuyNum());
            // The amount is price times count divided by 100; for example, a price of 600 with
            // buyNum 2 gives 1200 / 100 = 12. The order number is also sent as the extras
            // parameter.
            orderInfo.setAmount(payParams.getPrice() * payParams.getBuyNum() / 100);
            orderInfo.setExtrasParams(payParams.getOrderNo());
            orderInfo.setGoodsDesc(payParams.getProductDesc());
            // The callback URL comes from NaNo_NOTIFY_URL in the channel pay params JSON.
            // optString gives an empty string when the key is absent, while params that do not
            // parse throw into the catch, and then no payment starts.
            orderInfo.setCallbackUrl(parameters.optString("NaNo_NOTIFY_URL"));

            GameRoleInfo gameRoleInfo = new GameRoleInfo();
            gameRoleInfo.setServerID(payParams.getServerId());
            gameRoleInfo.setServerName(payParams.getServerName());
            gameRoleInfo.setGameRoleName(payParams.getRoleName());
            gameRoleInfo.setGameRoleID(payParams.getRoleId());
            gameRoleInfo.setGameUserLevel(String.valueOf(payParams.getRoleLevel()));
            gameRoleInfo.setVipLevel(String.valueOf(payParams.getVip()));
            gameRoleInfo.setGameBalance(String.valueOf(payParams.getCoinNum()));
            // roleCreateTime stays "0" until submitExtraData receives data type 3.
            gameRoleInfo.setRoleCreateTime(roleCreateTime);
            gameRoleInfo.setPartyName("");
            gameRoleInfo.setGameRolePower("0");

            Payment.getInstance().pay(activity, orderInfo, gameRoleInfo);
        } catch (Exception e) {
            NaNoLog.d("NaNoSDK", "Exception:" + Log.getStackTraceString(e));
        }

    }

    public String roleCreateTime = "0";

    public void submitExtraData(Activity activity, UserExtraData extraData) {
        try {
            // Only data types 2, 3 and 4 are sent on. Type 2 passes true as the last argument of
            // setGameRoleInfo and types 3 and 4 pass false; any other type is ignored. Only type 3
            // updates the roleCreateTime that pay uses.
            if (extraData.getDataType() == 3) {
                roleCreateTime = String.valueOf(extraData.getRoleCreateTime());
                User.getInstance().setGameRoleInfo(activity, getGameRoleInfo(extraData), false);
            } else if (extraData.getDataType() == 2) {
                User.getInstance().setGameRoleInfo(activity, getGameRoleInfo(extraData), true);
            } else if (extraData.getDataType() == 4) {
                User.getInstance().setGameRoleInfo(activity, getGameRoleInfo(extraData), false);
            }
        } catch (Exception e) {
            NaNoLog.d("NaNoSDK", "Exception:" + Log.getStackTraceString(e));
        }

    }

    /** 根据扩展数据构造角色信息 */
    private GameRoleInfo getGameRoleInfo(UserExtraData extraData) {
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        // The empty-string concatenation turns the server ID into a string whatever its type.
        gameRoleInfo.setServerID("" + extraData.getServerID());
        gameRoleInfo.setServerName(extraData.getServerName());
        gameRoleInfo.setGameRoleName(extraData.getRoleName());
        gameRoleInfo.setGameRoleID(extraData.getRoleID());
        gameRoleInfo.setGameBalance(String.valueOf(extraData.getMoneyNum()));
        gameRoleInfo.setVipLevel(String.valueOf(extraData.getVip()));
        gameRoleInfo.setGameUserLevel(extraData.getRoleLevel());
        gameRoleInfo.setPartyName("");
        gameRoleInfo.setGameRolePower("0");
        gameRoleInfo.setRoleCreateTime(String.valueOf(extraData.getRoleCreateTime()));
        return gameRoleInfo;
    }

    /** 退出游戏 */
    public void exitSDK(Activity activity) {
        try {
            // Sdk.exit is called only when QuickSDK reports that it shows its own exit dialog;
            // otherwise this method does nothing. The exit notifier's finish and System.exit run
            // only when that exit succeeds.
            if (QuickSDK.getInstance().isShowExitDialog()) {
                Sdk.getInstance().exit(activity);
            }
        } catch (Exception e) {
            NaNoLog.d("NaNoSDK", "Exception:" + Log.getStackTraceString(e));
        }
    }

    private boolean isInited() {
        // Given the declaration order, only StateInited passes; StateDefault and StateIniting both
        // return false.
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }
}
