/*
 * Builds one JSON object per popup event from its fields and logs it as a single line. The
 * four-argument overload calls the full form with no id list.
 */
package com.ld.sdk.report;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗消息上报: 事件写入日志 (标签 LdReport); 统计服务器不在本包内
 */
public class DataReportMgr {
    /**
     * Eager singleton, shared by every caller.
     */
    private static final DataReportMgr mInstance = new DataReportMgr();

    public static DataReportMgr getInstance() {
        return mInstance;
    }

    public void msgReport(String event, int msgId, int msgType, String action) {
        msgReport(event, msgId, msgType, action, null);
    }

    public void msgReport(String event, int msgId, int msgType, String action, JSONArray msgIds) {
        try {
            // putOpt drops a null array, so msg_ids appears only when ids are given.
            JSONObject json = new JSONObject().put("event", event).put("msg_id", msgId)
                    .put("msg_type", msgType).put("action", action).putOpt("msg_ids", msgIds);
            Log.i("LdReport", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
