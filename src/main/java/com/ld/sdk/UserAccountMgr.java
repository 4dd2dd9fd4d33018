/*
 * Singleton that reports screen width and height from the system display metrics;
 * closeLoginActivity is a no-op because there is no login screen.
 */
package com.ld.sdk;

import android.content.res.Resources;

/**
 * 账号界面管理: 屏幕尺寸
 */
public class UserAccountMgr {
    private static final UserAccountMgr mInstance = new UserAccountMgr();

    public static UserAccountMgr getInstance() {
        return mInstance;
    }

    public void closeLoginActivity() {
        // 本包没有登录界面, 无可关闭
    }

    public int getWidthPixels() {
        // Resources.getSystem gives whole-display metrics, not the size of any one window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getHeightPixels() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
