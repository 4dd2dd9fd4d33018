/*
 * Static JSON helpers: parse text into a JSONObject and read a string or int by a dotted path,
 * with defaults instead of exceptions for missing keys.
 */
package com.obbenix.sdk;

import org.json.JSONObject;

public class SDKJson {
    /**
     * Returns null after printing the stack trace when parsing fails, so callers must check for
     * null before using the result.
     */
    public static JSONObject ParseJson(String content) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(content);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return obj;
    }
    public static String GetJsonString(JSONObject obj, String fields) {
        // The path is split on dots. For "data.user.id" the loop steps into data, then user, then
        // reads id. A missing intermediate object breaks out and returns "", and a missing final
        // key also yields "" from optString.
        String[] pieces = fields.split("\\.");
        if (pieces != null) {
            int total = pieces.length;
            if (total > 0) {
                for (int i=0; i<total; ++i) {
                    String key = pieces[i];
                    if (i == total - 1) {
                        return obj.optString(key);
                    } else {
                        obj = obj.optJSONObject(key);
                        if (obj == null) {
                            break;
                        }
                    }
                }
            }
        }

        return "";
    }
    public static int GetJsonInt(JSONObject obj, String fields) {
        String[] pieces = fields.split("\\.");
        if (pieces != null) {
            int total = pieces.length;
            if (total > 0) {
                for (int i=0; i<total; ++i) {
                    String key = pieces[i];
                    if (i == total - 1) {
                        // Returns -1 for a missing or non-numeric final key, and the same -1 is
                        // returned when the path breaks, so a stored -1 cannot be told apart from
                        // absence.
                        return obj.optInt(key, -1);
                    } else {
                        obj = obj.optJSONObject(key);
                        if (obj == null) {
                            break;
                        }
                    }
                }
            }
        }

        return -1;
    }
    /**
     * "42" gives 42, while null or non-numeric text gives -1, the same as a parsed "-1".
     */
    public static long GetLongSafe(String strNumber) {
        long ret = -1;
        try {
            ret = Long.parseLong(strNumber);
        } catch (Exception e) {}
        return ret;
    }
}
