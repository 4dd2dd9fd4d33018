package com.ld.sdk.charge.http;

/**
 * 请求结果回调, 网络失败时为 null
 */
public interface RequestCallback<T> {
    void callback(T t);
}
