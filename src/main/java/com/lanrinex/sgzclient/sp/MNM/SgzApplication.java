/*
 * Hooks into the application lifecycle through the NaNoSDK proxy listener and starts JPush push
 * messaging with the SDK's application when the application is created. The base context is kept
 * on attach, and configuration changes and termination are ignored.
 */
package com.lanrinex.sgzclient.sp.MNM;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lanrinex.nanobox.NaNoSDK;
import com.lanrinex.nanobox.base.IApplicationListener;

public class SgzApplication implements IApplicationListener {
    private static final String TAG = "JPush";
    private Context mContext;

    @Override
    public void onProxyAttachBaseContext(Context context) {
        mContext = context;
    }

    @Override
    public void onProxyConfigutationChanged(Configuration configuration) {

    }

    @Override
    public void onProxyCreate() {
        Log.d("MyProxy", "On Application Create");
        JPushInterface.init(NaNoSDK.getInstance().getApplication());
    }

    @Override
    public void onProxyTerminate() {
    }
}
