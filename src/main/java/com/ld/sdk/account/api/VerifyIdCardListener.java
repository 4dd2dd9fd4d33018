package com.ld.sdk.account.api;

/**
 * 实名认证结果: 1 成功 (message 为出生日期), 2、4 服务器拒绝, 3 未认证就关闭
 */
public interface VerifyIdCardListener {
    void callback(int code, String message, boolean isAdult);
}
