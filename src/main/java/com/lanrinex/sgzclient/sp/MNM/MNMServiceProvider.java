/*
 * Connects the game to the NaNo platform SDK for account login, payment and role reporting.
 * initialize starts the platform with one listener. Its callbacks set the init flag, store or
 * clear the user id, and notify the game through sendLogin and sendLogout. initialize also
 * registers handlers so MainActivity passes its lifecycle, result, permission and back-press
 * events to the SDK. The role fields are shared state: userCreateChar and userEnterGame fill them,
 * charVipLevelChange and charLevelUp update them, and each submit or pay call reads them. Level-up
 * reports go out only after userEnterGame has run, and login does nothing until init has
 * succeeded.
 */
package com.lanrinex.sgzclient.sp.MNM;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanrinex.nanobox.NaNoSDK;
import com.lanrinex.nanobox.param.PayParams;
import com.lanrinex.nanobox.param.UserExtraData;
import com.lanrinex.nanobox.platform.NaNoExitListener;
import com.lanrinex.nanobox.platform.NaNoInitListener;
import com.lanrinex.nanobox.platform.NaNoPlatform;
import com.lanrinex.nanobox.verify.LoginResult;
import com.lanrinex.sgzclient.LanguageTips;
import com.lanrinex.sgzclient.MainActivity;
import com.lanrinex.sgzclient.sp.core.ServiceProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MNMServiceProvider extends ServiceProvider {
    public String   tag = "MNMServiceProvider";
    public boolean  mbInit = false;
    /**
     * Empty means no platform user is known, and login() then opens the platform login instead of
     * resending a stored id.
     */
    public String   mUserId;
    public int      mServerId;
    public String   mCharId;
    public int      mVipLvl;
    public int      mCharLvl;
    public String   mCharName;
    /**
     * Seconds value taken from the role id, or 0 when unknown; userEnterGame derives it again only
     * while it is 0.
     */
    public long     mRoleCreateTime;
    public int      mRoleLevelChangeTime;
    /**
     * Set to true only by userEnterGame and never cleared in this class; charLevelUp returns early
     * until it is true.
     */
    private boolean mbEnter = false;

    /**
     * Starts with no user or role, level 1 and zero times, so an uninitialize or recharge call
     * made before any role call reports these defaults.
     */
    public MNMServiceProvider() {
        mUserId = "";
        mServerId = 0;
        mCharId = "";
        mVipLvl = 0;
        mCharLvl = 1;
        mCharName = "";
        mRoleCreateTime = 0;
        mRoleLevelChangeTime = 0;

    }

    @Override
    public void initialize(String spid, Activity activity) {
        super.initialize(spid, activity);
        Log.d("MNMServiceProvider", "Enter initialize");

        // The listener is the only path by which init, login, logout and account-switch results
        // arrive; it updates the shared fields, and the game hears of them through sendLogin and
        // sendLogout.
        NaNoPlatform.getInstance().init(mActivity, new NaNoInitListener() {
            @Override
            public void onPayResult(int msgCode, String msg) {
                Log.d("NaNoSDK", "pay result code:" + msgCode + ";msg:" + msg);
                // Only codes 33, 11 and 34 show a toast; any other pay result code is only logged.
                switch (msgCode) {
                    case 33: {
                        Toast.makeText(mActivity, "支付取消", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 11: {
                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 34: {
                        Toast.makeText(mActivity, "未知错误", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }

            @Override
            public void onInitResult(int result, String msg) {
                Log.d("NaNoSDK", "init result code:" + result + ";msg:" + msg);
                // Only CODE_INIT_SUCCESS sets mbInit. Until then login() does nothing, so a failed
                // init leaves login disabled.
                switch (result) {
                    case NaNoSDK.CODE_INIT_FAIL: {
                        Toast.makeText(mActivity, "初始化失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case NaNoSDK.CODE_INIT_SUCCESS: {
                        Toast.makeText(mActivity, "初始化成功", Toast.LENGTH_SHORT).show();
                        MNMServiceProvider.this.mbInit = true;
                        break;
                    }
                }
            }

            @Override
            public void onLoginResult(int code, LoginResult result) {

                // Only CODE_LOGIN_SUCCESS stores the user id and tells the game. Every other code is
                // ignored.
                switch (code) {
                    case NaNoSDK.CODE_LOGIN_SUCCESS: {

                        MNMServiceProvider.this.mUserId = result.getUserId();
                        // sendLogin checks the id again, so a success result that carries an empty
                        // user id sends nothing to the game.
                        MNMServiceProvider.this.sendLogin();
                        break;
                    }
                    default: {
                        break;
                    }
                }

            }

            @Override
            public void onRequestPermissionSuccess(int requestCode, String permissions) {
                Log.d("MNMServiceProvider", "requestCode " + requestCode);

            }

            @Override
            public void onLogout() {
                // Clearing the id makes the next login() call open the platform login rather than
                // resend an old id.
                MNMServiceProvider.this.mUserId = "";
                MNMServiceProvider.this.sendLogout();
            }

            @Override
            public void onSwitchAccount(LoginResult result) {
                // The game is told of the logout before the new id is stored, and the new id is
                // not sent here; a later login() call finds it non-empty and sends it through
                // sendLogin.
                MNMServiceProvider.this.sendLogout();
                MNMServiceProvider.this.mUserId = result.getUserId();

            }

        });

        // On back press the platform exit flow runs first, and the confirm dialog appears only
        // when the platform calls onGameExit.
        MainActivity.singleton.registerOnBackPressedHandler(new Runnable() {
            @Override
            public void run() {
                NaNoPlatform.getInstance().exitSDK(new NaNoExitListener() {

                    @Override
                    public void onGameExit() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(LanguageTips.getLanguageTips(15));
                        builder.setMessage(LanguageTips.getLanguageTips(16));
                        // The dialog is cancelable and the neutral button has no listener, so both
                        // only dismiss it and the game keeps running.
                        builder.setCancelable(true);
                        builder.setPositiveButton(LanguageTips.getLanguageTips(8), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Finishing the activity and then exiting the process with status
                                // 0 ends the app outright instead of leaving it in the background.
                                mActivity.finish();
                                System.exit(0);
                            }
                        });
                        builder.setNeutralButton(LanguageTips.getLanguageTips(17), null);
                        builder.show();
                    }
                });
            }
        });
        // This handler and each one after it pass one MainActivity callback unchanged to the
        // matching NaNoSDK method, so the SDK sees the same lifecycle, result, intent and
        // permission events as the activity.
        MainActivity.singleton.registerActivityResultHandler(new MainActivity.ActivityResultHandler() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent intent) {
                NaNoSDK.getInstance().onActivityResult(requestCode, resultCode, intent);
            }
        });
        MainActivity.singleton.registerActivityCreateHandler(new MainActivity.ActivityCreateHandler() {
            @Override
            public void onResult(Bundle bundle) {
                NaNoSDK.getInstance().onCreate(bundle);
            }
        });
        MainActivity.singleton.registerStartHandler(new Runnable() {
            @Override
            public void run() {
                NaNoSDK.getInstance().onStart();
            }
        });
        MainActivity.singleton.registerPauseHandler(new Runnable() {
            @Override
            public void run() {
                NaNoSDK.getInstance().onPause();
            }
        });

        MainActivity.singleton.registerResumeHandler(new Runnable() {
            @Override
            public void run() {
                NaNoSDK.getInstance().onResume();
            }
        });
        MainActivity.singleton.registerNewIntentHandler(new MainActivity.NewIntentHandler() {
            @Override
            public void onNewIntent(Intent intent) {
                NaNoSDK.getInstance().onNewIntent(intent);
            }
        });

        MainActivity.singleton.registerStopHandler(new Runnable() {
            @Override
            public void run() {
                NaNoSDK.getInstance().onStop();
            }
        });
        MainActivity.singleton.registerDestoryandler(new Runnable() {
            @Override
            public void run() {
                NaNoSDK.getInstance().onDestroy();
            }
        });
        MainActivity.singleton.registerRestartHandler(new Runnable() {
            @Override
            public void run() {
                NaNoSDK.getInstance().onRestart();
            }
        });

        MainActivity.singleton.registerConfigChangeHandler(new MainActivity.ConfigChangeHandler() {
            @Override
            public void onConfigChange(Configuration configuration) {
                NaNoSDK.getInstance().onConfigurationChanged(configuration);
            }
        });

        MainActivity.singleton.registerRequestPermissionsHandlers(new MainActivity.RequestPermissionsResultHandler() {
            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                NaNoSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        });


    }

    @Override
    public void uninitialize() {
        // Submits a report of type 5 with whatever role state is current; if no role was entered
        // it carries the constructor defaults, such as level 1 and empty ids.
        UserExtraData extraData = new UserExtraData();
        extraData.setDataType(5);
        extraData.setMoneyNum(0);
        extraData.setRoleCreateTime(mRoleCreateTime);
        extraData.setRoleID(mCharId);
        extraData.setRoleName(mCharName);
        extraData.setRoleLevel(String.valueOf(mCharLvl));
        extraData.setServerID(mServerId);
        extraData.setServerName(m_ServerName);
        extraData.setVip(mVipLvl);
        NaNoPlatform.getInstance().submitExtraData(extraData);
    }

    @Override
    public void login() {
        // Before a successful init this returns silently, and the caller gets no error or
        // callback.
        if (!mbInit) return;

        // With a known id the platform is not asked again; the stored id is only resent to the
        // game.
        if (mUserId.isEmpty())
            NaNoPlatform.getInstance().login(mActivity);
        else sendLogin();
    }

    @Override
    public void logout() {
        NaNoPlatform.getInstance().logout();
    }

    @Override
    public void showUserCenter() {
        NaNoPlatform.getInstance().showAccountCenter();
    }

    @Override
    public void showGameBBS() {

    }

    @Override
    public void registe(final String account, final String pass) {
        Log.d("TYPE_REGISTER", "uploadRegister");
    }

    @Override
    public void charVipLevelChange(int serverIdx, int lvlNew, int vipType) {
        // The value is only stored; the new VIP level reaches the platform with the next report or
        // pay call.
        this.mVipLvl = lvlNew;
    }

    @Override
    public void charLevelUp(String acc, String name, int level) {
        // Calls made before userEnterGame are dropped, and their level and name are not stored
        // either.
        if (!mbEnter) return;
        this.mCharLvl = level;
        this.mCharName = name;

        UserExtraData extraData = new UserExtraData();
        extraData.setDataType(4);
        extraData.setMoneyNum(0);
        Log.d("TYPE_LEVEL_UP", "setMoneyNum:0");
        extraData.setRoleCreateTime(this.mRoleCreateTime);
        Log.d("TYPE_LEVEL_UP", "setRoleCreateTime:" + this.mRoleCreateTime);
        extraData.setRoleID(this.mCharId);
        Log.d("TYPE_LEVEL_UP", "setRoleID:" + this.mCharId);
        extraData.setRoleName(this.mCharName);
        Log.d("TYPE_LEVEL_UP", "setRoleName:" + this.mCharName);

        extraData.setRoleLevel(String.valueOf(this.mCharLvl));
        Log.d("TYPE_LEVEL_UP", "setRoleLevel:" + this.mCharLvl);
        // Level-up time is whole seconds from currentTimeMillis; for example 12345678 ms gives
        // 12345.
        extraData.setRoleLevelUpTime(System.currentTimeMillis()/1000);
        Log.d("TYPE_LEVEL_UP", "setRoleLevelUpTime:" + System.currentTimeMillis()/1000);

        extraData.setServerID(this.mServerId);
        Log.d("TYPE_LEVEL_UP", "setServerID:" + this.mServerId);
        // Only this method fills an empty server name, and the value is kept for later reports. It
        // is the server id modulo 1000 plus the 服 suffix: id 2015 gives "15服" and id 2005 gives
        // "5服".
        if (m_ServerName.isEmpty()) m_ServerName = String.valueOf(this.mServerId % 1000) + "服";
        extraData.setServerName(m_ServerName);
        Log.d("TYPE_LEVEL_UP", "setServerName:" + m_ServerName);

        extraData.setVip(this.mVipLvl);
        Log.d("TYPE_LEVEL_UP", "setVip:" + this.mVipLvl);
        NaNoPlatform.getInstance().submitExtraData(extraData);
    }

    @Override
    public void userEnterGame(int serverIdx, String charName, String char_id, int charlvl) {
        mbEnter = true;
        // A time known for another role is not this role's.
        if (!char_id.equals(this.mCharId)) this.mRoleCreateTime = 0;

        // The role fields are overwritten, but mVipLvl keeps its value, unlike in userCreateChar,
        // which resets it to 0.
        this.mServerId = serverIdx;
        this.mCharId = char_id;
        this.mCharLvl = charlvl;
        this.mCharName = charName;

        // Only derived when no time is known yet. A time set earlier by userCreateChar for this
        // role is kept.
        if (this.mRoleCreateTime == 0) {
            // the first 8 hex digits of the role id hold its creation time
            long lct = Long.parseLong(char_id);
            Log.d("userCreateChar", "lct : " + lct);
            String hex = Long.toHexString(lct);
            Log.d("userCreateChar", "hex : " + hex);
            // An id whose hex form has fewer than eight digits makes substring throw, and a
            // non-numeric id makes parseLong throw before this.
            String hct = hex.substring(0, 8);
            Log.d("userCreateChar", "hct : " + hct);
            // Eight hex digits give at most 0xFFFFFFFF, so the result always fits in a long and is
            // never negative.
            this.mRoleCreateTime = Long.parseLong(hct, 16);
            Log.d("userCreateChar", "mRoleCreateTime : " + mRoleCreateTime);

        }

        UserExtraData extraData = new UserExtraData();
        extraData.setDataType(3);
        extraData.setMoneyNum(0);
        Log.d("TYPE_ENTER_GAME", "setMoneyNum:0");
        extraData.setRoleCreateTime(this.mRoleCreateTime);
        Log.d("TYPE_ENTER_GAME", "setRoleCreateTime:" + this.mRoleCreateTime);
        extraData.setRoleID(this.mCharId);
        Log.d("TYPE_ENTER_GAME", "roleId:" + this.mCharId);
        extraData.setRoleName(this.mCharName);
        Log.d("TYPE_ENTER_GAME", "setRoleName:" + this.mCharName);

        extraData.setRoleLevel(String.valueOf(this.mCharLvl));
        Log.d("TYPE_ENTER_GAME", "setRoleLevel:" + this.mCharLvl);
        // The level time sent on entry is the current time in seconds, not the time the level was
        // reached.
        long level_time = System.currentTimeMillis() / 1000;
        extraData.setRoleLevelUpTime(level_time);
        Log.d("TYPE_ENTER_GAME", "setRoleLevelUpTime:" + level_time);

        extraData.setServerID(this.mServerId);
        Log.d("TYPE_ENTER_GAME", "setServerID:" + this.mServerId);
        extraData.setServerName(m_ServerName);
        Log.d("TYPE_ENTER_GAME", "setServerName:" + m_ServerName);

        extraData.setVip(this.mVipLvl);
        Log.d("TYPE_ENTER_GAME", "setVip:" + this.mVipLvl);
        NaNoPlatform.getInstance().submitExtraData(extraData);
    }

    @Override
    public void userCreateChar(int serverIdx, String charName, String char_id, int charLvl) {
        this.mServerId = serverIdx;
        this.mCharId = char_id;
        // A new role starts at VIP 0, which replaces any level kept from an earlier role.
        this.mVipLvl = 0;
        this.mCharLvl = charLvl;
        this.mCharName = charName;
        // Example: id "1311768464867721216" is 0x1234567800000000, and its first eight hex digits,
        // 12345678, parse to 305419896. Unlike userEnterGame, this method always overwrites the
        // stored time.
        long lct = Long.parseLong(char_id);
        Log.d("userCreateChar", "lct : " + lct);
        String hex = Long.toHexString(lct);
        Log.d("userCreateChar", "hex : " + hex);
        String hct = hex.substring(0, 8);
        Log.d("userCreateChar", "hct : " + hct);
        this.mRoleCreateTime = Long.parseLong(hct, 16);
        Log.d("userCreateChar", "mRoleCreateTime : " + mRoleCreateTime);

        UserExtraData extraData = new UserExtraData();
        extraData.setDataType(2);
        extraData.setMoneyNum(0);
        Log.d("TYPE_CREATE_ROLE", "setMoneyNum:0");
        extraData.setRoleCreateTime(this.mRoleCreateTime);
        Log.d("TYPE_CREATE_ROLE", "setRoleCreateTime:" + this.mRoleCreateTime);
        extraData.setRoleID(char_id);
        Log.d("TYPE_CREATE_ROLE", "setRoleID:" + char_id);
        extraData.setRoleName(this.mCharName);
        Log.d("TYPE_CREATE_ROLE", "setRoleName:" + this.mCharName);

        extraData.setRoleLevel(String.valueOf(this.mCharLvl));
        Log.d("TYPE_CREATE_ROLE", "setRoleLevel:" + this.mCharLvl);
        long level_time = System.currentTimeMillis() / 1000;
        extraData.setRoleLevelUpTime(level_time);
        Log.d("TYPE_CREATE_ROLE", "setRoleLevelUpTime:" + level_time);

        extraData.setServerID(this.mServerId);
        Log.d("TYPE_CREATE_ROLE", "setServerID:" + this.mServerId);
        extraData.setServerName(m_ServerName);
        Log.d("TYPE_CREATE_ROLE", "setServerName:" + m_ServerName);

        extraData.setVip(this.mVipLvl);
        Log.d("TYPE_CREATE_ROLE", "setVip:" + this.mVipLvl);
        NaNoPlatform.getInstance().submitExtraData(extraData);
    }

    @Override
    public void recharge(int serverIdx, int rmb, int payIdx, String charId, String charName, String orderId, String serverName, String account) {
        String extData;
        try {
            // Joins server index, URL-encoded role name, platform user id, pay index and mSPID
            // with slashes; server 3, name "A B", user "u1" and pay index 7 give "3/A+B/u1/7/"
            // followed by mSPID.
            extData = String.valueOf(serverIdx) + '/' + URLEncoder.encode(charName, "UTF-8") + '/' + mUserId + '/' + payIdx + '/' + mSPID;
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, but the checked exception must still be caught. The
            // fallback leaves the name field empty and keeps all five slash-separated fields.
            extData = String.valueOf(serverIdx) + "//" + mUserId + '/' + payIdx + '/' + mSPID;
        }

        PayParams payParams = new PayParams();
        payParams.setBuyNum(1);
        payParams.setCoinNum(0);
        payParams.setExtData(extData);
        // Price is rmb times 100 and the amount of 元宝 is rmb times 10: rmb 6 gives price 600,
        // description "60元宝" and order name "购买60元宝".
        payParams.setPrice(rmb * 100);
        payParams.setProductId(String.valueOf(payIdx));
        payParams.setProductName("元宝");
        payParams.setProductDesc(String.valueOf(rmb * 10) + "元宝");
        payParams.setRoleId(charId);
        payParams.setRoleName(charName);
        payParams.setRoleLevel(mCharLvl);
        payParams.setServerId(String.valueOf(serverIdx));
        payParams.setServerName(m_ServerName);
        payParams.setVip(mVipLvl);
        payParams.setOrderNo(genUUID());
        payParams.setOrderName("购买" + String.valueOf(rmb * 10) + "元宝");

        NaNoPlatform.getInstance().pay(mActivity, payParams);
    }

    private void sendLogin() {
        // Does nothing while no user id is known, so callers need not check the id first.
        if (!mUserId.isEmpty())
            ServiceProvider.sendGameMessage(this, JM_LOGIN, mUserId);
    }

    public void sendLogout() {
        // Sends an empty payload, so the game is not told which user left.
        ServiceProvider.sendGameMessage(this, JM_LOGOUT, "");
    }

}
