/*
 * Base64 without line breaks over UTF-8 bytes; decrypt_Base64 reverses encrypt_Base64, so a round
 * trip gives back the original text.
 */
package com.obbenix.sdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * SDKTool 存储用的编码: UTF-8 文本的 Base64
 */
public class SDKEncrypt {
    public static String encrypt_Base64(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt_Base64(String value) {
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
