// Stand-in for the channel SDK's sign-in (com.quicksdk, not served). It signs in the user that the
// run or test gives it with signIn; a login asked before that waits for it, and is never answered
// with a failure or a cancel.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class User {
    private static final User instance = new User();
    /** Role infos the game reported, with their create flags. */
    public static final List<GameRoleInfo> roleInfos = new ArrayList<>();
    public static final List<Boolean> roleCreateFlags = new ArrayList<>();

    private String uid;
    private boolean loginPending;

    public static User getInstance() { return instance; }

    /** The user the channel signs in; answers a waiting login. */
    public static void signIn(String uid) {
        instance.uid = uid;
        if (instance.loginPending) {
            instance.loginPending = false;
            instance.answerLogin();
        }
    }

    /** The player switches to another account inside the channel. */
    public static void switchAccount(String uid) {
        instance.uid = uid;
        QuickSDK.getInstance().switchAccountNotifier.onSuccess(instance.userInfo());
    }

    private UserInfo userInfo() {
        return new UserInfo(uid, "player_" + uid, UUID.randomUUID().toString());
    }

    private void answerLogin() {
        QuickSDK.getInstance().loginNotifier.onSuccess(userInfo());
    }

    public void login(Activity activity) {
        QuickSDK.record("User.login");
        if (uid == null) {
            loginPending = true;
        } else {
            answerLogin();
        }
    }

    public void logout(Activity activity) {
        QuickSDK.record("User.logout");
        uid = null;
        if (QuickSDK.getInstance().logoutNotifier != null) QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        QuickSDK.record("User.setGameRoleInfo " + roleInfo.gameRoleID + (isCreateRole ? " create" : ""));
        roleInfos.add(roleInfo);
        roleCreateFlags.add(isCreateRole);
    }
}
