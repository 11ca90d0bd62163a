package com.sdk.util;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Per-build game settings for Lua, read from the flat JSON object in assets/SdkGameExt.json. The
 * file is loaded on first use through SDKUtils' activity; a missing file or key gives "".
 */
public class SDKGameExtHelper {
    private static final String CONFIG_FILE = "SdkGameExt.json";

    private static JSONObject config = null;

    public static String getSdkGameExtValue(String configKey) {
        JSONObject json = loadConfig();
        if (json == null || configKey == null) {
            return "";
        }
        return json.optString(configKey, "");
    }

    /**
     * Loads the file once. If it cannot be read, nothing is kept and the next call tries again.
     */
    private static synchronized JSONObject loadConfig() {
        if (config != null) {
            return config;
        }
        SDKUtils sdk = SDKUtils.getInstance();
        Activity activity = sdk == null ? null : sdk.activity;
        if (activity == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(activity.getAssets().open(CONFIG_FILE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            config = new JSONObject(builder.toString());
        } catch (Exception e) {
            Logger.info("SdkGameExt.json not loaded: " + e);
        }
        return config;
    }
}
