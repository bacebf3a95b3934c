package com.lanrinex.nanobox.platform;

import com.lanrinex.nanobox.verify.LoginResult;

public interface NaNoInitListener {
    void onPayResult(int code, String msg);

    void onInitResult(int code, String msg);

    /**
     * result is null on failure; on success it holds only the user id.
     */
    void onLoginResult(int code, LoginResult result);

    void onRequestPermissionSuccess(int requestCode, String permissions);

    void onLogout();

    void onSwitchAccount(LoginResult result);
}
