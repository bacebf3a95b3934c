/*
 * Makes sure the phone-state and external-storage permissions are granted before an SDK start,
 * then hands control to a single callback. On Android 6.0 (M) and later, toCheck asks
 * PermissionUtils to check and request the permissions and keeps the callback. Below M it calls
 * the callback at once. The host must route the permission result to onRequestPermissionResult,
 * which either runs the kept callback or shows a dialog whose buttons both end the process.
 */
package com.lanrinex.nanobox;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

public class CheckPermissionUtils {
    /**
     * Created lazily without locking, so getInstance expects calls from a single thread.
     */
    private static CheckPermissionUtils instance;
    String[] PERMISSION_LIST = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };
    /**
     * Becomes true only after the callback passed to toCheck has run through the PermissionUtils
     * path.
     */
    boolean isHasPermission = false;
    private final static int READ_PHONE_STATE_PERMISSION_REQUEST_CODE = 53219;

    private PermissionSuccessCallBack mCallBack;


    public static CheckPermissionUtils getInstance() {
        if (instance == null) {
            instance = new CheckPermissionUtils();
        }
        return instance;
    }


    /**
     * mCallBack is stored only on M and later; onRequestPermissionResult calls it, so on those
     * versions toCheck must run before any permission result arrives.
     */
    public void toCheck(final Activity activity, final PermissionSuccessCallBack callBack) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.mCallBack = callBack;
            PermissionUtils.checkAndRequestMorePermissions(NaNoSDK.getInstance().getActivity(), PERMISSION_LIST, READ_PHONE_STATE_PERMISSION_REQUEST_CODE, new PermissionUtils.PermissionRequestSuccessCallBack() {
                @Override
                public void onHasPermission() {
                    callBack.onHasPermission();
                    isHasPermission = true;
                }
            });
        } else {
            callBack.onHasPermission();
        }

    }

    public void onRequestPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == READ_PHONE_STATE_PERMISSION_REQUEST_CODE) {
            // Re-checks every permission in PERMISSION_LIST instead of reading grantResults. If
            // any is still missing, the user can open settings or cancel, and both choices finish
            // the activity and call System.exit(0).
            if (PermissionUtils.checkMorePermissions(NaNoSDK.getInstance().getActivity(), PERMISSION_LIST).size() != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NaNoSDK.getInstance().getActivity());
                builder.setCancelable(false);
                builder.setTitle("提示");
                builder.setMessage("电话设备标识及存储是游戏的基础权限，拒绝将无法游戏，\n请到设置打开权限");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.toAppSetting(NaNoSDK.getInstance().getActivity());
                        NaNoSDK.getInstance().getActivity().finish();
                        System.exit(0);
                    }
                });
                builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NaNoSDK.getInstance().getActivity().finish();
                        System.exit(0);
                    }
                });
                builder.show();
            } else {
                // All permissions are granted, so the callback kept by toCheck continues the
                // start.
                mCallBack.onHasPermission();
            }

        }

    }


    /**
     * Had permissions.
     */
    public interface PermissionSuccessCallBack {
        /**
         * On had permission.
         */
        void onHasPermission();
    }

}
