/*
 * Keeps a 36-character device id, stored encrypted either in SharedPreferences or in a hidden file
 * under the public Documents directory, and signals when the lookup is done. initUid looks first
 * in preferences, then in the file when storage permission is declared. If neither yields an id,
 * it asks an Activity for storage permission and polls every 3 s for up to 30 s. The callback
 * carries no id, so callers read it afterwards with getUid, which prefers the file and otherwise
 * creates a preferences id. The pending callback and poll timer are static and are cleared
 * together by doCallback.
 */
package com.cydator.sdk.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.cydator.sdk.gamehelper.CommonUtils;
import com.cydator.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class UidUtils {
    /**
     * The first character of a created id records where it was made: "0" for preferences, "1" for
     * the storage file.
     */
    public static final String PREFIX_SP = "0";
    public static final String PREFIX_SDCARD = "1";
    /**
     * Pending listener; each initUid replaces it and doCallback clears it, so a given listener is
     * posted at most once.
     */
    private static Callback callback = null;
    /**
     * Non-null only while polling; doRepeatCheck uses it to avoid starting a second timer.
     */
    private static Timer repeatCheckTimer = null;
    private static final String SD_PATH = ".config/.sg/.uid";
    private static final String SP_NAME = "sg_config";
    private static final String SP_KEY = "uid";
    /**
     * One prefix character plus 35 random ones. This is also the tamper rule: any decrypted id of
     * another length is replaced by 36 zeros.
     */
    private static final int UID_LEN = 36; //uid首字符加随机字符总共为36位
    private static final String CHARACTERS = "0123456789abcdefghijklmnopqrstuvwxyz";

    /**
     * uid正常搜uid逻辑，先搜sdcard再搜sp
     * 注意不能在主线程做这个操作，因为遍历File系统需要耗时
     * Note that it is not possible to perform this operation on the main thread,
     * as it requires time to traverse the File system.
     *
     * @param context 任意context，推荐activity
     * @return uid
     */
    public static String getUid(Context context) {
        //先从sd卡获取
        String sdUid = getUidFromSdcard(context);
        //如果没找到再从sp获取，注意如果SP不存在则会创建
        return StringUtils.isEmpty(sdUid) ? getUidFromSp(context, true) : sdUid;
    }

    /**
     * 判断是否在AndroidManifest中声明了权限
     *
     * @param context {@link Context}
     * @param permission {@link Manifest}
     */
    public static boolean hasDeclarePermission(Context context, String permission) {
        // Reads the requested permissions from the app's own manifest; a null permission, a
        // manifest requesting none, or a missing package all give false.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            if (permissions == null) {
                return false;
            }
            for (String per : permissions) {
                if (permission != null && permission.equals(per)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            GameSpeederInnerLog.e(e);
        }
        return false;
    }

    /**
     * Limits the runtime permission request to once per process, however often initUid runs.
     */
    private static boolean hasRequestPermission = false;

    public static synchronized void initUid(Context context, Callback onCallback) {
        // Set before checkOnce, because checkOnce may call doCallback at once, which posts and
        // clears this listener.
        callback = onCallback;
        if (checkOnce(context)) {
            //第一次就搜索到uid并回调出去UID即结束，后续无需动作
            return;
        }
        // Only an Activity can show the request; with any other Context the code goes straight to
        // polling.
        if (!hasRequestPermission && context instanceof Activity) {
            //如果没有存下UID，则需要从SDCARD拿，需要申请权限
            String[] permission = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // On Android 11 and later, when the manifest declares MANAGE_EXTERNAL_STORAGE, only
            // that permission is requested instead of read and write.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && hasDeclarePermission(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                permission = new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE};
            }
            // Below Android 6, storage permissions are granted at install, so nothing is requested
            // and hasRequestPermission stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //如果版本为6以后则需要动态申请权限，申请读和写的权限，未获取到权限则不进行UID生成，而是从SP中判定
                ((Activity) context).requestPermissions(permission, 1000);
                hasRequestPermission = true;
            }
        }
        // Polling starts whether or not a request was made; if a timer is already running, it is
        // left as is.
        doRepeatCheck(context);
    }

    /**
     * 第一次uid搜索，如果搜索到直接返回结果，
     * 否则置身于定期搜索中，一定时间后如果申请的权限下来后sdcard能搜索到元素则作为UID
     *
     * @param context {@link Context}
     * @return {@link Boolean} 第一次是否能搜索到，如果搜索到则不用重复搜索了
     */
    private static boolean checkOnce(Context context) {
        // Looks without creating. A stored value that fails the tamper check still counts here,
        // because it comes back as 36 zeros.
        if (StringUtils.isNotEmpty(getUidFromSp(context, false))) {
            //已经搜到内容了直接返回就好
            doCallback();
            return true;
        }
        //没有搜到uid，根据SD卡的权限状态情况进行匹配uid的搜索，
        // 如果没有SD卡权限则匹配不到不用说，同时此时意味着SP不存在UID，返回给SG SDK为空
        boolean hasDeclareWrite = hasDeclarePermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On Android 11 and later, a declared MANAGE_EXTERNAL_STORAGE also counts, matching what
        // initUid may request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean hasDeclareManage = hasDeclarePermission(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            hasDeclareWrite = hasDeclareWrite || hasDeclareManage;
        }
        GameSpeederInnerLog.i("checkOnce called, hasDeclareWrite: " + hasDeclareWrite);
        // Without a declared storage permission no grant can arrive, so the search ends now with
        // no id; the caller's later getUid then creates one in preferences.
        if (!hasDeclareWrite) {
            doCallback();
            return true;
        }
        // When write access is already granted, this call may also create and write a new file id,
        // which then ends the search.
        String sdUid = getUidFromSdcard(context);
        if (StringUtils.isNotEmpty(sdUid)) {
            //sd卡模式不为空，返回成功
            doCallback();
            return true;
        }
        return false;
    }

    /**
     * 进行重复检查的判定，最多判定30秒，过程中不停的检查sd卡是否有内容，
     * 权限申请的结果无法在这里直接获取，
     * 利用重复判定，遍历搜索的方法代替，与判定权限获取结果
     *
     * @param context {@link Context}
     */
    private static void doRepeatCheck(Context context) {
        if (repeatCheckTimer != null) {
            //已经进行过循环轮训了，就不需要再做了
            return;
        }
        long beginTime = System.currentTimeMillis();
        repeatCheckTimer = new Timer();
        // The application context is kept so the timer does not hold on to the Activity.
        Context finalContext = context.getApplicationContext();
        repeatCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks run at 0, 3, 6 s and so on, on the Timer thread. The first tick more than
                // 30 s after the start gives up and fires the callback, so about eleven searches
                // run.
                if (System.currentTimeMillis() - beginTime > 30_000) {
                    //执行了30秒超时了，别搜了
                    doCallback();
                } else {
                    //搜到时checkOnce内部会回调并结束timer
                    checkOnce(finalContext);
                }
            }
        }, 0, 3000);
    }

    /**
     * Synchronized with initUid so the listener field is not swapped midway. The listener is
     * copied out before posting because the field is cleared right after. A call after completion
     * posts nothing and only clears state.
     */
    private static synchronized void doCallback() {
        if (callback != null) {
            Callback rememberCallback = callback;
            CommonUtils.post(rememberCallback::onCallback);
        }
        callback = null;
        if (repeatCheckTimer != null) {
            repeatCheckTimer.cancel();
        }
        repeatCheckTimer = null;
    }

    /**
     * 从sp获取uid
     * @param context           context
     * @param createIfNotExists 如果不存在则创建
     * @return uid
     */
    private static String getUidFromSp(Context context, boolean createIfNotExists) {
        // Values are stored encrypted under one key in a private preferences file.
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String rst = sp.getString(SP_KEY, "");
        if (StringUtils.isNotEmpty(rst)) {
            //解密
            rst = AESUtil.decrypt(rst);
            //防篡改处理
            if (uidHasHackedByCheckDecryptedUid(rst)) {
                // A tampered value returns 36 zeros at once, even with createIfNotExists, so
                // nothing replaces it in preferences.
                return createEmptyUid();
            }
            //此处不做返回，是因为需要拿不存在后进行创建
        }
        if (createIfNotExists && StringUtils.isEmpty(rst)) {
            //不存在则以sp模式前缀生成uid并保存
            rst = createUid(PREFIX_SP);
            sp.edit().putString(SP_KEY, AESUtil.encrypt(rst)).apply();
        }
        return rst;
    }

    /**
     * 检查解密后的uid，是否已经被黑了
     *
     * @param uid uid
     * @return true为黑了，false为未黑
     */
    private static boolean uidHasHackedByCheckDecryptedUid(String uid) {
        if (uid == null) {
            return true;
        }
        return uid.length() != UID_LEN;
    }

    /**
     * 从sd卡读取uid，没有则在有写权限时创建，读写出错或没有权限时返回空串
     * @param context context，为了获取权限
     * @return uid，可能为空串
     */
    @SuppressLint("ObsoleteSdkInt")
    private static String getUidFromSdcard(Context context) {
        // A write grant counts as a read grant; on Android 11 and later, MANAGE_EXTERNAL_STORAGE
        // grants both.
        int readCode = context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean readPermission = readCode == PackageManager.PERMISSION_GRANTED;
        int writeCode = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean writePermission = writeCode == PackageManager.PERMISSION_GRANTED;
        //有写权限也视为可读
        readPermission = readPermission || writePermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android11 需要读取管理权限，否则无法访问sdcard文件夹下的信息
            int manageReadCode = context.checkCallingOrSelfPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            boolean manageReadPermission = manageReadCode == PackageManager.PERMISSION_GRANTED;
            readPermission = readPermission || manageReadPermission;
            writePermission = writePermission || manageReadPermission;
        }

        if (!readPermission) {
            //没有读的权限从SP里获取
            return "";
        }

        String rst = "";
        try {
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File targetFile = new File(file, SD_PATH);
            // At most 1024 bytes are read in one call. An empty file makes read return -1, so the
            // String constructor throws and the catch returns an empty string.
            if (targetFile.exists() && targetFile.canRead()) {
                byte[] buffer = new byte[1024];
                FileInputStream fileInputStream = new FileInputStream(targetFile);
                int len = fileInputStream.read(buffer, 0, 1024);
                fileInputStream.close();
                rst = new String(buffer, 0, len, StandardCharsets.UTF_8);
                //解密
                rst = AESUtil.decrypt(rst);
                //防篡改处理
                if (uidHasHackedByCheckDecryptedUid(rst)) {
                    // Zeros are non-empty, so a tampered file is kept and not rewritten below.
                    rst = createEmptyUid();
                }
            }
            // Also reached when the file exists but cannot be read; in that case it is overwritten
            // with a new id.
            if (rst.isEmpty() && writePermission) {
                //没找到，且有写的权限
                File dir = targetFile.getParentFile();
                if (dir == null) {
                    return "";
                }
                if (!dir.exists()) {
                    boolean mkdirRst = dir.mkdirs();
                    if (!mkdirRst) {
                        GameSpeederInnerLog.w("why mkdir error? targetFile: " + targetFile.getAbsolutePath()
                         + ", dir: " + dir.getAbsolutePath());
                        return "";
                    }
                }
                // FileOutputStream truncates any old content, and try-with-resources closes the
                // stream even if the write fails.
                try (FileOutputStream fileOutputStream = new FileOutputStream(targetFile)) {
                    rst = createUid(PREFIX_SDCARD);
                    GameSpeederInnerLog.i("begin write to sd: " + targetFile.getAbsolutePath());
                    fileOutputStream.write(Objects.requireNonNull(AESUtil.encrypt(rst)).getBytes(StandardCharsets.UTF_8));
                    fileOutputStream.flush();
                }
            }
        } catch (Exception e) {
            //解析出错，不意味着没权限，这里抓一下应该就可以了
            GameSpeederInnerLog.e(e);
        }
        return rst;
    }

    private static String createUid(String prefix) {
        return prefix + random(UID_LEN - 1);
    }

    /**
     * Returns 36 '0' characters, which pass the length check and are non-empty, so callers treat
     * the result as a found id.
     */
    private static String createEmptyUid() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < UID_LEN; i++) {
            builder.append("0");
        }
        return builder.toString();
    }

    private static String random(int len) {
        // 安全地生成随机数
        SecureRandom secureRandom = new SecureRandom();
        // 创建一个字符串构建器
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            int randomIndex = secureRandom.nextInt(CHARACTERS.length());
            char randomChar = CHARACTERS.charAt(randomIndex);
            stringBuilder.append(randomChar);
        }
        return stringBuilder.toString();
    }

    /**
     * Carries no value; the listener must call getUid to read the id.
     */
    public interface Callback {
        void onCallback();
    }

}
