package com.lanrinex.nanobox;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.lanrinex.nanobox.base.IApplicationListener;
import com.lanrinex.nanobox.log.NaNoLog;

/**
 * The app's Application: creates the game's application listener named by the meta-data
 * NaNo_APPLICATION_PROXY_NAME and drives it.
 */
public class NaNoApplication extends Application {
    private IApplicationListener listener;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set first, so it is in place even when creating the listener fails.
        NaNoSDK.getInstance().application = this;
        try {
            // A missing meta-data bundle or key, an unknown class or the wrong type all land in
            // the catch. The app then runs with no listener.
            String name = base.getPackageManager().getApplicationInfo(base.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("NaNo_APPLICATION_PROXY_NAME");
            listener = (IApplicationListener) Class.forName(name).getDeclaredConstructor().newInstance();
            // Called after super, so the listener already gets a context that is attached.
            listener.onProxyAttachBaseContext(base);
        } catch (Exception e) {
            NaNoLog.d(NaNoLog.TAG, "no application listener: " + e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (listener != null) listener.onProxyCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listener != null) listener.onProxyConfigutationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        // The listener is told before the platform's teardown, the reverse of the order in the
        // other callbacks.
        if (listener != null) listener.onProxyTerminate();
        super.onTerminate();
    }
}
