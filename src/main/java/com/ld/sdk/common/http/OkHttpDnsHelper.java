package com.ld.sdk.common.http;

import android.content.Context;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

/**
 * OkHttp 的 DNS; 未接入 HttpDns, 用系统解析
 */
public class OkHttpDnsHelper {
    public static void setDnsByReflection(OkHttpClient.Builder builder, Context context) {
        builder.dns(Dns.SYSTEM);
    }
}
