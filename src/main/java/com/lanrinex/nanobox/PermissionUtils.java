package com.lanrinex.nanobox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /** 全部已授权时立即回调, 否则申请未授权的权限 */
    public static void checkAndRequestMorePermissions(Activity activity, String[] permissions, int requestCode,
                                                      PermissionRequestSuccessCallBack callBack) {
        List<String> notGranted = checkMorePermissions(activity, permissions);
        if (notGranted.isEmpty()) {
            callBack.onHasPermission();
        } else {
            // When something is missing, callBack is not called here. The result returns through
            // the activity's onRequestPermissionsResult with requestCode, and only the missing
            // permissions are asked for.
            activity.requestPermissions(notGranted.toArray(new String[0]), requestCode);
        }
    }

    /** @return 未授权的权限 */
    public static List<String> checkMorePermissions(Context context, String[] permissions) {
        List<String> notGranted = new ArrayList<>();
        // Keeps input order and any duplicates; an empty array gives an empty list.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }

    /** 打开应用的系统设置页 */
    public static void toAppSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a non-activity context start the settings page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface PermissionRequestSuccessCallBack {
        void onHasPermission();
    }
}
