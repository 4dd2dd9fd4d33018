package com.ld.sdk.charge.http.bean;

/**
 * url: 支付宝订单串或微信支付参数 (JSON); qrCodeUrl: 扫码支付地址
 */
public class CreateOtherOrderBean {
    public String url;
    public String qrCodeUrl;
}
