package org.cocos2dx.utils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java to Lua helpers used by SDKUtils.
 */
public class PCCommHelper {

    /**
     * Calls the Lua global sdkCallLua with "code|data". The data is passed as it is, unparsed,
     * since it may be "", JSON, a number, a path or a server reply. Must run on the GL thread.
     */
    public static void sdkCallLua(int code, String data) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("sdkCallLua", code + "|" + data);
    }

    /**
     * Returns the text of the JSON object rest with key set to the string value. rest null, "" or
     * not a JSON object starts from {}. A null value is stored as "". The result can be passed
     * back in as rest, so keys accumulate and the last write wins.
     */
    public static String buildLuaJsonPrams(String key, String value, String rest) {
        JSONObject json = new JSONObject();
        if (rest != null && rest.length() > 0) {
            try {
                json = new JSONObject(rest);
            } catch (JSONException e) {
                json = new JSONObject();
            }
        }
        try {
            json.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
