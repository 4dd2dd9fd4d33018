/*
 * Signs each outgoing request before it continues down the OkHttp chain. The body is read and
 * re-serialized as compact JSON, and PayNetApi.getSignHeader turns it into a JSON object of header
 * values. Those values, plus a no-cache header, are added to the request. Any error along the way
 * leaves the request unchanged.
 */
package com.ld.sdk.charge.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

/**
 * sdk Api 请求拦截器
 */

public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Only headers are added; the body is sent as it was built.
        Request request = chain.request();
        request = addHeader(request, getBody(request.body()));
        return chain.proceed(request);
    }

    /**
     * Copies the body into a buffer and writes it back through Gson with HTML escaping off, so "="
     * and "&" stay literal as in getRequestBody. A null body, or text that is not a JSON object,
     * throws and yields "". addHeader then fails on "" and returns the request as it was.
     */
    private String getBody(RequestBody requestBody) {
        try {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            JSONObject jsonObject = new JSONObject(buffer.readUtf8());
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            JsonObject asJsonObject = gson.fromJson(jsonObject.toString(), JsonObject.class);
            return gson.toJson(asJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 根据 请求body 获取sign_header 并添加到请求头部里
     *
     * @param request 请求
     * @param body    请求body
     * @return 添加了签名头的请求，失败时返回原请求
     */
    public Request addHeader(Request request, String body) {
        try {
            // Only bodies without "/" go through org.json again before signing. org.json's output
            // may escape "/", so bodies containing it keep the Gson text.
            if (!body.contains("/")) {
                body = new JSONObject(body).toString();
            }
            // If signing fails, getSignHeader returns the body, which lacks these keys. getString
            // then throws and the catch returns the original request.
            String header = PayNetApi.getInstance().getSignHeader(body);
            if (header != null) {
                JSONObject jsonObject = new JSONObject(header);
                // getString throws on any missing key, so the signing headers are added all
                // together or not at all.
                return request.newBuilder()
                        .addHeader("sdk_version", jsonObject.getString("sdk_version"))
                        .addHeader("protocol_version", jsonObject.getString("protocol_version"))
                        .addHeader("sdk_platform", jsonObject.getString("sdk_platform"))
                        .addHeader("mnq_version", jsonObject.getString("mnq_version"))
                        .addHeader("app_id", jsonObject.getString("app_id"))
                        .addHeader("channel_id", jsonObject.getString("channel_id"))
                        .addHeader("sub_channel_id", jsonObject.getString("sub_channel_id"))
                        .addHeader("request_id", jsonObject.getString("request_id"))
                        .addHeader("timestamp", jsonObject.getString("timestamp"))
                        .addHeader("device_id", jsonObject.getString("device_id"))
                        .addHeader("sign", jsonObject.getString("sign"))
                        .addHeader("Cache-Control", "no-cache")
                        .build();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return request;
    }
}
