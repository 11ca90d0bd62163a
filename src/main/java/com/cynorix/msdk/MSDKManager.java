/*
 * Single entry point through which the game reaches the native MSDK library: event tracking,
 * attribution, device id, user profile, client version and install-attribution data all go to
 * native methods, and any Throwable is logged and dropped instead of reaching the caller. init
 * runs a fixed startup sequence covering tracing, data reporting, network credentials, native
 * init, the environment check, XLog, heartbeat and push setup, then starts background threads for
 * the device id (after 2 s) and AIHelp (after 3 s). The optional push and AIHelp modules are
 * looked up by class name through reflection, so when one is absent the only effect is an error
 * log. UpdateLocalAppConfig posts the stored config version to the server and saves the returned
 * JSON and its version in AppConfigManager.
 */
package com.cynorix.msdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynorix.msdk.core.config.AIHelpConfig;
import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.heartbeat.HeartbeatManager;
import com.cynorix.msdk.core.network.Callback;
import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKManager {

    private static final String TAG = "MSDKManager_Android";

    /**
     * The holder class, and so the constructor with its library loading, is only initialised on
     * the first call here.
     */
    public static MSDKManager getInstance() {
        return MSDKManagerHolder.INSTANCE;
    }

    private static class MSDKManagerHolder {
        private static MSDKManager INSTANCE = new MSDKManager();
    }

    /**
     * Cached module instances, shared by all callers through these static fields; each is looked
     * up once and then reused on later calls.
     */
    private static Object pushManagerObject = null;
    private static Object aiHelpManagerObject = null;

    /**
     * c++_shared is loaded before marsxlog, and MSDK gets its own try block, so a failure in the
     * first group still lets MSDK load; failures are only logged.
     */
    private MSDKManager() {
        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("marsxlog");
        } catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG, "loadLibrary, XLog'so, Throwable: " + e.toString());
        }
        try {
            System.loadLibrary("MSDK");
        } catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG, "loadLibrary, MufSDK, Throwable: " + e.toString());
        }
    }

    public void init() {
        // All steps share one try block, so a Throwable in any step skips every step after it,
        // including the background threads started at the end.
        try {
            BaseUtil.MSDKLogD(TAG, "MSDK init");
            MSDKTrace.getInstance().initTraceLog();
            DataReportManager.getInstance().init();
            initNetwork();
            nativeInit();
            AppConfigManager.checkMSDKEnvironment();

            //初始化 XLog
            initXLog();

            //start heart service
            startHeartService();

            //初始化推送SDK
            initPushManager();

            //延迟拉取did
            lazyGetDID();

            //初始化AIHelp
            initAIHelp();

        } catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG, "MSDK init, Throwable " + e.toString());
        }
    }

    public void init(Activity activity) {
        // The activity is stored before init so that the AIHelp thread started by init can read it
        // when its 3 s delay ends.
        BaseUtil.setDefaultActivity(activity);
        init();
    }

    //从后台到前台或者从前台到后台
    public void onApplicationPause(boolean isPause) {
        try {
            nativeOnApplicationPause(isPause);
        } catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG, "onApplicationPause, Throwable: " + e.toString());
        }
    }

    public void trackEvent(String eventName, String eventDesc) {
        // A null or empty name is logged and dropped before it reaches DataReportManager.
        if (TextUtils.isEmpty(eventName)) {
            BaseUtil.MSDKLogE(TAG, "trackEvent eventName is null or empty");
            return;
        }
        try {
            DataReportManager.getInstance().trackEvent(eventName, eventDesc);
        } catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG, "MSDKManager trackEvent error, Throwable: " + e.toString());
        }
    }

    public void trackAttributionEvent(String eventName, String eventDesc) {
        // Same guard as trackEvent, but the event goes to the native attribution channel instead.
        if (TextUtils.isEmpty(eventName)) {
            BaseUtil.MSDKLogE(TAG, "trackAttributionEvent eventName is null or empty");
            return;
        }
        try {
            nativeTrackAttributionEvent(eventName, eventDesc);
        } catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG, "MSDKManager trackAttributionEvent error, Throwable: " + e.toString());
        }
    }

    public String getDid() {
        // Returns "" when the native call throws; lazyGetDID and initNetwork treat an empty result
        // as no id.
        String result = "";
        try {
            result = nativeGetDid();
        } catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG, "MSDKManager getDid error, Throwable: " + e.toString());
        }
        return result;
    }

    /*
    accountId：统一账号ID
    roleId：角色ID
    zoneId：游戏分区ID
    level：角色等级
    userCreateTime：[选填] 角色创建时间
    currentDiamond：[选填] 游戏货币余额
    gameLanguage：[选填] 玩家语言设置
    缺少的字段按空字符串处理
     */
    public void setUserInfo(HashMap<String, String> user_info) {
        // A null or empty map changes nothing; a missing key becomes "", while a key mapped to
        // null passes null on.
        if (null != user_info && !user_info.isEmpty()) {
            String accountId = user_info.containsKey("accountId") ? user_info.get("accountId") : "";
            String roleId = user_info.containsKey("roleId") ? user_info.get("roleId") : "";
            String zoneId = user_info.containsKey("zoneId") ? user_info.get("zoneId") : "";
            String level = user_info.containsKey("level") ? user_info.get("level") : "";
            String userCreateTime = user_info.containsKey("userCreateTime") ? user_info.get("userCreateTime") : "";
            String currentDiamond = user_info.containsKey("currentDiamond") ? user_info.get("currentDiamond") : "";
            String gameLanguage = user_info.containsKey("gameLanguage") ? user_info.get("gameLanguage") : "";
            try {
                // Native is updated first, so when it throws, the Java-side copy in
                // MSDKUserInfoManager is left unchanged.
                nativeSetUserDefault(accountId, roleId, zoneId, level, userCreateTime, currentDiamond, gameLanguage);
                MSDKUserInfoManager.getInstance().setUserInfo(accountId, roleId, zoneId, level, userCreateTime, currentDiamond, gameLanguage);
            } catch (Throwable e) {
                BaseUtil.MSDKLogE(TAG, "MSDKManager setUserInfo error, Throwable: " + e.toString());
            }
        }
    }

    public void updateClientVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            BaseUtil.MSDKLogE(TAG, "updateClientVersion clientVersion is null or empty");
            return;
        }
        try {
            // As with setUserInfo, the Java-side copy only changes after the native update
            // succeeds.
            nativeUpdateClientVersion(version);
            MSDKUserInfoManager.getInstance().setClientVersion(version);
        } catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG, "MSDKManager updateClientVersion error, Throwable: " + e.toString());
        }
    }

    /**
     * 获取native记录的投放参数,有可能为空
     */

    public String getCallbackInfo() {
        // A thrown native call sends two attribution events, first the error one and then the
        // empty one, because ret stays "" and the second check also matches.
        String ret = "";
        try {
            ret = nativeGetCallbackInfo();
        } catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG, "MSDKManager getCallbackInfo error, Throwable: " + e.toString());
            trackAttributionEvent("msdk_callback_info", "{\"msg\":\"native get callback info error\"}");
        }
        if (TextUtils.isEmpty(ret)) {
            trackAttributionEvent("msdk_callback_info", "{\"msg\":\"callback info is empty\"}");
        }
        return ret;
    }

    /**
     * Builds a JSON string from the map, URL-encoding every value except the one under "rank" and
     * turning "+" into "%20"; for example "a b&c" becomes "a+b%26c" and then "a%20b%26c". An entry
     * that throws is skipped, a null value becomes the text "null", and a null or empty map, or
     * any outer failure, yields "".
     */
    private String MapToJson(HashMap<String, String> map) {
        String jsonStr = "";
        try {
            if (null != map && !map.isEmpty()) {
                JSONObject json = new JSONObject();
                for (Object temp : map.keySet()) {
                    try {
                        String key = String.valueOf(temp);
                        String value = String.valueOf(map.get(temp));
                        //rank 不做编码
                        if (!key.contentEquals("rank")) {
                            //special字符给转义下
                            value = URLEncoder.encode(value);
                            if (value != null)
                                value = value.replace("+", "%20");
                        }
                        json.put(key, value);

                    } catch (Throwable e) {
                        BaseUtil.MSDKLogE("JsonUtil", "MapToJson, JSONString  Throwable: " + e.toString());
                    }
                }
                jsonStr = json.toString();
            }
        } catch (Throwable e) {
            BaseUtil.MSDKLogE("JsonUtil", "MapToJson, Throwable: " + e.toString());
            jsonStr = "";
        }
        return jsonStr != null ? jsonStr : "";
    }


    public void updateAppConfig() {
        // Runs off the calling thread and waits 5 s before requesting. An interrupt or any other
        // Exception ends it with an error log.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5 * 1000);
                    UpdateLocalAppConfig("MSDKApp-Config.json");
                    return;
                } catch (Exception e) {
                    BaseUtil.MSDKLogE(TAG, "updateAppConfig error " + e);
                }
            }
        }).start();
    }

    /**
     * Waits 2 s, then reads the native device id and falls back to DidManager only when it is
     * empty; an interrupt during the wait ends the thread with an error log.
     */
    public void lazyGetDID() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseUtil.MSDKLogD(TAG, "lazyGetDID");
                try {
                    Thread.sleep(2 * 1000);
                    String did = getDid();
                    if (TextUtils.isEmpty(did)) {
                        BaseUtil.MSDKLogD(TAG, "lazyGetDID did is null");
                        DidManager.getInstance().getDid();
                    } else {
                        BaseUtil.MSDKLogD(TAG, "lazyGetDID did is " + getDid());
                    }
                    return;
                } catch (Exception e) {
                    BaseUtil.MSDKLogE(TAG, "lazyGetDID error " + e);
                }
            }
        }).start();
    }

    /**
     * 发起http请求，下载新的app_config
     *
     * @param appConfigFileName
     */
    public void UpdateLocalAppConfig(String appConfigFileName) {
        // The version is stored under the file name plus "_version", so "MSDKApp-Config.json"
        // reads "MSDKApp-Config.json_version"; the trace started here is ended in either callback.
        XLogger.d("update_config","start request");
        String appConfigFile = appConfigFileName;

        BaseUtil.MSDKLogD(TAG, "通过本地版本号去请求获取更新配置文件：" + appConfigFile);
        MSDKTrace.getInstance().startTrace("MSDKGetConfig");
        final String VERSION_CONFIG = appConfigFile + "_version";

        String remoteDomain = (String) AppConfigManager.getAppConfig("domain");

        Map<String, Object> params = new HashMap<String, Object>();
        // Unboxes whatever AppConfigManager stores for these keys, so both store_id and region_id
        // have to hold integers.
        int storeId = (int) AppConfigManager.getAppConfig("store_id");
        int regionId = (int) AppConfigManager.getAppConfig("region_id");
        String version = AppConfigManager.getAppStringValue(VERSION_CONFIG);

        BaseUtil.MSDKLogD(TAG, "UpdateLocalAppConfig version:" + version);
        params.put("store_id", storeId);
        params.put("region_id", regionId);
        params.put("config_version", version);

        params.put("config_name", appConfigFile);

        NetworkManager.getInstance().requestPost(params, remoteDomain,
                "/config/v1/download", false, new Callback() {
                    @Override
                    public void onSuccess(int code, String msg, String data, String reqID, int time, String traceParent) {
                        XLogger.d("update_config","success",traceParent);
                        MSDKTrace.getInstance().endTrace("MSDKGetConfig", true);

                        BaseUtil.MSDKLogD(TAG, "data=" + data);
                        // The body is only stored when code is 0 and it is longer than 10
                        // characters; any other reply goes to the else branch and is reported as
                        // success with nothing saved.
                        if (code == 0 && !TextUtils.isEmpty(data) && data.length() > 10) {
                            // The raw body is saved before it is parsed, so a body that is not
                            // valid JSON, or has no "version", still replaces the stored config
                            // while the stored version stays unchanged, and a failure event is
                            // sent.
                            AppConfigManager.setAppStringValue(appConfigFile, data);
                            try {
                                JSONObject newJson = new JSONObject(data);
                                String newVersion = newJson.getString("version");
                                if (!TextUtils.isEmpty(newVersion))
                                    AppConfigManager.setAppStringValue(VERSION_CONFIG, newVersion);
                                trackEventUpdateConfig(true, reqID, msg);

                            } catch (Exception e) {
                                BaseUtil.MSDKLogD(TAG, "UpdateLocalAppConfig version error:" + e.toString());
                                trackEventUpdateConfig(false, reqID, e.toString());
                            }

                        } else {
                            trackEventUpdateConfig(true, reqID, msg);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg, String reqID, String traceParent) {
                        //请求失败
                        trackEventUpdateConfig(false, reqID, msg);
                        MSDKTrace.getInstance().endTrace("MSDKGetConfig", false);
                        XLogger.e("update_config", "failed:msg:" + msg + " reqId:" + reqID, traceParent);
                    }
                });
    }

    /**
     * Credentials come from the app config: the three-argument init is used when the signing key
     * is present, the two-argument one when only app name and key are present, and neither when
     * either of those two is empty. initIPDomain runs in all three cases.
     */
    public void initNetwork() {
        try {
            String game = (String) AppConfigManager.getAppConfig("app_name");
            String msdkKey = (String) AppConfigManager.getAppConfig("msdk_key");
            String msdkSecret = (String) AppConfigManager.getAppConfig("payment_sign_key");
            // This runs in init before nativeInit, so the id comes from the native library before
            // its init call; it is only forwarded when non-empty.
            String did = getDid();

            if (!TextUtils.isEmpty(game) && !TextUtils.isEmpty(msdkKey) && !TextUtils.isEmpty(msdkSecret)) {
                NetworkManager.getInstance().init(game, msdkKey, msdkSecret);

            } else if (!TextUtils.isEmpty(game) && !TextUtils.isEmpty(msdkKey)) {
                NetworkManager.getInstance().init(game, msdkKey);
            }
            if (!TextUtils.isEmpty(did)) {
                NetworkManager.getInstance().setDid(did);
            }
            BaseUtil.MSDKLogD(TAG, "MSDKManager initNetwork()");
            NetworkManager.getInstance().initIPDomain();
        } catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, "MSDKManager initNetwork error：" + e.toString());
        }
    }

    /**
     * Sends code 1 with an empty message on success, or code 0 with msg and reqID on failure; for
     * example, msg "timeout" with reqID "abc" gives "timeout reqID=abc". Any JSON error is
     * ignored.
     */
    private void trackEventUpdateConfig(boolean isSuccess, String reqID, String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("config_result_code", isSuccess ? 1 : 0);
            json.put("config_result_message", isSuccess ? "" : msg + " reqID=" + reqID);
            trackEvent("__get_configuration_event__", json.toString());
        } catch (Exception e) {
        }
    }

    /**
     * 初始化心跳server相关
     */
    private void startHeartService() {
        //开始心跳服务
        HeartbeatManager.getInstance().startHeartbeat(AppConfigManager.config_heartbeat_interval);
    }

    /**
     * 初始化 XLog
     */
    private void initXLog() {
        XLogger.getInstance().initXLog();
    }

    /**
     * 初始化推送sdk
     */
    public static void initPushManager() {
        // The instance comes from a static getInstance, or from the no-argument constructor if
        // that returns null, and is kept in pushManagerObject; init is invoked on every call. A
        // missing push module throws ClassNotFoundException, which is logged.
        try {
            Class<?> aClass = Class.forName("com.cynorix.msdk.push.MSDKPushManager");
            if (pushManagerObject == null) {
                Method declaredMethod = aClass.getDeclaredMethod("getInstance");
                if (declaredMethod != null) {
                    pushManagerObject = declaredMethod.invoke(aClass);
                }

                if (pushManagerObject == null) {
                    pushManagerObject = aClass.newInstance();
                }
            }

            if (pushManagerObject != null) {

                Method pushInit = aClass.getMethod("init");
                if (pushInit != null) {
                    pushInit.invoke(pushManagerObject);
                }
            }
        } catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG, "initPushManager:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A click event is only tracked when the bundle carries msdk_task_id. The task id is escaped
     * with JSONObject.quote; msdk_diy_params goes in as a JSON object when it reads as one, else
     * as a quoted string ("" when absent).
     */
    public void PerformIntent(Bundle bundle) {
        if (null != bundle) {
            try {
                //bundle里有新增 taskid 的字段
                String taskId = bundle.getString("msdk_task_id");
                String diyParams = bundle.getString("msdk_diy_params");
                if (TextUtils.isEmpty(diyParams)) diyParams = "";
                try {
                    // For example "{\"a\":1}" stays a JSON object and abc becomes "\"abc\"", so
                    // diyParams can always be spliced into the JSON text below.
                    diyParams = new JSONObject(diyParams).toString();
                } catch (JSONException e) {
                    diyParams = JSONObject.quote(diyParams);
                }
                if (!TextUtils.isEmpty(taskId)) {
                    BaseUtil.MSDKLogD(TAG, "PerformIntent msdk_task_id=" + taskId);
                    // For example task "t1" with diy params {} gives {"msdk_task_id":
                    // "t1","msdk_diy_params":{}}.
                    String eventDesc = "{\"msdk_task_id\": " + JSONObject.quote(taskId) + ",\"msdk_diy_params\":" + diyParams + "}";
                    BaseUtil.MSDKLogD(TAG, "eventDesc=" + eventDesc);
                    MSDKManager.getInstance().trackEvent("__push_click__", eventDesc);
                }
            } catch (Exception e) {
                BaseUtil.MSDKLogE(TAG, "PerformIntent:" + e.getMessage());
            }
        }
    }

    /**
     * 初始化AiHelp
     */
    private static void initAIHelp() {
        // Waits 3 s on a new thread; the AIHelp config and the default activity set by
        // init(Activity) must both be present by then, otherwise the thread logs and stops.
        BaseUtil.MSDKLogD(TAG, "InitAIHelp");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3 * 1000);
                    AIHelpConfig config = AppConfigManager.getAiHelpConfig();
                    Activity activity = BaseUtil.getDefaultActivity();
                    if (config == null) {
                        BaseUtil.MSDKLogE(TAG, "initAIHelp error:aiHelpConfig is null!");
                        return;
                    }
                    if (activity == null) {
                        BaseUtil.MSDKLogE(TAG, "initAIHelp error:activity is null!");
                        return;
                    }
                    try {
                        Class<?> aClass = Class.forName("com.cynorix.msdk.elva.MSDKElvaManager");
                        // Same lookup-and-cache pattern as initPushManager, kept in
                        // aiHelpManagerObject.
                        if (aiHelpManagerObject == null) {
                            Method declaredMethod = aClass.getDeclaredMethod("getInstance");
                            if (declaredMethod != null) {
                                aiHelpManagerObject = declaredMethod.invoke(aClass);
                            }

                            if (aiHelpManagerObject == null) {
                                aiHelpManagerObject = aClass.newInstance();
                            }
                        }

                        if (aiHelpManagerObject != null) {

                            // The module's init must take (Activity, String, String, String); the
                            // app key, domain and app id are passed in that order, and the
                            // activity is read again at call time.
                            Method aiHelpInit = aClass.getMethod("init", Activity.class, String.class, String.class, String.class);
                            if (aiHelpInit != null) {
                                aiHelpInit.invoke(aiHelpManagerObject, BaseUtil.getDefaultActivity(),
                                        config.getAIHelpAppKey(), config.getAIHelpAppDomain(), config.getAIHelpAppID());
                            }
                        }

                    } catch (Throwable e) {
                        BaseUtil.MSDKLogE(TAG, "initAIHelp:" + e.getMessage());
                        e.printStackTrace();
                    }
                    return;
                } catch (Exception e) {
                    BaseUtil.MSDKLogE(TAG, "initAIHelp:" + e);
                }
            }
        }).start();
    }

    /**
     * Each native method is bound from the MSDK library loaded in the constructor; if that load
     * failed, calls throw UnsatisfiedLinkError, which every call site in this class catches.
     */
    private static native void nativeInit();

    private static native void nativeOnApplicationPause(boolean isPause);

    private static native void nativeTracKEvent(String task_tag, String json);

    private static native void nativeTrackAttributionEvent(String task_tag, String json);

    private static native void nativeSetUserDefault(String accountId, String roleId, String zoneId,
                                                    String level, String userCreateTime, String currentDiamond, String gameLanguage);

    private static native String nativeGetDid();

    private static native void nativeUpdateClientVersion(String version);

    private static native String nativeGetCallbackInfo();
}
