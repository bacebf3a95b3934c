// Stand-in for the channel SDK's order (com.quicksdk, not served): keeps what the game sets.
package com.quicksdk.entity;

public class OrderInfo {
    public String goodsID, goodsName, goodsDesc, cpOrderID, extrasParams, callbackUrl;
    public int count;
    public double amount;

    public void setGoodsID(String goodsID) { this.goodsID = goodsID; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
    public void setGoodsDesc(String goodsDesc) { this.goodsDesc = goodsDesc; }
    public void setCpOrderID(String cpOrderID) { this.cpOrderID = cpOrderID; }
    public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }
    public void setCallbackUrl(String callbackUrl) { this.callbackUrl = callbackUrl; }
    public void setCount(int count) { this.count = count; }
    public void setAmount(double amount) { this.amount = amount; }
}
