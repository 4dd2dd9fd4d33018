/*
 * OkHttp interceptor that sends the same request a second time when the first answer is 5xx, and
 * returns that second answer whatever its status.
 */
package com.ld.sdk.charge.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 服务器 5xx 时重发一次; 网络错误不在这里重试 (见 PayNetApi)
 */
public class RetryInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (response.code() >= 500) {
            // The first response must be closed before proceeding again, so its connection is
            // released.
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }
}
