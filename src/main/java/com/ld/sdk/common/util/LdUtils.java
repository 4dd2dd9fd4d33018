/*
 * Static helpers: dp to pixels, orientation and empty-string checks, APK install, store app
 * version and launch, cache path, birth date from an ID number, and opening message links.
 */
package com.ld.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;

public class LdUtils {
    private static final String LDQ_PACKAGE = "com.ld.phonestore";

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 is 27.5, giving
        // 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isEmptyString(String text) {
        return TextUtils.isEmpty(text);
    }

    /** 调起系统安装; 7.0 起文件经 FileProvider 交出 (res/xml/ld_file_paths.xml) */
    public static void installApk(Context context, String path) {
        File file = new File(path);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /** 商店应用 com.ld.phonestore 的版本号, 未安装时为 0 */
    public static int getLDQVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(LDQ_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** 打开商店, 带上游戏 id */
    public static void jumpLdqGameDetailsPage(Context context, String gameId) {
        // Null when the store app is not installed, which throws here; check getLDQVersion first.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(LDQ_PACKAGE);
        context.startActivity(intent.putExtra("gameId", gameId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static String getDiskCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /** 18 位身份证号第 7-14 位: 出生日期 yyyyMMdd */
    public static String getIdCordDate(String card) {
        // Characters at indices 6 to 13, so "XXXXXX20000101XXXX" gives "20000101"; strings shorter
        // than 14 characters throw.
        return card.substring(6, 14);
    }

    /** 消息跳转: 内容是网址时用浏览器打开 */
    public static void msgJump(Context context, int jumpType, String jumpContent) {
        // Only http and https content opens a browser; anything else does nothing.
        if (URLUtil.isNetworkUrl(jumpContent)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jumpContent)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
