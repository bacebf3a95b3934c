// Stand-in for the channel SDK (com.quicksdk, not served): a plain sign-in and billing service that
// lets the game's code run. It keeps the notifiers it is given and logs every call in `calls`,
// where a test or a run reads what reached the channel.
package com.quicksdk;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.ArrayList;
import java.util.List;

public class QuickSDK {
    private static final QuickSDK instance = new QuickSDK();
    /** Every call that reached the channel, in order, e.g. "Sdk.init", "User.login". */
    public static final List<String> calls = new ArrayList<>();

    InitNotifier initNotifier;
    LoginNotifier loginNotifier;
    LogoutNotifier logoutNotifier;
    SwitchAccountNotifier switchAccountNotifier;
    PayNotifier payNotifier;
    ExitNotifier exitNotifier;
    boolean landscape;
    boolean showExitDialog;

    public static QuickSDK getInstance() { return instance; }

    static void record(String call) { calls.add(call); }

    public QuickSDK setIsLandScape(boolean landscape) { this.landscape = landscape; return this; }
    public boolean isLandScape() { return landscape; }
    public QuickSDK setInitNotifier(InitNotifier n) { initNotifier = n; return this; }
    public QuickSDK setLoginNotifier(LoginNotifier n) { loginNotifier = n; return this; }
    public QuickSDK setLogoutNotifier(LogoutNotifier n) { logoutNotifier = n; return this; }
    public QuickSDK setSwitchAccountNotifier(SwitchAccountNotifier n) { switchAccountNotifier = n; return this; }
    public QuickSDK setPayNotifier(PayNotifier n) { payNotifier = n; return this; }
    public QuickSDK setExitNotifier(ExitNotifier n) { exitNotifier = n; return this; }

    /** Whether the channel shows an exit dialog of its own; a test's call sets it. */
    public boolean isShowExitDialog() { return showExitDialog; }
    public void setShowExitDialog(boolean show) { showExitDialog = show; }
}
