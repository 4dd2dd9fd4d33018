/*
 * Stores string values in a private SharedPreferences file, passing them through SDKEncrypt on
 * write and read, and computes seconds elapsed since a millisecond timestamp.
 */
package com.obbenix.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class SDKTool {
    //region temporaty data deposit machanism
    static final String PrefFileName = "___TEMP__";

    /**
     * 加密存储字符串数据
     * @param key
     * @param value
     */
    public static void SaveValue(Context context, String key, String value) {
        // MODE_PRIVATE keeps the file readable only by this app.
        SharedPreferences sp = context.getSharedPreferences(PrefFileName, context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.remove(key); // 清除旧数据
        e.putString(key,SDKEncrypt.encrypt_Base64(value));
        // commit writes synchronously on the calling thread before returning.
        e.commit();
    }

    /**
     * 清理存储数据
     * @param key
     */
    public static void ClearValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PrefFileName, context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.remove(key);
        e.commit();
    }

    /**
     * 获取存储的字符串并解密
     * @param key
     * @return
     */
    public static String GetValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PrefFileName, context.MODE_PRIVATE);
        // A missing key returns null without calling decrypt_Base64.
        String ret = sp.getString(key,null);
        if (ret!= null)
        {
            ret =  SDKEncrypt.decrypt_Base64(ret);
        }
        return ret;
    }

    //endregion
    public static long GetPassSeconds(String date)
    {
        long currentMilliseconds = System.currentTimeMillis();
        // date must be epoch milliseconds as decimal text; non-numeric text throws
        // NumberFormatException.
        long nMilliSecondCount = Long.parseLong(date);
        // If now is 61000 ms and date is "1000", then (61000 - 1000) / 1000 = 60 seconds; integer
        // division drops any remainder.
        long nSecondCount = (currentMilliseconds - nMilliSecondCount) / 1000;
        // This requires SDKInterface.Instance to be set, or the call throws NullPointerException.
        SDKInterface.Instance.ShowToastTips("GetPassSeconds:" + nSecondCount);
        return nSecondCount;
    }
}
