package com.lanrinex.nanobox.param;

/** 支付参数 */
public class PayParams {
    /**
     * Plain holder: any field not set stays 0 or null.
     */
    private int buyNum;
    private int coinNum;
    private String extData;
    private int price;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String serverId;
    private String serverName;
    private int vip;
    private String orderNo;
    private String orderName;
    /** 渠道支付参数, JSON文本 */
    private String channelPayParams;

    public int getBuyNum() { return buyNum; }
    public void setBuyNum(int buyNum) { this.buyNum = buyNum; }
    public int getCoinNum() { return coinNum; }
    public void setCoinNum(int coinNum) { this.coinNum = coinNum; }
    public void setExtData(String extData) { this.extData = extData; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public int getVip() { return vip; }
    public void setVip(int vip) { this.vip = vip; }
    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public void setOrderName(String orderName) { this.orderName = orderName; }
    public String getChannelPayParams() { return channelPayParams; }
    /**
     * NaNoPlatform.pay replaces any value set here with its own JSON before paying.
     */
    public void setChannelPayParams(String channelPayParams) { this.channelPayParams = channelPayParams; }
}
