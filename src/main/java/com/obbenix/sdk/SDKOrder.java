/*
 * Plain data holder with public fields and no methods. Strings left unset stay null and numbers
 * stay 0, so readers must handle both.
 */
package com.obbenix.sdk;

/**
 * 订单信息, 由 SDKInterface.Charge_GS 填写
 */
public class SDKOrder {
    public String platform;
    public int zoneID;
    public int rmbYuan;
    public String productName;
    public String productID;
    public String gameUserID;
    public String gameUserName;
    public String sdkUserID;
    public String gameOrderID;
    public String tokenID;
    public String orderToken;
    public String timestamp;
    public int balance;
    public int vip;
    public int level;
    public String faction;
    public String serverName;
}
