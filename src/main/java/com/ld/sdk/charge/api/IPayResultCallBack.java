/*
 * Payment outcome; PayApiImpl and AlipayImpl invoke exactly one method on the main thread.
 */
package com.ld.sdk.charge.api;

/**
 * 支付结果回调
 */
public interface IPayResultCallBack {
    void paySuccess(String result);

    void payFail(String message);

    void payCancel();
}
