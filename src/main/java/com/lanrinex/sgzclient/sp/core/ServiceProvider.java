/*
 * Abstract base for a platform integration layer. Callers pass CM_ command codes with slash- or
 * pipe-delimited string payloads to handleGameMessage, which parses them on the UI thread and
 * dispatches them to overridable hooks. Results go back out through the native sendGameMessage as
 * JM_ codes. Subclasses must supply login, logout, recharge, the user center, the BBS and
 * uninitialize, and initialize must run first because almost every method uses mActivity. The
 * class also wraps JPush registration ids, tags and aliases, and local notifications, and reports
 * the network subtype and screen size.
 */
package com.lanrinex.sgzclient.sp.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.JPushLocalNotification;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public abstract class ServiceProvider {
    /**
     * JM_ codes travel outward through sendGameMessage; this class itself sends
     * JM_SET_CUSTOM_EXIT, JM_NETINFO, JM_RESULTION and JM_ACTION_REGISTRATION.
     */
    public static final int JM_LOGIN = 1001;
    public static final int JM_LOGOUT = 1002;
    public static final int JM_RECHARGE_RESULT = 1003;
    public static final int JM_SET_CUSTOM_EXIT = 1004;
    public static final int JM_ADD_RECHARGE_RECORD = 1110;
    public static final int JM_CHANNEL = 1112;
    public static final int JM_NETINFO = 1113;
    public static final int JM_RESULTION = 1114;
    public static final int JM_ENABLESOUND = 1115;
    public static final int JM_BOXCONTROL_DOWN = 1212;//触摸按下
    public static final int JM_BOXCONTROL_UP = 1213;//触摸松开
    public static final int JM_BOXCONTROL_MOVE = 1214;//触摸移动
    public static final int JM_ACTION_REGISTRATION = 3101;//极光推送注册id
    public static final int JM_ACTION_MESSAGE_RECEIVED = 3102;//接收到推送下来的自定义消息
    public static final int JM_ACTION_NOTIFICATION_RECEIVED = 3103;//接收到推送下来的通知
    public static final int JM_ACTION_NOTIFICATION_OPENED = 3104;//打开了通知
    public static final int JM_ACTION_RICHPUSH_CALLBACK = 3105;//用户收到到RICH PUSH CALLBACK
    public static final int JM_ACTION_CONNECTION_CHANGE = 3106;//连接状态变化


    /**
     * CM_ codes are the msg values handleGameMessage switches on, and an unlisted code matches no
     * case and does nothing. CM_ 3101-3104 share numbers with JM_ACTION_ codes but travel the
     * other way, so the two never collide.
     */
    public static final int CM_LOGIN = 2001;//登录
    public static final int CM_LOGOUT = 2002;//注销
    public static final int CM_ENTER_USER_CENTER = 2003;//弹出游戏中心
    public static final int CM_ENTER_GAME_BBS = 2004;//弹出游戏论坛
    public static final int CM_RECHARGE = 2005;//充值
    public static final int CM_DO_CUSTOM_EXIT = 2006;//自定义退出
    public static final int CM_USER_ENTER_GAME = 2007;//用户进入游戏
    public static final int CM_USER_CREATE_CHAR = 2008;//用户创建角色
    public static final int CM_LOGIN_BY_ACCOUNT_TYPE = 2009;//使用指定类型登录
    public static final int CM_CHAR_LEVEL_CHANGE = 2011;//角色等级，充值等级发生改变
    public static final int CM_CHAR_VIP_LEVEL_CHANGE = 2013;//角色VIP等级改变
    public static final int CM_CHAR_LEVEL_UP = 2103;//角色等级发生变化

    public static final int CM_OPEN_URL = 2104;//打开URL

    //set effect 设置事件点
    public static final int CM_SET_EFFECT_POINT = 2105;//设置事件点



    //向推送平台注册当前的注册id
    public static final int CM_REQ_JPUSH_REG_ID = 3101;
    //向推送平台注册当前要接收的标签与别名
    //payload:  json字符串;格式为:{"type":"alias", "value1":"值1", "value2":"值2"}
    //type:            [alias:表示以別名的方式;tag:表示以加标签的方式，之前的会被删除如果有的话;addtag:以追加标签的方式]
    public static final int CM_SET_PUSH = 3102;
    //服务器设置通知栏
    public static final int CM_SET_LOCAL_NOTIFICATION = 3103;
    //达到没有充值标记
    public static final int CM_SET_NOT_RECHARGE_FLAG = 3104;

    //设置本次登录最新累计充值
    public static final int CM_SET_TOTAL_RECHARGE_GOLD = 4101;
    public String getSPID() {
        return mSPID;
    }
    public Activity getActivity() {
        return mActivity;
    }
    /**
     * Must be called before any other instance method. Besides storing the id and activity, it
     * reads ANDROID_ID through the activity's content resolver into android_id for subclasses.
     */
    public void initialize(String spid,Activity acti) {
        mSPID = spid;
        mActivity = acti;
        android_id = Settings.Secure.getString(acti.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public abstract void uninitialize();

    /**
     * A native method: calling it before a library registering its implementation is loaded throws
     * UnsatisfiedLinkError.
     */
    public native static void sendGameMessage(ServiceProvider g, int msgId, String param);

    /**
     * Posts JM_SET_CUSTOM_EXIT with "true" from the UI thread. A later CM_DO_CUSTOM_EXIT lands in
     * customExit, which is empty here, so a subclass calling this should override customExit.
     */
    protected void setupCustomExit() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                ServiceProvider.sendGameMessage(ServiceProvider.this, JM_SET_CUSTOM_EXIT, "true");
            }
        });
    }

    public void customExit() {
    }

    public void openURL(String str) {
        String data = str;
        if (!str.startsWith("http://") && !str.startsWith("https://")) {
            data = "http://" + str;
        }

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(data);
        intent.setData(content_url);
        mActivity.startActivity(intent);
    }

    /**
     * May be called from any thread; the work is posted to the UI thread, so every hook runs
     * there. Payloads must carry the expected number of fields, with numeric fields parseable, or
     * parseInt or array indexing throws inside run.
     */
    public void handleGameMessage(final int msg,final String str) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                switch (msg) {
                    case CM_LOGIN:
                        login();
                        // Network info is reported right after each login request.
                        UpdateNetInfo();
                        break;
                    case CM_LOGOUT:
                        logout();
                        break;
                    case CM_RECHARGE: {
                        // Eight fields:
                        // rmb/currency/totalrmb/paycode/ext/letter/productName/productDesc, the
                        // first three integers. For example "6/60/6/p1/x/y/Gold/Desc" gives
                        // recharge(6,60,6,"p1","x","y","Gold","Desc"). A "/" inside any field
                        // shifts every later field.
                        String[] content = str.split("/");
                        recharge(Integer.parseInt(content[0]), Integer.parseInt(content[1]), Integer.parseInt(content[2]), content[3], content[4], content[5],content[6],content[7]);
                    }
                        break;
                    case CM_ENTER_USER_CENTER:
                        showUserCenter();
                        break;
                    case CM_ENTER_GAME_BBS:
                        showGameBBS();
                        break;
                    case CM_DO_CUSTOM_EXIT:
                        customExit();
                        break;
                    case CM_USER_ENTER_GAME:
                        // Layout sid/rolename/rid/rlv, with an optional fifth field for the server
                        // name. "3/Liu/r9/12/S1" stores "S1" in m_ServerName. With only four
                        // fields the previous value stays, which starts as "unknown".
                        String[] content = str.split("/");
                        if (content.length > 4) {
                            m_ServerName = content[4];
                        }
                        userEnterGame(Integer.parseInt(content[0]), content[1], content[2], Integer.parseInt(content[3]));
                        break;
                    case CM_USER_CREATE_CHAR: {
                        // Same four-field layout as entering the game, but with no server-name
                        // field.
                        String[] strparam = str.split("/");
                        int sid = Integer.parseInt(strparam[0]);
                        userCreateChar(sid, strparam[1], strparam[2], Integer.parseInt(strparam[3]));
                    }
                    break;
                    case CM_LOGIN_BY_ACCOUNT_TYPE:
                        loginByAccountType(str);
                        break;
                    case CM_CHAR_LEVEL_CHANGE: {
                        // Four integers: sid/rlv/vipLv/totalrmb.
                        String[] content2 = str.split("/");
                        charLevelChange(Integer.parseInt(content2[0]), Integer.parseInt(content2[1]), Integer.parseInt(content2[2]), Integer.parseInt(content2[3]));
                    }
                    break;
                    case CM_CHAR_VIP_LEVEL_CHANGE: {
                        // Three integers: sid/vlv/vipLv.
                        String[] content3 = str.split("/");
                        charVipLevelChange(Integer.parseInt(content3[0]), Integer.parseInt(content3[1]), Integer.parseInt(content3[2]));
                    }
                    break;
                    case CM_CHAR_LEVEL_UP: {
                        Log.d("sp", "data:" + str);
                        // userName/charName/level, where only the level is parsed as a number.
                        String[] content4 = str.split("/");
                        charLevelUp(content4[0], content4[1], Integer.parseInt(content4[2]));
                    }
                    break;
                    case CM_OPEN_URL: {
                        openURL(str);
                    }
                    break;
                    case CM_SET_EFFECT_POINT: {
                        Log.d("ServiceProvider", "call set effect point");
                        // "|" is escaped because split takes a regex. The layout is id|key|value.
                        // "pay|amt|6" gives setEffectPoint("pay", {amt=6}), while "login" or
                        // "login|k" passes null params.
                        String[] content4 = str.split("\\|");
                        Log.d("effect", "effect point:" + str);
                        if (content4.length > 2) {
                            Log.d("effect", "param0:" + content4[0] + ", param1:" + content4[1] + ", params2:" + content4[2]);
                        }
                        String id = content4[0];
                        if (id == null || id.isEmpty()) {
                            // Returns from run() itself, so an empty id dispatches nothing. An
                            // empty payload still splits into one empty element, so index 0
                            // exists.
                            return;
                        }
                        HashMap<String, String> params = null;
                        if (content4.length > 2) {
                            String key = content4[1];
                            String value = content4[2];
                            if (!(key == null || key.isEmpty() || value == null || value.isEmpty())) {
                                params = new HashMap<String, String>();
                                params.put(key, value);
                            }
                        }
                        setEffectPoint(content4[0], params);
                    }
                    break;
                    case CM_REQ_JPUSH_REG_ID:
                        requestJPushRegId();
                        break;
                    case CM_SET_PUSH:
                        setPushParams(str);
                        break;
                    case CM_SET_LOCAL_NOTIFICATION: {
                        // Layout notifyId/content/seconds/delFlag, where any nonzero delFlag means
                        // delete.
                        String[] content5 = str.split("/");
                        int notifyId = Integer.parseInt(content5[0]);
                        String content_info = content5[1];
                        int time = Integer.parseInt(content5[2]);
                        boolean del = Integer.parseInt(content5[3]) != 0;

                        setLocalNotification(notifyId, content_info, time, del);
                    }
                    break;
                    case CM_SET_NOT_RECHARGE_FLAG: {
                        setNotRechargeFlag();
                    }
                    break;
                    case CM_SET_TOTAL_RECHARGE_GOLD:{
                        // The whole payload is one integer, with no separators.
                        setTotalRechargeGold(Integer.parseInt(str));
                    }
                    break;
                }
            }
        });
    }

    /**
     * Yields the 32 hex chars of a random UUID with dashes removed, plus one digit from the static
     * series counter, which cycles 0-9 across all instances. The result is 33 chars, for example
     * "...9f3" + "7", and the counter then advances to 8.
     */
    public String genUUID() {
        String r = UUID.randomUUID().toString().replaceAll("-", "") + String.valueOf(series);
        series++;
        if (series >= 10) {
            series = 0;
        }
        return r;
    }

    //请求推送
    public void requestJPushRegId() {
        // An empty registration id is not reported, so in that case the game receives no
        // JM_ACTION_REGISTRATION at all.
        String regId = JPushInterface.getRegistrationID(mActivity);
        Log.d("java-------ServiceProvider", "requestJPushRegId:" + regId);
        if (!regId.isEmpty()) {
            sendGameMessage(this, ServiceProvider.JM_ACTION_REGISTRATION, regId);
        }
    }

    //设置推送
    public void setPushParams(String str) {
        String value1 = "";
        String type = "";
        try {
            // If parsing fails or "type" is absent, type stays "" and none of the branches below
            // match, so no push settings change.
            JSONObject arg = new JSONObject(str);
            type = arg.getString("type");
            if (arg.has("value1"))
                value1 = arg.getString("value1");
            if (arg.has("value2"))
                arg.getString("value2");
            if (arg.has("value3"))
                arg.getString("value3");
            if (arg.has("value4"))
                arg.getString("value4");
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        // "alias" sets value1 as the alias. "tag" replaces the whole tag set with value1 alone, or
        // with an empty set if value1 is empty. "addtag" appends to mTags, which builds up across
        // calls, and LinkedHashSet ignores repeats. filterValidTags' result replaces mTags before
        // sending.
        if(type.equals("alias"))
        {
            JPushInterface.setAlias(mActivity,value1,mTagAliasCallBackHandler);
        }else if(type.equals("tag")){
            mTags.clear();
            if(!value1.isEmpty())
                mTags.add(value1);
            mTags = JPushInterface.filterValidTags(mTags);
            JPushInterface.setTags(mActivity,mTags,mTagAliasCallBackHandler);
        }else if(type.equals("addtag")){
            if(!value1.isEmpty())
                mTags.add(value1);
            mTags = JPushInterface.filterValidTags(mTags);
            JPushInterface.setTags(mActivity, mTags, mTagAliasCallBackHandler);
        }
    }

    public void setNotRechargeFlag() {
        mNorRechargeFlag = true;
    }

    public void setTotalRechargeGold(int gold) {
        mTotalRechargeGold = gold;
    }

    //time 几秒后接收 content 通知内容 time 接收时间 del 是否清除,true清除 false 不清除
    public void setLocalNotification(int notifyid, String content, int time, boolean del) {
        Log.d("ServiceProvider", "setLocalNotification:notifyid:" + notifyid + ", content:" + content + ", time:" + time + ", del:" + del);
        // The existing notification with this id is always removed first. Re-sending an id
        // therefore reschedules it instead of duplicating it, and time <= 0 or del=true only
        // cancels.
        JPushInterface.removeLocalNotification(mActivity, notifyid);
        if (time <= 0)
            return;
        if (!del) {
            JPushLocalNotification ln = new JPushLocalNotification();
            ln.setBuilderId(0);
            ln.setContent(content);
            // The title is the app_name string resource, looked up by name at runtime from the
            // activity's package.
            int resid = mActivity.getResources().getIdentifier("app_name", "string", mActivity.getPackageName());
            ln.setTitle(mActivity.getString(resid));
            ln.setNotificationId(notifyid);
            // Seconds are turned into milliseconds with a long multiply so large values do not
            // overflow int. For example, time=3600 schedules the notification at now + 3,600,000
            // ms.
            long t = System.currentTimeMillis() + time * 1000L;
            ln.setBroadcastTime(new Date(t));
            JPushInterface.addLocalNotification(mActivity, ln);
        }
    }

    /**
     * Default no-op hooks; subclasses override the ones their platform supports.
     */
    public void setEffectPoint(String pointId, HashMap<String, String> map) {
    }

    public void loginByAccountType(final String str) {
    }
    /**
     * Capability queries that default to false; subclasses return true for the features they
     * provide.
     */
    public boolean usingGameLoginInput() {
        return false;
    }
    public boolean usingSelfAccountSys() {
        return false;
    }
    public boolean usingGameRegiste() {
        return false;
    }
    public boolean usingGameSavePswd() {
        return false;
    }
    public boolean usingGameChangePswd() {
        return false;
    }
    public void loginBy(final String uid, final String pswd) {
    }
    public void registe(final String uid, final String pswd, final String mail, final String qq) {
    }
    public void findPswd(final String mail, final String uid) {
    }
    public void changePswd(final String mail, final String oldpswd, final String newpswd) {
    }
    public void notifyAccountLogout(final String accType) {
    }
    public void registe(final String uid, final String pswd) {

    }

    public void userEnterGame(int sid, String rolename, String rid, int rlv) {
    }
    public void userCreateChar(int sid, String rolename, String rid, int rlv) {
    }

    public void charLevelChange(int sid, int rlv, int vipLv, int totalrmb) {

    }
    public void charVipLevelChange(int sid, int vlv, int vipLv) {

    }
    public void charLevelUp(String userName, String charName, int charLevel) {

    }

    public boolean checkShareOpen(String id) {
        return false;
    }

    public void UpdateNetInfo() {
        //获取网络信息
        ConnectivityManager manager = (ConnectivityManager) mActivity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        //网络是否可用
        NetworkInfo activeInfo = manager.getActiveNetworkInfo();
        String active_network_subtype = "";
        // getActiveNetworkInfo returns null with no active network, and then "-111" is sent.
        // Otherwise the subtype int is appended to the empty string. The same value appears on
        // both sides of the slash, for example "13/13".
        if (activeInfo == null) {
            active_network_subtype = "-111";
        } else {
            active_network_subtype += activeInfo.getSubtype();
        }
        sendGameMessage(this, JM_NETINFO, active_network_subtype + "/" + active_network_subtype);
    }

    /**
     * Sends width/height in pixels from the default display's metrics, for example "1080/1920".
     */
    public void UpdateResolution() {
        //分辨率
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        Integer screenWidth = dm.widthPixels;
        Integer screenHeight = dm.heightPixels;
        sendGameMessage(this, JM_RESULTION, screenWidth + "/" + screenHeight);
    }

    public int getSuffix() {
        return -1;
    }
    public boolean checkShowSVIP() {
        return false;
    }
    public boolean checkMultiAccount() {
        return false;
    }

    /**
     * The callback body is empty, so JPush alias and tag results are not passed on to the game.
     */
    private final TagAliasCallback mTagAliasCallBackHandler = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set tags) {
        }
    };

    /**
     * Kept between setPushParams calls so that "addtag" can add to earlier tags, in insertion
     * order.
     */
    public Set<String> mTags = new LinkedHashSet<>();
    protected String mSPID;
    protected Activity mActivity;
    /**
     * Static, so one counter is shared by every instance's genUUID.
     */
    private static int series = 0;
    protected String android_id = "";
    protected String m_ServerName = "unknown";
    /**
     * Set through CM_SET_NOT_RECHARGE_FLAG and CM_SET_TOTAL_RECHARGE_GOLD for subclasses to read.
     * The gold total stays -1 until the game sends a value.
     */
    protected boolean mNorRechargeFlag = false;
    protected int mTotalRechargeGold = -1;

    /**
     * Digests the UTF-8 bytes. Each byte is masked with 0xFF into 0-255 and written as two
     * lowercase hex digits, with a leading "0" below 0x10. So byte 0x0a gives "0a" and byte -1
     * gives "ff", for 32 chars in all.
     */
    public static String getMD5(String key) {
        byte[] access = null;
        try {
            MessageDigest mdinst = MessageDigest.getInstance("MD5");
            access = mdinst.digest(key.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        StringBuilder hexString = new StringBuilder(access.length * 2);
        int i = 0;
        while (i < access.length) {
            int bb = access[i] & 0xFF;
            if (bb < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(bb));
            i++;
        }
        return hexString.toString();
    }

    /**
     * Abstract hooks that every subclass must implement, reached through CM_LOGIN, CM_RECHARGE,
     * CM_ENTER_USER_CENTER, CM_ENTER_GAME_BBS and CM_LOGOUT.
     */
    public abstract void login();

    public abstract void recharge(int rmb, int currency, int totalrmb, String paycode, String ext, String letter,String productName,String productDesc);

    public abstract void showUserCenter();

    public abstract void showGameBBS();

    public abstract void logout();

    public static class EAccountType {
        public static final int eat_facebook = 3;
        public static final int eat_gamecenter = 1;
        public static final int eat_google = 2;
        public static final int eat_qq = 4;
        public static final int eat_weixin = 5;
    }
}
