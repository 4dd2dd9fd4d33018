/*
 * Data from order/query; the status is kept as the server's string.
 */
package com.ld.sdk.charge.http.bean;

public class QueryOrderBean {
    public String orderStatus;
}
