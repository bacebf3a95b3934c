package com.lanrinex.nanobox.verify;

/** 交给游戏的登录结果 */
public class LoginResult {
    private final String userId;

    public LoginResult(String userId) {
        // Immutable; holds the token's user id as given, null included.
        this.userId = userId;
    }

    public String getUserId() { return userId; }
}
