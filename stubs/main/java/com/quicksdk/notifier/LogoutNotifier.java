// Stand-in for the channel SDK's notifier (com.quicksdk, not served): sign-in and billing are not rebuilt.
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
