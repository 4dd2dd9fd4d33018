/*
 * Singleton whose closeDialog does nothing, since there are no other dialogs to close.
 */
package com.ld.sdk;

public class LdSdkManger {
    private static final LdSdkManger mInstance = new LdSdkManger();

    public static LdSdkManger getInstance() {
        return mInstance;
    }

    public void closeDialog() {
        // 本包没有别的 SDK 弹窗要先关掉
    }
}
