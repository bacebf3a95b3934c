package com.lanrinex.nanobox.verify;

/** 渠道登录得到的用户凭证 */
public class VerifyToken {
    /**
     * Only userId reaches the game, through LoginResult.
     */
    private String userId;
    private String accessToken;
    private String extraData;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getExtraData() { return extraData; }
    public void setExtraData(String extraData) { this.extraData = extraData; }
}
