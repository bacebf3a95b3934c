// Stand-in for the channel SDK's notifier (com.quicksdk, not served): sign-in and billing are not rebuilt.
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String productID, String message, String extra);

    void onFailed(String productID, String message, String extra);

    void onCancel(String extra);
}
