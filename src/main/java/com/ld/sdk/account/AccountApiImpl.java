/*
 * Account singleton with two jobs: signing request headers and real-name verification. Headers are
 * built from the ChargeInfo that PayApiImpl.pay stored. Before any pay call that info is null and
 * getSignHeader throws NullPointerException. verifyIdCard posts to the account server on a worker
 * thread, stores a Session only on code 1 and hands code and message to the listener on the main
 * thread. getCurSession stays null until one verification succeeds.
 */
package com.ld.sdk.account;

import android.os.Handler;
import android.os.Looper;

import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.listener.RequestListener;
import com.ld.sdk.charge.PayApiImpl;
import com.ld.sdk.charge.entry.ChargeInfo;

import org.json.JSONObject;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Scanner;
import java.util.UUID;

/**
 * 账号接口
 */
public class AccountApiImpl {
    private static final AccountApiImpl mInstance = new AccountApiImpl();
    /**
     * Written only from verifyIdCard's worker thread, and only on code 1.
     */
    private Session mSession;

    public static AccountApiImpl getInstance() {
        return mInstance;
    }

    /**
     * 请求签名头, PayNetApi 通过反射调用; sign = md5(app_id + channel_id + sub_channel_id + request_id
     * + timestamp + device_id + body + appSecret)
     */
    public String getSignHeader(String body) throws Exception {
        ChargeInfo info = PayApiImpl.getInstance().getChargeInfo();
        // A fresh request id and millisecond timestamp on every call go both into the header and
        // into the signed text, so each header matches exactly one body.
        String requestId = UUID.randomUUID().toString();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Concatenation order must match what the server recomputes; a null field joins in as the
        // text "null".
        String text = info.gameId + info.channel + info.sunChannel + requestId + timestamp + info.deviceId + body + info.appSecret;
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        JSONObject header = new JSONObject();
        header.put("sdk_version", "1.0.0");
        header.put("protocol_version", "1");
        header.put("sdk_platform", "android");
        header.put("mnq_version", "");
        header.put("app_id", info.gameId);
        header.put("channel_id", info.channel);
        header.put("sub_channel_id", info.sunChannel);
        header.put("request_id", requestId);
        header.put("timestamp", timestamp);
        header.put("device_id", info.deviceId);
        // BigInteger(1, ...) reads the digest as positive, and %032x keeps leading zeros, so a
        // digest starting with byte 0x0a prints as "0a..." and the sign is always 32 hex
        // characters.
        header.put("sign", String.format("%032x", new BigInteger(1, digest)));
        return header.toString();
    }

    public Session getCurSession() {
        return mSession;
    }

    /** 商店应用 com.ld.phonestore 里本游戏的 id, 取系统属性 ld.store.game.id */
    public String getLdStoreGameId() {
        // Empty string when the property is not set.
        return System.getProperty("ld.store.game.id", "");
    }

    /**
     * 实名认证: POST {real_name, id_card} 到账号服务器 (地址取系统属性 ld.account.host) 的 /verify_id_card,
     * 答复 {code, message, is_adult}: 1 已认证, 2 身份证号无效, 4 该号已用别的姓名认证; 连不上为 -1.
     * 结果在主线程交给 listener
     */
    public void verifyIdCard(final AccountInfo info, final RequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // These defaults are reported unchanged if connecting, writing or parsing throws.
            int code = -1;
            String message = "网络异常, 请稍后重试";
            try {
                // With ld.account.host unset the text becomes "null/verify_id_card", the URL
                // constructor throws, and the listener gets -1.
                HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("ld.account.host") + "/verify_id_card").openConnection();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(new JSONObject().put("real_name", info.realName).put("id_card", info.card).toString().getBytes(StandardCharsets.UTF_8));
                }
                // The \A delimiter makes Scanner return the whole body as one token. An error
                // status makes getInputStream throw, which also ends in -1.
                JSONObject answer = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                // Only code 1 replaces the session; other codes leave any earlier session in
                // place.
                if (answer.getInt("code") == 1) {
                    Session session = new Session();
                    session.isAdult = answer.getBoolean("is_adult");
                    mSession = session;
                }
                code = answer.getInt("code");
                // optString yields an empty string when the answer has no message.
                message = answer.optString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            final int resultCode = code;
            final String resultMessage = message;
            // Posted to the main looper so the listener can touch views.
            main.post(() -> listener.callback(resultCode, resultMessage));
        }).start();
    }
}
