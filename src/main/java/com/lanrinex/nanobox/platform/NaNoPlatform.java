package com.lanrinex.nanobox.platform;

import android.app.Activity;

import com.lanrinex.nanobox.ELangQuickSDK;
import com.lanrinex.nanobox.NaNoSDK;
import com.lanrinex.nanobox.param.PayParams;
import com.lanrinex.nanobox.param.UserExtraData;
import com.quicksdk.Extend;
import com.quicksdk.QuickSDK;

import org.json.JSONException;
import org.json.JSONObject;

/** The platform calls the game makes, carried out through the channel bridge. */
public class NaNoPlatform {
    /** The channel's function code for its account center. */
    public static final int FUNC_USER_CENTER = 105;

    private static NaNoPlatform instance;

    public static NaNoPlatform getInstance() {
        if (instance == null) {
            instance = new NaNoPlatform();
        }
        return instance;
    }

    public void init(Activity activity, NaNoInitListener listener) {
        NaNoSDK.getInstance().init(activity, listener);
    }

    public void login(Activity activity) {
        ELangQuickSDK.getInstance().login(activity);
    }

    public void logout() {
        // Acts on the activity given to init, which is null before init.
        ELangQuickSDK.getInstance().logout(NaNoSDK.getInstance().getActivity());
    }

    public void showAccountCenter() {
        // When the channel lacks this function, nothing happens and no callback follows.
        if (Extend.getInstance().isFunctionSupported(FUNC_USER_CENTER)) {
            Extend.getInstance().callFunction(NaNoSDK.getInstance().getActivity(), FUNC_USER_CENTER);
        }
    }

    /** Fills the channel pay parameters (the notify URL from the app's settings) and pays. */
    public void pay(Activity activity, PayParams payParams) {
        try {
            JSONObject channelParams = new JSONObject();
            // A missing key gives "", so the text is {"NaNo_NOTIFY_URL":""}. Any channel params
            // set by the caller are overwritten.
            channelParams.put("NaNo_NOTIFY_URL", NaNoSDK.getMetaData(activity).getString("NaNo_NOTIFY_URL", ""));
            payParams.setChannelPayParams(channelParams.toString());
        } catch (JSONException e) {
            // The fallback keeps the bridge receiving valid JSON.
            payParams.setChannelPayParams("{}");
        }
        ELangQuickSDK.getInstance().pay(activity, payParams);
    }

    public void submitExtraData(UserExtraData extraData) {
        ELangQuickSDK.getInstance().submitExtraData(NaNoSDK.getInstance().getActivity(), extraData);
    }

    /** The channel's exit dialog when it has one, else the game's own exit. */
    public void exitSDK(NaNoExitListener listener) {
        // listener is used only in the else branch.
        if (QuickSDK.getInstance().isShowExitDialog()) {
            ELangQuickSDK.getInstance().exitSDK(NaNoSDK.getInstance().getActivity());
        } else {
            listener.onGameExit();
        }
    }
}
