// Stand-in for the channel SDK's signed-in user (com.quicksdk, not served).
package com.quicksdk.entity;

public class UserInfo {
    private final String uid;
    private final String userName;
    private final String token;

    public UserInfo(String uid, String userName, String token) {
        this.uid = uid;
        this.userName = userName;
        this.token = token;
    }

    public String getUID() { return uid; }
    public String getUserName() { return userName; }
    public String getToken() { return token; }

    @Override
    public String toString() { return "UserInfo{uid=" + uid + ", userName=" + userName + "}"; }
}
