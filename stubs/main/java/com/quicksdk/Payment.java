// Stand-in for the channel SDK's billing (com.quicksdk, not served). It answers every order as
// unpaid, unless a test's own call to setPaid says otherwise.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class Payment {
    private static final Payment instance = new Payment();
    /** The orders that reached the channel. */
    public static final List<OrderInfo> orders = new ArrayList<>();
    public static final List<GameRoleInfo> orderRoles = new ArrayList<>();
    private boolean paid;

    public static Payment getInstance() { return instance; }

    public void setPaid(boolean paid) { this.paid = paid; }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        QuickSDK.record("Payment.pay " + orderInfo.cpOrderID + " " + orderInfo.amount + (paid ? " paid" : " unpaid"));
        orders.add(orderInfo);
        orderRoles.add(roleInfo);
        if (QuickSDK.getInstance().payNotifier == null) return;
        if (paid) {
            QuickSDK.getInstance().payNotifier.onSuccess(orderInfo.goodsID, "paid", orderInfo.extrasParams);
        } else {
            QuickSDK.getInstance().payNotifier.onFailed(orderInfo.goodsID, "unpaid", orderInfo.extrasParams);
        }
    }
}
