/*
 * Loads the app's JSON configuration files, caches their text in SharedPreferences and exposes the
 * settings through static fields and getters. GetLocalAppConfig returns the cached text when
 * present and otherwise reads the named asset and caches it; before that, checkNewVersionOfPackage
 * blanks the caches once per process whenever the installed version name differs from the stored
 * one, so a new build rereads its assets. The info file's text backs getAppConfig lookups, while
 * makeLocalConfig parses the config file into report, heartbeat, cache, log, IP pool and AIHelp
 * settings. All state is static.
 */
package com.cynorix.msdk.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.core.network.IPHost;
import com.cynorix.msdk.core.util.BaseUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * APP配置管理器，负责管理App的静态配置（包括app属性、上报地址、打点ID等）
 */
public class AppConfigManager {
    public static final String SDK_VERSION = "1.1.7.2";
    /**
     * Defaults used until makeLocalConfig reads report_strategy from the config file and
     * overwrites them.
     */
    public static int config_report_batch_num = 5;
    public static int config_heartbeat_interval = 60;
    public static int config_background_timeout = 300;
    /**
     * Empty until makeLocalConfig reads them from the report object.
     */
    public static String config_report_host = "";
    public static String config_report_key = "";
    public static int config_local_cache_limit = 200;
    public static int config_local_cache_batch_num = 50;

    /**
     * Overwritten from sdk_log_strategy and also saved to preferences under the msdk_xlog_ keys.
     */
    public static boolean config_enable_sdk_log_report = true;
    public static int config_sdk_log_report_max_filesize = 100;
    /**
     * Set by checkMSDKEnvironment: true only when the info file's environment value is exactly
     * "prod".
     */
    public static boolean isEvnProd = false;

    /**
     * Opened by getContextSetting or checkNewVersionOfPackage; until then every set method does
     * nothing and getAppStringValue returns an empty string.
     */
    private static SharedPreferences preferences;
    /**
     * Lets checkNewVersionOfPackage run its version check only on its first call in the process.
     */
    private static boolean isFirstLunch = true;

    private static final String TAG = "AppConfigManager";
    private static final String CONFIG_FILE_NAME = "MSDKApp-Info.json";
    private static final String FILE_MSDK_APP_CONFIG = "MSDKApp-Config.json";
    /**
     * Raw JSON text of the info file; getAppConfig loads it when empty and parses it on every
     * lookup.
     */
    private static String localAppInfo = "";

    private static String localAppConfig = "";
    /**
     * 本地上报IP池
     */
    private static ArrayList<IPHost> ipHosts;
    /**
     * AIHelp的配置
     */
    private static AIHelpConfig aiHelpConfig;
    /**
     * 判断App的原生环境是否有本地的缓存文件，若没有则拷贝App初始文件到原生环境。
     *
     * @param fileName
     * @return
     */
    public static String GetLocalAppConfig(String fileName) {
        // Runs first so a version change blanks the cached strings before they are read here.
        checkNewVersionOfPackage();
        String jsonString = getContextSetting(fileName);
        // Cached text counts only when longer than 10 characters; a cached "{}" of length 2, for
        // example, falls through to the asset read.
        if (!TextUtils.isEmpty(jsonString) && jsonString.length() > 10) {
            BaseUtil.MSDKLogD(TAG, "读取到SP缓存：" + fileName);
            // Only the info file updates localAppInfo, and makeLocalConfig acts only on the config
            // file, so one method serves both names.
            if (!TextUtils.isEmpty(fileName) && fileName.equals(CONFIG_FILE_NAME)) {
                localAppInfo = jsonString;
            }
            makeLocalConfig(fileName, jsonString);
            return jsonString;
        }

        InputStream inputStream = null;
        ByteArrayOutputStream os = null;
        try {
            Context context = BaseUtil.getContext();
            // 直接尝试从assets获取文件
            inputStream = null;
            // An open failure is logged, not thrown, and inputStream stays null, so the read below
            // throws into the outer catch and jsonString keeps the empty string from the
            // preferences lookup.
            try {
                inputStream = context.getResources().getAssets().open(fileName);
                BaseUtil.MSDKLogD(TAG, "GetLocalAppConfig, fileName: " + fileName);
            }catch (Throwable t){
                BaseUtil.MSDKLogE(TAG, "GetLocalAppConfig, fileName: " + fileName + ", open Throwable: " + t.toString());
            }

            os = new ByteArrayOutputStream();
            byte[] tempBuffer = new byte[1024];
            int bytesRead = 0;
            // Copies the asset in 1024-byte chunks until read returns -1, then decodes the whole
            // buffer as UTF-8.
            while ((bytesRead = inputStream.read(tempBuffer)) != -1) {
                os.write(tempBuffer, 0, bytesRead);
            }
            os.flush();
            jsonString = new String(os.toByteArray(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream closes in its own try so a failure closing one still lets the other
            // close.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Throwable t) {
                BaseUtil.MSDKLogE(TAG, "GetLocalAppConfig, close, Throwable: " + t.toString());
            }

            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Throwable t) {
                BaseUtil.MSDKLogE(TAG, "GetLocalAppConfig, close, Throwable: " + t.toString());
            }
        }

        if (!TextUtils.isEmpty(fileName) && fileName.equals(CONFIG_FILE_NAME)) {
            localAppInfo = jsonString;
        }
        // Only non-empty text is cached, so a failed asset read is tried again on the next call.
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(jsonString)) {
            setAppStringValue(fileName, jsonString);
        }
        makeLocalConfig(fileName, jsonString);
        return jsonString;
    }

    /**
     * 获取App的配置。
     *
     * @param configKey 配置名称
     * @return 配置值。若不存在该配置key，返回null
     */
    public static Object getAppConfig(String configKey) {
        if (TextUtils.isEmpty(configKey)) {
            return null;
        }
        if (TextUtils.isEmpty(localAppInfo)) {
            GetLocalAppConfig(CONFIG_FILE_NAME);
        }
        try {
            // A missing key makes JSONObject.get throw, which is caught so the method returns
            // null, as it does for unparsable or empty text.
            JSONObject json = new JSONObject(localAppInfo);
            return json.get(configKey);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static native String nativeGetRemoteConfig(String privateConfigKey);

    private static String getContextSetting(String fileName) {
        Context context = BaseUtil.getContext();
        try {
            // Reopens the preferences file on each call and keeps the handle in the static field
            // the set methods need; any failure yields an empty string.
            preferences = context.getSharedPreferences(
                    "MSDK_APP_CONFIG_SHARED_PREFERENCE",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            String setting = getAppStringValue(fileName);
            if (!TextUtils.isEmpty(setting)) {
                BaseUtil.MSDKLogD("AppConfigManager", "getContextSetting:" + fileName + "  " + setting);
                return setting;
            }
        } catch (Exception exception) {

        }

        return "";
    }

    public static void setAppStringValue(String key, String value) {
        if (null != preferences) {
            // commit writes synchronously, so the value is stored before the method returns; the
            // other two setters work the same way.
            preferences.edit().putString(key, value).commit();
        }
    }

    public static void setAppBooleanValue(String key, Boolean value) {
        if (null != preferences) {
            preferences.edit().putBoolean(key, value).commit();
        }
    }

    public static void setAppIntValue(String key, Integer value) {
        if (null != preferences) {
            preferences.edit().putInt(key, value).commit();
        }
    }

    public static String getAppStringValue(String key) {
        if (null != preferences && preferences.contains(key)) {
            return preferences.getString(key, "");
        }

        return "";
    }

    public static void makeLocalConfig(String fileName, String result) {
        // Acts only on the config file and only on non-empty text; any other file name is ignored.
        if (FILE_MSDK_APP_CONFIG.equals(fileName)) {
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    try {
                        JSONObject json_report_strategy = json.getJSONObject("report_strategy");
                        // Each section has its own try, so a missing section keeps its earlier
                        // values without stopping later ones; within this one, fields set before a
                        // missing key keep their new values and the rest keep their old ones.
                        config_heartbeat_interval = json_report_strategy.getInt("online_heartbeat_interval");
                        config_background_timeout = json_report_strategy.getInt("background_timeout");
                        config_report_batch_num = json_report_strategy.getInt("report_batch_num");
                        config_local_cache_limit = json_report_strategy.getInt("local_cache_limit");
                        config_local_cache_batch_num = json_report_strategy.getInt("local_cache_batch_num");
                    } catch (Exception e) {
                        BaseUtil.MSDKLogD("AppConfigManager", "makeLocalConfig report_strategy error:" + e);
                    }

                    try {
                        JSONObject json_report = json.getJSONObject("report");
                        // The compact URL is preferred; an empty one falls back to sdk_report_url.
                        config_report_host = json_report.getString("sdk_report_compact_url");
                        if (TextUtils.isEmpty(config_report_host)) {
                            config_report_host = json_report.getString("sdk_report_url");
                        }

                        config_report_key = json_report.getString("sdk_report_key");
                    } catch (Exception e) {
                        BaseUtil.MSDKLogD("AppConfigManager", "makeLocalConfig report error:" + e);
                    }
                    try {
                        JSONObject jsonLogger = json.getJSONObject("sdk_log_strategy");
                        if (jsonLogger != null) {
                            config_enable_sdk_log_report = jsonLogger.getBoolean("enable_sdk_log_report");
                            config_sdk_log_report_max_filesize = jsonLogger.getInt("sdk_log_report_max_filesize");
                            setAppBooleanValue("msdk_xlog_enable_sdk_log_report", config_enable_sdk_log_report);
                            setAppIntValue("msdk_xlog_sdk_log_report_max_filesize", config_sdk_log_report_max_filesize);
                            BaseUtil.MSDKLogD("AppConfigManager", "makeLocalConfig jsonLogger config_enable_sdk_log_report=" + config_enable_sdk_log_report + " config_sdk_log_report_max_filesize=" + config_sdk_log_report_max_filesize);
                        }
                    } catch (Exception e) {
                        BaseUtil.MSDKLogD("AppConfigManager", "makeLocalConfig sdk_log_strategy error:" + e);
                    }
                    try {
                        JSONObject json_report = json.getJSONObject("report");
                        // Once the report object is found the pool becomes an empty list, so a
                        // missing sdk_report_url_ips array leaves no hosts; an entry lacking ip or
                        // host ends the loop but keeps the entries added before it.
                        ipHosts = new ArrayList<IPHost>();
                        JSONArray sdk_report_url_ips = json_report.getJSONArray("sdk_report_url_ips");
                        if (sdk_report_url_ips != null && sdk_report_url_ips.length() > 0) {
                            for (int index = 0; index < sdk_report_url_ips.length(); index++) {
                                JSONObject selfObject = sdk_report_url_ips.getJSONObject(index);
                                String selfIp = selfObject.getString("ip");
                                String selfHost = selfObject.getString("host");
                                ipHosts.add(new IPHost(selfIp, selfHost));
                            }
                        }
                    } catch (Exception e) {
                        BaseUtil.MSDKLogD("AppConfigManager", "makeLocalConfig sdk_report_url_ips error:" + e);
                    }
                    try {
                        JSONObject jsonAihelp = json.getJSONObject("ai_help");
                        // The new object replaces the old one before its keys are read, so a
                        // missing key leaves a partly filled config in place.
                        aiHelpConfig = new AIHelpConfig();
                        aiHelpConfig.setAIHelpAppKey(jsonAihelp.getString("app_key"));
                        aiHelpConfig.setAIHelpAppDomain(jsonAihelp.getString("app_domain"));
                        aiHelpConfig.setAIHelpAppID(jsonAihelp.getString("app_id"));
                        BaseUtil.MSDKLogD("AppConfigManager", "makeLocalConfig aihelp:" + aiHelpConfig.toString());
                    } catch (Exception e) {
                        BaseUtil.MSDKLogD("AppConfigManager", "makeLocalConfig aihelp error:" + e);
                    }
                } catch (Exception e) {
                    BaseUtil.MSDKLogE("AppConfigManager", "makeLocalConfig error " + e.toString());
                }
            }
        }
    }

    /**
     * 获取 IP Host值
     *
     * @return
     */
    public static IPHost getIPHostForReport() {
        try {
            if (ipHosts != null && ipHosts.size() > 0) {
                // Picks a host by the current time in milliseconds modulo the pool size; at 1005
                // with three hosts, 1005 % 3 = 0 selects the first. An empty or absent pool
                // returns null.
                return ipHosts.get((int) (System.currentTimeMillis() % ipHosts.size()));
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 获取AIHelp的配置
     *
     * @return
     */
    public static AIHelpConfig getAiHelpConfig() {
        return aiHelpConfig;
    }

    public static String getBackgroundTimeout() {
        // Reports the timeout as text, 300 until the config file replaces it.
        return String.valueOf(config_background_timeout);
    }

    /**
     * 获取App的配置
     */
    public static String getMSDKAppConfig() {
        return GetLocalAppConfig(FILE_MSDK_APP_CONFIG);
    }

    /**
     * 检查当前环境
     */
    public static void checkMSDKEnvironment() {
        try {
            // A non-string value makes the cast throw, which is caught and leaves isEvnProd
            // unchanged; a missing key gives null and sets it false.
            String environment = (String) AppConfigManager.getAppConfig("environment");

            if ("prod".equals(environment)) {
                isEvnProd = true;
            } else {
                isEvnProd = false;
            }
            Log.w("AppConfigManager", "Environment is " + environment);
        } catch (Exception exception) {

        }
    }

    /**
     * 检测是否是新版本
     */
    public static void checkNewVersionOfPackage() {
        if (isFirstLunch) {
            isFirstLunch = false;
            Context context = BaseUtil.getContext();
            try {
                preferences = context.getSharedPreferences(
                        "MSDK_APP_CONFIG_SHARED_PREFERENCE",
                        Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            } catch (Exception exception) {
                BaseUtil.MSDKLogD("AppConfigManager", "checkNewVersionOfPackage:" + exception);
            }
            // Compares the version stored at the last check with the installed version name; on a
            // mismatch, including a first run with nothing stored, both cached config strings are
            // blanked and the new version is saved.
            String appVersion = getAppStringValue("key_app_version");
            String localAppVersion = getAppVersionName();
            BaseUtil.MSDKLogD("AppConfigManager", "First Lunch Check Version");
            if (!appVersion.equals(localAppVersion)) {
                setAppStringValue(CONFIG_FILE_NAME, "");
                setAppStringValue(FILE_MSDK_APP_CONFIG, "");
                setAppStringValue("key_app_version", localAppVersion);
                BaseUtil.MSDKLogD("AppConfigManager", "Now Is New Version");
            } else {
                BaseUtil.MSDKLogD("AppConfigManager", "Now Is Same Version");
            }
        }
    }

    /**
     * 获取App的版本
     */
    public static String getAppVersionName() {
        String versionName = "";
        Context context = BaseUtil.getContext();
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Stays an empty string if the package lookup fails.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return versionName;
    }

    /**
     * 获取MSDK的版本
     */
    public static String getMSDKSDKVersion() {
        return SDK_VERSION;
    }
}
