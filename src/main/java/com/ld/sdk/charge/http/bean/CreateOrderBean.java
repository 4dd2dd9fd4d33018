/*
 * Data from order/create: the order id and order code issued by the server.
 */
package com.ld.sdk.charge.http.bean;

public class CreateOrderBean {
    public String orderId;
    public String orderCode;
}
