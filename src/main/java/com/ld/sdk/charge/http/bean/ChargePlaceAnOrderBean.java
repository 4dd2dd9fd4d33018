/*
 * Data returned by charge/placeAnOrder: server and game order ids plus amount.
 */
package com.ld.sdk.charge.http.bean;

/**
 * 前置下单结果
 */
public class ChargePlaceAnOrderBean {
    public String orderId;
    public String gameOrderId;
    public int amount;
}
