/*
 * Records named timing spans during SDK startup. startTrace creates or restarts a TraceItem keyed
 * by a type string, and endTrace stamps its end time and success flag. All items share one static
 * list and the base time TRACE_MSDK_INIT set by initTraceLog. uploadToXlogger writes the list as
 * JSON to XLogger under "trace_log". isNeedUpload and setUploaded limit this to one upload, made
 * once a minute has passed since the base time.
 */
package com.cynorix.msdk.core.trace;

import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.LoggerItem;
import com.cynorix.msdk.core.xlog.XLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSDKTrace {
    private static final String TAG = "MSDKTrace";

    public static final String TT_GET_DRMID = "MSDKGetDrmID";
    public static final String TT_GET_DID = "MSDKGetDID";
    public static final String TT_UPDATE_DID = "MSDKUpdateDID";
    public static final String TT_GET_ADID = "MSDKGetADID";
    public static final String TT_GET_ASID = "MSDKGetASID";
    public static final String TT_GET_ANDROIDID = "MSDKGetAndroidID";
    public static final String TT_GET_CONFIG = "MSDKGetConfig";
    public static final String TT_GET_ACCOUNT_LOGIN = "MSDKAccountLogin";
    public static final String TT_INIT_CORE = "MSDKInitCore";
    public static final String TT_INIT_ELVA = "MSDKInitElva";
    public static final String TT_INIT_ANALYTIC = "MSDKInitAnalytics";
    public static final String TT_INIT_CRASHLY = "MSDKInitCrashlytics";
    public static final String TT_INIT_ACCOUNT = "MSDKInitAccount";
    public static final String TT_INIT_PUSH = "MSDKInitPush";
    public static final String TT_GET_FCMTOKEN = "MSDKGetFCMToken";
    public static final String TT_INIT_PAYMENT = "MSDKInitPayment";
    public static final String TT_INIT_DR = "MSDKInitDR";
    public static final String TT_INIT_XLOGGER = "MSDKInitXlogger";

    private static volatile MSDKTrace INSTANCE = null;

    /**
     * The first call also replaces the static list and clears isUploaded, discarding any items
     * stored before that.
     */
    public static synchronized MSDKTrace getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MSDKTrace();
            traceItemList = new ArrayList<>();
            isUploaded = false;
        }
        return INSTANCE;
    }

    /**
     * Stays 0 until initTraceLog runs. Items created before then use 0 as their base, so their
     * timeByZero counts seconds since the epoch.
     */
    private static long TRACE_MSDK_INIT = 0;

    private static ArrayList<TraceItem> traceItemList = new ArrayList<>();

    private static boolean isUploaded = false;

    public void initTraceLog() {
        TRACE_MSDK_INIT = System.currentTimeMillis();
        BaseUtil.MSDKLogD(TAG, "initTraceLog:" + TRACE_MSDK_INIT);
    }

    /**
     * A second start for the same type only resets that item's start time; its old end time and
     * result remain until endTrace.
     */
    public void startTrace(String traceType) {
        BaseUtil.MSDKLogD(TAG, "startTrace:" + traceType);
        TraceItem traceItem = getTraceItem(traceType);
        if (traceItem == null) {
            TraceItem traceItemNew = new TraceItem(traceType, TRACE_MSDK_INIT);
            traceItemNew.startTrace();
            addTraceItem(traceItemNew);
        } else {
            traceItem.startTrace();
        }
    }

    /**
     * An end with no matching start does nothing, because no item is found.
     */
    public void endTrace(String traceType, boolean aTraceResult) {
        BaseUtil.MSDKLogD(TAG, "endTrace:" + traceType + (aTraceResult ? " Success" : " Failed"));
        TraceItem traceItem = getTraceItem(traceType);
        if (traceItem != null) {
            traceItem.endTrace();
            traceItem.traceResult = aTraceResult;
        }
    }

    /**
     * Linear scan that returns the first item whose type equals the argument.
     */
    public synchronized TraceItem getTraceItem(String traceType) {
        if (traceItemList == null) {
            return null;
        }
        for (int i = 0; i < traceItemList.size(); i++) {
            if (traceItemList.get(i).isMyTrace(traceType)) {
                return traceItemList.get(i);
            }
        }
        return null;
    }

    public synchronized void addTraceItem(TraceItem traceItem) {
        if (traceItemList != null) {
            traceItemList.add(traceItem);
        }
    }

    /**
     * An item that fails to serialise is logged and skipped, and the rest are still sent. timeUsed
     * is in milliseconds; timeByZero is in whole seconds.
     */
    public void uploadToXlogger() {
        try {
            JSONArray arrayOfTrace = new JSONArray();
            for (int i = 0; i < traceItemList.size(); i++) {
                TraceItem traceItem = traceItemList.get(i);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("type", traceItem.traceType);
                    obj.put("result", traceItem.traceResult);
                    obj.put("timeUsed", traceItem.getTraceTimeUsed());
                    obj.put("timeByZero", traceItem.traceTimeByZero);
                    arrayOfTrace.put(obj);
                } catch (Exception innerE) {
                    BaseUtil.MSDKLogE(TAG, "uploadToXlogger error:" + innerE);
                }
            }
            String traceJson = arrayOfTrace.toString();


            HashMap<String, Object> setProperty = new HashMap<>();
            setProperty.put("trace", traceJson);
            String json = LoggerItem.MapToJson2(setProperty);
            BaseUtil.MSDKLogD(TAG, "Trace UploadToXlogger:" + json);
            XLogger.d("trace_log", json);
        } catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, "uploadToXlogger error:" + e);
        }
    }

    public void printTraceResult() {
        for (int i = 0; i < traceItemList.size(); i++) {
            BaseUtil.MSDKLogD(TAG, traceItemList.get(i).toString());
        }
    }

    public long getTraceInitTime() {
        return TRACE_MSDK_INIT;
    }

    public boolean isNeedUpload() {
        if (isUploaded) return false;
        // With the base at 0 ms, a call at 61000 ms returns true and one at 30000 ms returns
        // false. Once setUploaded has run, the result is always false.
        return ((System.currentTimeMillis() - TRACE_MSDK_INIT) > (1000L * 60L)) ? true : isUploaded;
    }

    public void setUploaded() {
        isUploaded = true;
    }
}
