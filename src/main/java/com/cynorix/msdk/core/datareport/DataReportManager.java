/*
 * Collects analytics events, stores them in a local database and uploads them in batches to a
 * configured report endpoint. trackEvent builds a JSON record through processEvent and inserts it.
 * After every report_batch_num successful inserts it calls notifyReport and then checkMax.
 * sendReport posts a batch and sets each event's upload flag to 1 on success or 0 on failure,
 * while reUploadData resends cached events only when the shared isSending flag is false. init must
 * run before tracking, because the database helper, the batch sizes and the send URL are only set
 * there.
 */
package com.cynorix.msdk.core.datareport;

import android.text.TextUtils;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.datareport.database.MSDKDatabaseHelper;
import com.cynorix.msdk.core.datareport.database.ReportEvent;
import com.cynorix.msdk.core.datareport.database.callbacks.MSDKDatabaseCallback;
import com.cynorix.msdk.core.network.Callback;
import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataReportManager {

    private static final String TAG = "DataReportManager";

    /**
     * These three values are defaults only; init replaces all of them with values from
     * AppConfigManager.
     */
    private int report_batch_num = 5;  //上报缓存事件数，默认5个
    private int local_cache_limit = 200;  //数据库最大存储事件数
    private int local_cache_batch_num = 50;  //重新上报时一次性向服务器上报事件数
    /**
     * Counts successful inserts since the last batch was triggered, and goes back to 0 each time
     * it reaches report_batch_num.
     */
    private int currentBatchNum = 0;
    private MSDKDatabaseHelper databaseHelper;
    /**
     * Static and shared with reUploadData, which does nothing while it is true. sendReport sets it
     * at its start, and only the two network callbacks clear it.
     */
    private static boolean isSending = false;

    private boolean isInited = false;
    private String sendUrl;
    // One per app session, so its events can be grouped.
    private final String sessionUuid = ShareDeviceUtils.getInstance().GetClientRandomId();
    /**
     * MSDK_CURL_ERROR is the key used with trackAttribution when a report request fails.
     */
    public static final String MSDK_CURL_COUNT = "msdk_curl_count";
    public static final String MSDK_CURL_ERROR = "msdk_curl_error";
    private static final String MSDK_DATA_REPORT_ERROR="msdk_data_report_error";//上报数据处理异常：JsonException等
    /**
     * processSendData uses this map only as a set of keys; every value stays the empty string put
     * in by the constructor.
     */
    private HashMap<String, String> eventParams;
    // 这些字段按事件单独上报，其余字段归入公共部分
    private String[] eventParamsList = new String[]{
            "event",//事件name
            "event_desc",//事件内容
            "event_time",//客户端发生事件
            "event_uuid",//事件随机id
            "session_uuid",
            "client_version",//游戏当前的版本号
            "account_id",//游戏中的唯一user
            "role_id",
            "zone_id",//账号所在区服
            "level",//游戏等级
            "user_create_time",//账号创建时间
            "current_diamond",//玩家账号总余额
            "game_language",//游戏语言zh-cn，zh-tw等
            "network_type",//GetNetworkType
            "carrier",//GetCarrier
            "idfa",//idfa
            "idfv",//idfv
            "gps_adid",//GetGoogleAdId
            "gps_asid",//GetGoogleAsId
            "android_id",
            "did",
            "drm_id",
            "block_id"
    };
    /**
     * Cached receiver for trackAttribution, resolved by reflection once and reused by later calls.
     */
    private static Object trackAttributionObject = null;
    private Object getUserInfoObject = null;

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class DataReportManagerHolder {
        private static DataReportManager INSTANCE = new DataReportManager();
    }

    public static DataReportManager getInstance() {
        return DataReportManager.DataReportManagerHolder.INSTANCE;
    }

    private DataReportManager() {
        MSDKTrace.getInstance().startTrace("MSDKInitDR");
        eventParams = new HashMap<>();
        //初始化mapEvent
        for (int i = 0; i < eventParamsList.length; i++) {
            eventParams.put(eventParamsList[i], "");
        }

        // isInited is always false in a fresh instance, so the trace started above is ended here.
        if (!isInited) {
            isInited = true;
            MSDKTrace.getInstance().endTrace("MSDKInitDR", true);
        }
    }

    /**
     * Must be called before trackEvent. Until then databaseHelper is null, so trackEvent's insert
     * throws and its catch drops the event without a trace.
     */
    public void init() {
        BaseUtil.MSDKLogD(TAG, "DataReportManager:init()");

        AppConfigManager.getMSDKAppConfig();

        databaseHelper = new MSDKDatabaseHelper(5);

        report_batch_num = AppConfigManager.config_report_batch_num;  //上报缓存事件数
        local_cache_limit = AppConfigManager.config_local_cache_limit;  //数据库最大存储事件数
        local_cache_batch_num = AppConfigManager.config_local_cache_batch_num;  //重新上报时一次性向服务器上报事件数

        // For example, host "h" and key "k" give "h?token=k"; setSendUrl can later replace the
        // whole string.
        sendUrl = AppConfigManager.config_report_host + "?token=" + AppConfigManager.config_report_key;
        databaseHelper.updatePending();

    }

    public String getSendUrl() {
        return sendUrl;
    }

    public void setSendUrl(String sendUrl) {
        BaseUtil.MSDKLogD(TAG, "setSendUrl: " + sendUrl);
        this.sendUrl = sendUrl;
    }

    /**
     * Only logs its argument; nothing is stored.
     */
    public void setSendData(String sendData) {
        BaseUtil.MSDKLogD(TAG, "setSendData: " + sendData);
    }

    /**
     * Builds one event record as a JSON string from the event name and description, timestamps and
     * ids, user fields from getUserInfo, device data and app config. Any exception, such as
     * parseInt failing on a non-numeric proxy or root status, discards the whole record, and the
     * method returns "".
     */
    private String processEvent(final String event, final String desc) {
        String sendEvent = "";
        try {
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("event_desc", desc);
            json.put("event_time", System.currentTimeMillis());
            json.put("zone_offset", ShareDeviceUtils.getInstance().GetZoneOffset());
            // Each event gets its own random id, while session_uuid stays the same for the life of
            // the manager.
            json.put("event_uuid", ShareDeviceUtils.getInstance().GetClientRandomId());
            json.put("install_uuid", nativeGetInstallUUid());
            json.put("session_uuid", sessionUuid);
            // getUserInfo calls getAccountId and similar getters by reflection; a field it cannot
            // read becomes "".
            json.put("account_id", getUserInfo("AccountId"));
            json.put("role_id", getUserInfo("RoleId"));
            json.put("zone_id", getUserInfo("ZoneId"));
            json.put("level", getUserInfo("Level"));
            json.put("user_create_time", getUserInfo("UserCreateTime"));
            json.put("current_diamond", getUserInfo("CurrentDiamond"));
            json.put("game_language", getUserInfo("GameLanguage"));
            json.put("client_version", getUserInfo("ClientVersion"));
            json.put("proxy_type", Integer.parseInt(ShareDeviceUtils.getInstance().GetProxyStatus()));
            json.put("oaid", ShareDeviceUtils.getInstance().GetOaid());
            json.put("drm_id", ShareDeviceUtils.getInstance().GetDrmId());
            json.put("did", nativeGetDid());
            json.put("os", ShareDeviceUtils.getInstance().GetOs());
            json.put("os_version", ShareDeviceUtils.getInstance().GetOsVersion());
            json.put("system_language", ShareDeviceUtils.getInstance().GetSystemLanguage());
            json.put("manufacturer", ShareDeviceUtils.getInstance().GetManufacture());
            json.put("brand", ShareDeviceUtils.getInstance().GetBrand());
            json.put("model", ShareDeviceUtils.getInstance().GetDeviceModel());
            json.put("screen_height", ShareDeviceUtils.getInstance().GetScreenHeight());
            json.put("screen_width", ShareDeviceUtils.getInstance().GetScreenWidth());
            json.put("system_memory", ShareDeviceUtils.getInstance().GetSystemMemory());
            json.put("system_disk", ShareDeviceUtils.getInstance().GetSystemDisk());
            json.put("cpu_type", ShareDeviceUtils.getInstance().GetCpuType());
            json.put("cpu_cores", ShareDeviceUtils.getInstance().GetCpuCores());  //cpu 核数
            json.put("network_type", ShareDeviceUtils.getInstance().GetNetworkType());
            json.put("carrier", ShareDeviceUtils.getInstance().GetCarrier());
            json.put("android_id", ShareDeviceUtils.getInstance().GetAndroidId());
            json.put("gps_adid", ShareDeviceUtils.getInstance().GetGoogleAdId());
            json.put("gps_asid", ShareDeviceUtils.getInstance().GetGoogleAsId());
            json.put("is_emulator", ShareDeviceUtils.getInstance().GetEmulatorType());
            json.put("app_id", AppConfigManager.getAppConfig("app_id"));
            json.put("app_name", AppConfigManager.getAppConfig("app_name"));
            json.put("sdk_version", AppConfigManager.getMSDKSDKVersion());
            json.put("store", AppConfigManager.getAppConfig("store"));
            json.put("app_name", AppConfigManager.getAppConfig("app_name"));
            json.put("block_id", nativeBlockId());
            json.put("is_root", Integer.parseInt(ShareDeviceUtils.getInstance().GetIsRoot()));
            json.put("firebase_instance_id", ShareDeviceUtils.getInstance().GetFirebaseId());
            json.put("app_version", ShareDeviceUtils.getInstance().GetAppVersion());
            json.put("package_name", ShareDeviceUtils.getInstance().GetPackageName());

            BaseUtil.MSDKLogD(TAG, "processEvent: " + json.toString());
            sendEvent = json.toString();


        } catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, "processEvent: " + e);
        }
        return sendEvent;
    }

    /**
     * Stores the event with upload = 0 and a fresh traceId; upload happens in batches, not on each
     * call. With report_batch_num 5, inserts 1 to 4 only wait, and the fifth resets the counter,
     * calls notifyReport for a batch and then checkMax to trim the cache.
     */
    public void trackEvent(String event, String desc) {
        try {
            BaseUtil.MSDKLogD(TAG, "trackEvent: " + event + "current num:" + currentBatchNum);
            ReportEvent report_event = new ReportEvent();
            report_event.eventTime = System.currentTimeMillis();
            report_event.traceId = ShareDeviceUtils.getInstance().GetClientRandomId();
            report_event.eventContent = processEvent(event, desc);
            report_event.upload = 0;

            //插入数据库
            databaseHelper.insertEvent(report_event, new MSDKDatabaseCallback.MSDKDatabaseInsertCallback() {
                @Override
                public void onInsertSuccess(long result) {
                    //积累到一定数量后立即上报，否则等待下次事件的到来
                    if (++currentBatchNum >= report_batch_num) {
                        currentBatchNum = 0;
                        notifyReport();
                        checkMax();
                    }
                }
            });
        } catch (Throwable throwable) {
        }
    }

    /**
     * Asks the database for a batch, passing report_batch_num as the count, and posts those events
     * as one JSON array. A record whose content does not parse as JSON, such as the empty string
     * from a failed processEvent, is left out of the array but stays in the list given to
     * sendReport, so its flag is updated with the rest.
     */
    private void notifyReport() {
        if (null == databaseHelper) {
            return;
        }
        databaseHelper.findEvent(report_batch_num, new MSDKDatabaseCallback.MSDKDatabaseQueryCallback() {
            @Override
            public void onQueryFinish(List<ReportEvent> events) {
                // An empty query result sends nothing and leaves isSending untouched.
                if (events.size() > 0) {
                    //上报给服务器
                    JSONArray result = new JSONArray();
                    for (ReportEvent event : events) {
                        try {
                            JSONObject json = new JSONObject(event.eventContent);
                            result.put(json);
                            BaseUtil.MSDKLogD(TAG, "onQueryFinish: " + result.toString());

                        } catch (Throwable throwable) {
                        }
                    }

                    sendReport(result.toString(), events);
                }
            }
        });
    }

    /**
     * Sends a list that is already loaded, as reUploadData does. Each event is set to upload = 2
     * before the request, and sendReport then sets it to 1 or 0 depending on the result. A null or
     * empty list sends nothing.
     */
    public synchronized void notifyReport(List<ReportEvent> updateEvents) {
        if (null == databaseHelper) {
            return;
        }

        if (null != updateEvents && updateEvents.size() > 0) {
            JSONArray result = new JSONArray();
            for (ReportEvent event : updateEvents) {
                try {
                    JSONObject json = new JSONObject(event.eventContent);
                    result.put(json);
                    BaseUtil.MSDKLogD(TAG, "onQueryFinish: " + result.toString());

                    event.upload = 2;
                    // The result of this update is ignored; the send goes ahead whatever it
                    // returns.
                    databaseHelper.updateEvent(event, (result1) -> {

                    });
                } catch (Throwable throwable) {
                }
            }

            sendReport(result.toString(), updateEvents);
        }
    }

    /**
     * Trims the cache once it reaches local_cache_limit. With a limit of 200 and 230 stored rows,
     * it asks getHalfEvents for 100 events and deletes them. A limit of 0 or less turns trimming
     * off.
     */
    private void checkMax() {
        if (null != databaseHelper) {

            //达到最大事件后，删除旧的事件
            databaseHelper.getEventSize(size -> {

                if (local_cache_limit > 0 && local_cache_limit <= size) {
                    databaseHelper.getHalfEvents(local_cache_limit / 2, (List<ReportEvent> events) -> {
                        if (null != events && events.size() > 0) {
                            databaseHelper.deleteEvents(events, () -> {
                                BaseUtil.MSDKLogD(TAG, "DataReport checkMax() deleteEvent success eventSize=" + events.size());
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Posts the serialized batch; a null list returns before isSending is touched. If the config
     * lacks a report host or key, nothing is sent and no callback runs, so isSending stays true
     * and reUploadData keeps returning early.
     */
    public synchronized void sendReport(final String report, final List<ReportEvent> events) {
        if (events == null) {
            return;
        }
        BaseUtil.MSDKLogD(TAG, "sendReport: " + report + "eventSize=" + events.size());
        isSending = true;
        if (!TextUtils.isEmpty(AppConfigManager.config_report_host) && !TextUtils.isEmpty(AppConfigManager.config_report_key)) {
            String sendData = report;
            // A URL that contains "compact" gets the grouped common/events payload from
            // processSendData instead of the plain array.
            if (!TextUtils.isEmpty(sendUrl) && sendUrl.contains("compact")) {
                sendData = processSendData(sendData);
            }

            NetworkManager.getInstance().requestDataReport(sendData, sendUrl, "", new Callback() {
                @Override
                public void onSuccess(int code, String msg, String data, String reqId, int time, String traceParent) {
                    BaseUtil.MSDKLogD(TAG, "onSuccess: " + msg);
                    isSending = false;
                    //标记为已上报
                    if (null != databaseHelper) {
                        // The flag is set on each in-memory event object before the update call,
                        // so the update writes the new value.
                        for (ReportEvent event : events) {
                            event.upload = 1;
                            databaseHelper.updateEvent(event, result -> {
                                BaseUtil.MSDKLogD(TAG, "onUpdateFinished:" + event.traceId);
                            });
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg, String reqId, String traceParent) {
                    BaseUtil.MSDKLogW(TAG, "onFailed: " + msg);
                    if (null != databaseHelper) {
                        for (ReportEvent event : events) {
                            event.upload = 0;
                            databaseHelper.updateEvent(event, result -> {
                                BaseUtil.MSDKLogD(TAG, "onUpdateFinished:" + event.traceId);
                            });
                        }
                    }
                    isSending = false;
                    XLogger.d("run_time_error", "send report error:traceParent=" + traceParent + ",reqId=" + reqId);
                    // Each failed request is also reported through the attribution hook, with the
                    // error message as its value.
                    trackAttribution(MSDK_CURL_ERROR, msg);
                }

            });
        } else {
            BaseUtil.MSDKLogD(TAG, "sendReport failed url：" + sendUrl);
            XLogger.d("run_time_error", "report config load error");
        }
    }


    /**
     * Passes a key/value pair to trackAttributionEvent on the class named below, found by
     * reflection. The receiver comes from its static getInstance or, if that returns null, from a
     * new instance, and is cached in trackAttributionObject. The method itself is looked up on
     * every call. Any failure, including the class being absent, is logged and swallowed.
     */
    public static void trackAttribution(String key, String extValues) {
        try {
            Class<?> aClass = Class.forName("com.cynorix.msdk." + "MSDKManager");
            if (trackAttributionObject == null) {
                Method getInstanceMethod = aClass.getDeclaredMethod("getInstance");
                if (getInstanceMethod != null) {
                    //如果有该静态方法，调用之
                    trackAttributionObject = getInstanceMethod.invoke(aClass);
                }
                if (trackAttributionObject == null) {
                    //如果没有，生成新对象
                    trackAttributionObject = aClass.newInstance();
                }
            }
            if (trackAttributionObject != null) {
                // getMethod finds only public methods with exactly two String parameters.
                Method trackAttributionEventMethod = aClass.getMethod("trackAttributionEvent", String.class, String.class);
                if (trackAttributionEventMethod != null) {
                    trackAttributionEventMethod.invoke(trackAttributionObject, key, extValues);
                }
            }
        } catch (Throwable throwable) {
            BaseUtil.MSDKLogE(TAG, "trackAttribution: " + throwable.getMessage());
            throwable.printStackTrace();
        }
    }

    /**
     * Reads one user field by calling the no-argument getter "get" + key on the reflected user
     * info manager; for example, key "Level" calls getLevel. The receiver is resolved the same way
     * as in trackAttribution but is cached per instance in getUserInfoObject. String.valueOf turns
     * a null return into the text "null", and any failure returns "".
     */
    public String getUserInfo(String key) {
        String result = "";
        try {
            Class<?> aClass = Class.forName("com.cynorix.msdk." + "MSDKUserInfoManager");
            if (getUserInfoObject == null) {
                Method getInstanceMethod = aClass.getDeclaredMethod("getInstance");
                if (getInstanceMethod != null) {
                    //如果有该静态方法，调用之
                    getUserInfoObject = getInstanceMethod.invoke(aClass);
                }
                if (getUserInfoObject == null) {
                    //如果没有，生成新对象
                    getUserInfoObject = aClass.newInstance();
                }
            }
            if (getUserInfoObject != null) {
                Method method = aClass.getMethod("get" + key);
                if (method != null) {
                    result = String.valueOf(method.invoke(getUserInfoObject));
                }
            }
        } catch (Throwable throwable) {
        }
        return result;
    }

    /**
     * Regroups a JSON array of events into an object with "common" and "events". Keys named in
     * eventParamsList stay with each event, as strings; every other key goes into common, where
     * the first event's value wins. For two events with os "android" and event names "login" and
     * "pay", common is {os: android} and events is [{event: login}, {event: pay}]. Empty input or
     * any parse error returns "".
     */
    private String processSendData(String source) {
        String senData = "";
        try {
            if (TextUtils.isEmpty(source)) {
                return senData;
            }
            // 事件字段放入events，其余字段只取首次出现的值放入common
            JSONArray jsonArray = new JSONArray(source);
            JSONArray eventArray = new JSONArray();
            HashMap<String, Object> commonMap = new HashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is re-parsed from its text, so keys are read from a new JSONObject.
                JSONObject eventDetail = new JSONObject(jsonArray.get(i).toString());
                Iterator itor = eventDetail.keys();
                HashMap<String, Object> eventsMap = new HashMap<>();
                String key;
                while (itor.hasNext()) {
                    key = String.valueOf(itor.next());
                    if (eventParams.containsKey(key)) {
                        eventsMap.put(key, eventDetail.getString(key));
                    } else {
                        // Later events with a different value for the same common key lose that
                        // value.
                        if (!commonMap.containsKey(key)) {
                            commonMap.put(key, eventDetail.get(key));
                        }
                    }
                }
                JSONObject subJsonEvent = new JSONObject(eventsMap);
                eventArray.put(subJsonEvent);
            }
            JSONObject senDataJson = new JSONObject();

            JSONObject commJson = new JSONObject(commonMap);
            senDataJson.put("common", commJson);
            senDataJson.put("events", eventArray);
            senData = senDataJson.toString();
        } catch (Throwable e) {
            XLogger.d(MSDK_DATA_REPORT_ERROR, e.getMessage());
        }
        return senData;
    }

    /**
     * Implemented in native code; processEvent uses it for install_uuid.
     */
    private native String nativeGetInstallUUid();

    private native String nativeBlockId();

    private native String nativeGetDid();

    /**
     * Returns at once while a send is in progress. Otherwise it passes local_cache_batch_num as
     * the count to getLocalCache, marks each returned event as upload = 2, and hands the list to
     * notifyReport(List).
     */
    public void reUploadData() {
        if (isSending) return;

        if (null != databaseHelper) {
            databaseHelper.getLocalCache(local_cache_batch_num, new MSDKDatabaseCallback.MSDKDatabaseQueryCallback() {
                @Override
                public void onQueryFinish(List<ReportEvent> events) {
                    for (ReportEvent event : events) {
                        event.upload = 2;
                        databaseHelper.updateEvent(event, new MSDKDatabaseCallback.MSDKDatabaseUpdateCallback() {
                            @Override
                            public void onUpdateFinished(int result) {
                            }
                        });
                    }

                    notifyReport(events);
                }
            });
        }
    }

    /**
     * Only logs three counts from the database: all events, events not yet uploaded, and events
     * already uploaded. Each count arrives in its own callback, and nothing is returned to the
     * caller.
     */
    public void getCountOfDataReport() {
        if (null != databaseHelper) {
            databaseHelper.getEventSize(new MSDKDatabaseCallback.MSDKDatabaseQuerySizeCallback() {
                @Override
                public void onQueryFinish(int size) {
                    BaseUtil.MSDKLogD(TAG, "all size = " + size);
                }
            });
            databaseHelper.getEventSizeOfUnUpload(new MSDKDatabaseCallback.MSDKDatabaseQuerySizeCallback() {
                @Override
                public void onQueryFinish(int size) {
                    BaseUtil.MSDKLogD(TAG, "unLoad size = " + size);
                }
            });
            databaseHelper.getEventSizeOfUpLoaded(new MSDKDatabaseCallback.MSDKDatabaseQuerySizeCallback() {
                @Override
                public void onQueryFinish(int size) {
                    BaseUtil.MSDKLogD(TAG, "loaded size = " + size);
                }
            });
        }
    }
}
