// Stand-in for the channel SDK's lifecycle and init entry (com.quicksdk, not served).
package com.quicksdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Sdk {
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() { return instance; }

    /** Init succeeds when the product code and key are given and a network is up. */
    public void init(Activity activity, String productCode, String productKey) {
        QuickSDK.record("Sdk.init " + productCode);
        QuickSDK sdk = QuickSDK.getInstance();
        if (sdk.initNotifier == null) return;
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            sdk.initNotifier.onFailed("no network", "");
        } else if (productCode == null || productCode.isEmpty() || productKey == null || productKey.isEmpty()) {
            sdk.initNotifier.onFailed("product code or key missing", "");
        } else {
            sdk.initNotifier.onSuccess();
        }
    }

    public void exit(Activity activity) {
        QuickSDK.record("Sdk.exit");
        if (QuickSDK.getInstance().exitNotifier != null) QuickSDK.getInstance().exitNotifier.onSuccess();
    }

    public void onCreate(Activity activity) { QuickSDK.record("Sdk.onCreate"); }
    public void onStart(Activity activity) { QuickSDK.record("Sdk.onStart"); }
    public void onRestart(Activity activity) { QuickSDK.record("Sdk.onRestart"); }
    public void onResume(Activity activity) { QuickSDK.record("Sdk.onResume"); }
    public void onPause(Activity activity) { QuickSDK.record("Sdk.onPause"); }
    public void onStop(Activity activity) { QuickSDK.record("Sdk.onStop"); }
    public void onDestroy(Activity activity) { QuickSDK.record("Sdk.onDestroy"); }
    public void onNewIntent(Intent intent) { QuickSDK.record("Sdk.onNewIntent"); }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        QuickSDK.record("Sdk.onActivityResult " + requestCode);
    }
}
