/*
 * Represents one log entry and renders it in toString as a JSON record wrapped between fixed start
 * and end markers. The record merges the entry's id, level and message with a device id from
 * NetworkManager and identifiers read from ShareDeviceUtils. The three-argument constructor
 * normalizes the message into JSON text through isJsonType and MapToJson2, while the two-argument
 * one stores it verbatim at level d. Device values and the timestamp are read again on every
 * toString call, not at construction.
 */
package com.cynorix.msdk.core.xlog;

import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class LoggerItem {
    public static final String LEVEL_W = "w";
    public static final String LEVEL_D = "d";
    public static final String LEVEL_E = "e";
    public String logID;
    public String logMsg;

    public String logLevel;
    private String traceParent;

    public LoggerItem(String logID, String logMsg) {
        this.logID = logID;
        this.logMsg = logMsg;
        this.logLevel = LEVEL_D;
    }

    /**
     * A message whose trimmed text starts and ends with matching braces or brackets is kept as is;
     * any other message becomes {"content": msg}. A null message takes the else branch, and
     * because JSONObject drops null values it ends up as {}.
     */
    public LoggerItem(String logID, String logMsg, String logLevel) {
        this.logID = logID;
        if (isJsonType(logMsg)) {
            this.logMsg = logMsg;
        } else {
            HashMap<String, Object> itemHash = new HashMap<>();
            itemHash.put("content", logMsg);
            this.logMsg = MapToJson2(itemHash);
        }
        this.logLevel = logLevel;
    }

    public void setTraceParent(String traceParent) {
        this.traceParent = traceParent;
    }

    @Override
    public String toString() {
        // Field order in the output follows HashMap iteration and is not guaranteed.
        HashMap<String, Object> msgItem = new HashMap<>();
        msgItem.put("log_id", this.logID);
        msgItem.put("func_name", "");
        msgItem.put("did", NetworkManager.getInstance().getDid());
        msgItem.put("log_level", this.logLevel);
        msgItem.put("log_time", System.currentTimeMillis());
        msgItem.put("android_id", ShareDeviceUtils.getInstance().GetAndroidId());
        // The message goes in as a string value, so even JSON-shaped text appears escaped inside
        // log_msg rather than as a nested object.
        msgItem.put("log_msg", this.logMsg);
        msgItem.put("idfa", "");
        msgItem.put("idfv", "");
        msgItem.put("gps_asid", ShareDeviceUtils.getInstance().GetGoogleAsId());
        msgItem.put("oaid", ShareDeviceUtils.getInstance().GetOaid());
        msgItem.put("firebase_instance_id", ShareDeviceUtils.getInstance().GetFirebaseId());
        msgItem.put("drm_id", ShareDeviceUtils.getInstance().GetDrmId());
        msgItem.put("proxy_type", Integer.valueOf(ShareDeviceUtils.getInstance().GetProxyStatus()));
        msgItem.put("network_type", ShareDeviceUtils.getInstance().GetNetworkType());
        msgItem.put("file_name", "");
        msgItem.put("carrier", ShareDeviceUtils.getInstance().GetCarrier());
        msgItem.put("gps_adid", ShareDeviceUtils.getInstance().GetGoogleAdId());
        msgItem.put("mac", ShareDeviceUtils.getInstance().GetMac());

        // trace_parent is written only when it is set and non-empty; otherwise the key is absent.
        if (!TextUtils.isEmpty(traceParent))
            msgItem.put("trace_parent", traceParent);
        return "__MSDK_L_STA__" + MapToJson2(msgItem) + "__MSDK_L_END__";
    }


    /**
     * Returns the empty string for a null or empty map. A key whose put fails is logged and
     * skipped while the others are still written, and a key with a null value is left out.
     */
    public static String MapToJson2(HashMap<String, Object> map) {
        String result = "";
        try {
            if (map != null && !map.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                Set<String> keys = map.keySet();
                for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
                    try {
                        String key = String.valueOf(iterator.next());
                        jsonObject.put(key, map.get(key));
                    } catch (Throwable e) {
                        Log.e("JsonUtil", "MapToJson, JSONString  Throwable: " + e.toString());
                    }
                }
                result = jsonObject.toString();
            }
        } catch (Throwable e) {
            Log.e("JsonUtil", "MapToJson, Throwable: " + e.toString());
        }
        return (result != null) ? result : "";
    }

    /**
     * Checks shape only, by the first and last non-blank characters, and never parses the content:
     * "[1, 2]" and "{x}" both pass, while "hello", null and the empty string do not.
     */
    public static boolean isJsonType(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        boolean isJsonObj = text.trim().startsWith("{") && text.trim().endsWith("}");
        boolean isJsonArray = text.trim().startsWith("[") && text.trim().endsWith("]");
        return isJsonObj || isJsonArray;
    }
}
