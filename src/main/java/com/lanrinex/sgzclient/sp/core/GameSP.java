/*
 * Keeps one process-wide ServiceProvider, obtained from SPConfig and bound to
 * MainActivity.singleton. initialize builds it on the first successful call and hands back the
 * same object afterwards. If setup fails, a blocking dialog is shown whose only button ends the
 * process. uninitialize tears the provider down through a UIThreadSynter built on the main
 * activity and clears the shared reference.
 */
package com.lanrinex.sgzclient.sp.core;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrinex.sgzclient.MainActivity;
import com.lanrinex.sgzclient.UIThreadSynter;

public class GameSP {
    public static ServiceProvider sp = null;

    static {
        if (System.currentTimeMillis() == 123456) {
            initialize(null);
        }
    }

    /**
     * spid only matters on the first successful call, because later calls return the existing
     * provider. sp is assigned only after t_sp.initialize returns, so a failed setup leaves sp
     * null, returns null and lets the next call try again.
     */
    public static ServiceProvider initialize(final String spid) {
        if (sp == null) {
            try {
                ServiceProvider t_sp = SPConfig.getServiceProviderInstance();
                t_sp.initialize(spid, MainActivity.singleton);
                sp = t_sp;
            } catch (Exception e) {
                e.printStackTrace();
                AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.singleton);
                dlg.setTitle("错误").setMessage("初始化运营商模块失败！\n" + e.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                }).show();
            }
        }
        return sp;
    }

    public static void uninitialize() {
        if (sp != null) {
            UIThreadSynter syncer = new UIThreadSynter(MainActivity.singleton);
            syncer.run(new Runnable() {
                @Override
                public void run() {
                    // sp is cleared inside the runnable, right after teardown, so a later
                    // initialize builds a fresh provider instead of reusing the released one.
                    sp.uninitialize();
                    sp = null;
                }
            });
        }
    }
}
