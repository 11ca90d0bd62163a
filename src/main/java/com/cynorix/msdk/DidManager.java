/*
 * Asks a backend for a device id, stores it in NetworkManager and passes it to native code through
 * JNI methods. init reads the API domain from app config and calls two ShareDeviceUtils getters.
 * getDid and uploadDid then post the same device-info map to two endpoints on that domain. Each
 * request is wrapped in an MSDKTrace span and logged through XLogger. getDid skips any call that
 * comes within five seconds of the previous attempt.
 */
package com.cynorix.msdk;

import android.text.TextUtils;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.network.Callback;
import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DidManager {
    private static final String TAG = "DidManager";
    /**
     * Static and shared by all callers. It stays empty until init or getDid fills it from config.
     */
    private static String API_DOMAIN = "";
    /**
     * Holds the time of the last getDid attempt, in milliseconds. Its starting value of zero lets
     * the first call through.
     */
    private long LAST_GET_DID = 0;
    private static final String API_GET_DID = "/api/v1/getDid";
    private static final String API_UPLOAD_DID = "/api/v1/upDeviceInfo";

    public static final String MSDK_CURL_ERROR = "msdk_curl_error";

    /**
     * The holder class is loaded on the first getInstance call, and class initialization creates
     * the single instance once.
     */
    private static class DidSingletonHolder {
        private static DidManager INSTANCE = new DidManager();
    }

    private DidManager() {

    }

    public static DidManager getInstance() {
        return DidSingletonHolder.INSTANCE;
    }

    public void init() {
        // String.valueOf turns a null config value into the text "null", which the isEmpty checks
        // in getDid do not count as empty.
        API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain"));
        initParams();
    }

    private void initParams() {
        ShareDeviceUtils.getInstance().GetGoogleAdId();
        ShareDeviceUtils.getInstance().GetGoogleAsId();
    }

    /**
     * get did
     */
    public void getDid() {

        //同一个APP的请求间隔不得少于5秒
        if(System.currentTimeMillis() - LAST_GET_DID < 5000){
            // If the last attempt was at t=10000 and this call is at t=13000, the gap of 3000 is
            // under 5000, so nothing is sent.
            return;
        }

        // The timestamp is set before the request is sent, so failed and early-returning attempts
        // also start a new five-second window.
        LAST_GET_DID = System.currentTimeMillis();

        XLogger.d("get_did", "start request");

        MSDKTrace.getInstance().startTrace("MSDKGetDID");

        // With no domain, it is read again from config, but every branch returns, so the request
        // is only sent on a later call made at least five seconds later.
        if(TextUtils.isEmpty(API_DOMAIN)) {
            XLogger.d("get_did", "API domain is empty");


            try {
                API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain"));
                BaseUtil.MSDKLogD(TAG,"API_DOMAIN: "+API_DOMAIN);

                if(TextUtils.isEmpty(API_DOMAIN)){
                    return;
                }
                return;

            } catch(Exception e){
                BaseUtil.MSDKLogD(TAG,"API_DOMAIN Exception: "+e);
                return;
            }
        } 

        NetworkManager.getInstance().requestPost(generatePostParam(), API_DOMAIN, API_GET_DID,false,new Callback() {
            @Override
            public void onSuccess(int code, String msg, String data, String reqID, int time, String traceParent) {

                BaseUtil.MSDKLogD(TAG,"onSuccess: "+msg+data);
                try {

                    // A missing "did" key or malformed data throws into the catch below, which
                    // only logs.
                    String did = new JSONObject(data).getString("did");

                    //非空校验
                    if (!TextUtils.isEmpty(did)){
                        // The id is stored in NetworkManager before either native method sees it.
                        // nativeOnGetDid also runs in onFailed, so it is called after both a
                        // success with a non-empty id and a failure.
                        NetworkManager.getInstance().setDid(did);
                        nativeOnGetDidCallback(did);

                        // get did
                        nativeOnGetDid();
                    }

                    // The trace is ended as a success even when the returned id is empty.
                    MSDKTrace.getInstance().endTrace("MSDKGetDID",true);
                    XLogger.d("get_did", "success:"+did, traceParent);

                } catch(Throwable e){
                    XLogger.e("get_did", "failed:"+e, traceParent);
                }
            }

            @Override
            public void onFailed(int code, String msg, String reqID, String traceParent) {

                BaseUtil.MSDKLogD(TAG,"onFailed: "+msg);

                nativeOnGetDid();
                
                // The failure message is reported as an attribution event under MSDK_CURL_ERROR.
                MSDKManager.getInstance().trackAttributionEvent(MSDK_CURL_ERROR, msg);
                MSDKTrace.getInstance().endTrace("MSDKGetDID", false);

                XLogger.e("get_did", "failed: msg:" + msg + " reqID=" +reqID, traceParent);
            }
        });
    }

    /**
     * Unlike getDid, there is no throttle or domain check here, so this uses whatever API_DOMAIN
     * currently holds.
     */
    public void uploadDid(){
        XLogger.d("upload_did", "start request");
        MSDKTrace.getInstance().startTrace("MSDKUpdateDID");
        NetworkManager.getInstance().requestPost(generatePostParam(), API_DOMAIN, API_UPLOAD_DID, false, new Callback() {
            @Override
            public void onSuccess(int code, String msg, String data, String reqID, int time, String traceParent) {

                BaseUtil.MSDKLogD(TAG,"onSuccess: uploadDid"+data);

                try {
                    String did = new JSONObject(data).getString("did");

                    //非空校验
                    if (!TextUtils.isEmpty(did)){
                        NetworkManager.getInstance().setDid(did);
                        // Only the upload callback is invoked here; nativeOnGetDid is not.
                        nativeOnUploadDidCallback(did);
                    }

                    MSDKTrace.getInstance().endTrace("MSDKUpdateDID", true);
                    XLogger.d("upload_did", "success:" + did,  traceParent);
                } catch (Throwable e) {
                    XLogger.e("upload_did", "failed:" + e);
                    // Unlike getDid, a parse failure here also closes the trace as failed.
                    MSDKTrace.getInstance().endTrace("MSDKUpdateDID", false);
                }
            }

            @Override
            public void onFailed(int code, String msg, String reqId, String traceParent) {
                BaseUtil.MSDKLogD(TAG, "onFailed: " + msg);
                MSDKManager.getInstance().trackAttributionEvent(MSDK_CURL_ERROR, msg);
                MSDKTrace.getInstance().endTrace("MSDKUpdateDID", false);
                XLogger.e("upload_did", "failed:meg:" + msg + " reqId:" + reqId, traceParent);
            }
        });
    }

    private Map<String, Object> generatePostParam() {

        // A new map is built on each call, and each getter's value is stored as returned, because
        // HashMap accepts nulls.
        Map<String, Object> params = new HashMap<>();

        params.put("system_language",ShareDeviceUtils.getInstance().GetSystemLanguage());
        params.put("system_disk",ShareDeviceUtils.getInstance().GetSystemDisk());
        params.put("system_memory",ShareDeviceUtils.getInstance().GetSystemMemory());
        params.put("screen_height",ShareDeviceUtils.getInstance().GetScreenHeight());
        params.put("screen_width",ShareDeviceUtils.getInstance().GetScreenWidth());
        params.put("cpu_type",ShareDeviceUtils.getInstance().GetCpuType());
        params.put("cpu_cores",ShareDeviceUtils.getInstance().GetCpuCores());

        params.put("firebase_instance_id", ShareDeviceUtils.getInstance().GetFirebaseId());

        params.put("drm_id", ShareDeviceUtils.getInstance().GetDrmId());

        return params;
    }

    /**
     * Native method. Calling it before its implementation is linked throws UnsatisfiedLinkError.
     */
    private native void nativeOnGetDidCallback(
            String did
    );

    private native void nativeOnGetDid(
    );

    private native void nativeOnUploadDidCallback(
            String did
    );

}
