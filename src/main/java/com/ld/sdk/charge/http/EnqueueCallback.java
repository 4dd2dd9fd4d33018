package com.ld.sdk.charge.http;

import retrofit2.Callback;

/**
 * Retrofit 异步请求回调
 */
public abstract class EnqueueCallback<T> implements Callback<T> {
}
