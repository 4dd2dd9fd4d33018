/*
 * Writes funnel events as one JSON line to the info log under tag LdReport; onFunnel(3, "open")
 * logs {"funnel_id":3,"action":"open"}.
 */
package com.ld.sdk.common.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漏斗埋点: 事件写入日志 (标签 LdReport)
 */
public class FunnelUtils {
    public static void onFunnel(int id, String action) {
        try {
            // org.json drops a key whose value is null, so a null action leaves only funnel_id.
            Log.i("LdReport", new JSONObject().put("funnel_id", id).put("action", action).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
