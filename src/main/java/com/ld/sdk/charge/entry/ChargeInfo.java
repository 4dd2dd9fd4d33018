/*
 * Mutable payment parameters. gameId, channel, sunChannel, deviceId and appSecret also feed the
 * signature built by getSignHeader.
 */
package com.ld.sdk.charge.entry;

/**
 * 支付信息, 由调用方填写; orderId 与 orderCode 在下单后由服务器返回的值替换
 */
public class ChargeInfo {
    public String payHost;      // 支付服务器地址, 以 "/" 结尾
    public String payWay;       // "1" 微信, "2" 支付宝, "4" 扫码
    public String gameId;
    public String appSecret;
    public String channel;
    public String sunChannel;
    public String deviceId;
    public String uid;
    public String token;
    public String roleId;
    public String serverId;
    public String orderId;
    public String orderCode;
    public int amount;          // 分
    public String productId;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String attach;
    /**
     * Boxed so it can be null when no coupon applies.
     */
    public Integer userCouponId;
    public boolean isYunGame;
    public boolean isYunPhonePay;
}
