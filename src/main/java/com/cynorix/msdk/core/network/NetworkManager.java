/*
 * Holds process-wide request settings (app name, encryption and signature keys, device id) in one
 * lazily created instance and turns each call into a chained HttpClientUtils request that carries
 * them. Callers set these values through init or the setters before requesting, and each request
 * reads the fields when it is made, so a later change affects only later requests. Every request
 * gets the app-name and os headers plus a fresh traceparent header. A separate list of IP/host
 * pairs is filled from the app config by initIPDomain and read by getIPHostForDomain, which
 * returns null until that list has entries.
 */
package com.cynorix.msdk.core.network;

import android.text.TextUtils;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.util.BaseUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkManager {

    private final static String TAG = "NetworkManager";
    private String did;
    private String encryptKey;
    private String appName;
    private String signatureKey;
    /**
     * Null until initIPDomain runs, and rebuilt from scratch on each call of it.
     */
    private ArrayList<IPHost> ipHosts;
    private static final String OS_ANDROID = "Android";
    private static final String APP_NAME = "App-Name";
    private static final String APP_OS = "os";
    public static final String OS_TRACE_PARENT = "traceparent";

    private NetworkManager() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that creation happen once even with several threads.
     */
    private static class SingletonHolder {
        private static NetworkManager INSTANCE = new NetworkManager();
    }

    public static NetworkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Null or empty arguments become "", and the signature key is reset to "" even if one was set
     * before, so use the three-argument form or call setSignatureKey afterwards to keep a
     * signature key.
     */
    public void init(String appName, String key) {
        this.appName = TextUtils.isEmpty(appName) ? "" : appName;
        this.encryptKey = TextUtils.isEmpty(key) ? "" : key;
        this.signatureKey = "";
    }

    public void init(String appName, String key, String signatureKey) {
        this.appName = TextUtils.isEmpty(appName) ? "" : appName;
        this.encryptKey = TextUtils.isEmpty(key) ? "" : key;
        this.signatureKey = TextUtils.isEmpty(signatureKey) ? "" : signatureKey;
    }

    public void setDid(String did) {
        if (!TextUtils.isEmpty(did)) {
            this.did = did;
        }
    }

    public String getDid() {
        return did;
    }

    /**
     * Unlike init, a null or empty value leaves the current value unchanged instead of clearing
     * it; setAppName and setSignatureKey follow the same rule.
     */
    public void setEncryptKey(String encryptKey) {
        if (TextUtils.isEmpty(encryptKey)) {
            return;
        }
        this.encryptKey = encryptKey;
    }

    private String getEncryptKey() {
        return encryptKey;
    }

    public void setAppName(String appName) {
        if (TextUtils.isEmpty(appName)) {
            return;
        }
        this.appName = appName;
    }

    private String getAppName() {
        return appName;
    }

    public void setSignatureKey(String signatureKey) {
        if (TextUtils.isEmpty(signatureKey)) {
            return;
        }
        this.signatureKey = signatureKey;
    }

    private String getSignatureKey() {
        return signatureKey;
    }

    /**
     * The caller chooses whether to sign; the current app name and both keys are always handed to
     * the builder, which decides how they are applied.
     */
    public void requestPost(Map<String, Object> params, String host, String path, boolean needSign, Callback callback) {
        HttpClientUtils.getInstance().doPost(host).setRequestPath(path)
                .setParams(params)
                .setHeaders(NetworkManager.APP_NAME, getAppName())
                .setHeaders(NetworkManager.APP_OS, NetworkManager.OS_ANDROID)
                .setHeaders(NetworkManager.OS_TRACE_PARENT, generateTraceParent())
                .needSign(needSign)
                .setSignatureKey(getSignatureKey())
                .setEncryptKey(getEncryptKey())
                .execute(callback);
    }

    /**
     * Always asks for signing; unSignParams goes to the builder through setUnSignParams and
     * needEncode is passed through as given.
     */
    public void requestPost(Map<String, Object> params, String host, String path, List<String> unSignParams, boolean needEncode, Callback callback) {
        HttpClientUtils.getInstance().doPost(host).setRequestPath(path)
                .setParams(params)
                .setHeaders(NetworkManager.APP_NAME, getAppName())
                .setHeaders(NetworkManager.APP_OS, NetworkManager.OS_ANDROID)
                .setHeaders(NetworkManager.OS_TRACE_PARENT, generateTraceParent())
                .needSign(true)
                .setSignatureKey(signatureKey)
                .setUnSignParams(unSignParams)
                .setEncryptKey(getEncryptKey())
                .setNeedEncode(needEncode)
                .execute(callback);
    }

    /**
     * GET requests carry no keys and no signing flag, only the three common headers.
     */
    public void requestGet(Map<String, Object> params, String host, String path, Callback callback) {
        HttpClientUtils.getInstance().doGet(host)
                .setRequestPath(path)
                .setParams(params)
                .setHeaders(NetworkManager.APP_NAME, getAppName())
                .setHeaders(NetworkManager.APP_OS, NetworkManager.OS_ANDROID)
                .setHeaders(NetworkManager.OS_TRACE_PARENT, generateTraceParent())
                .execute(callback);
    }

    /**
     * Sends a prebuilt data string instead of a parameter map, with the encryption key but no
     * signature settings.
     */
    public void requestDataReport(String data, String host, String path, Callback callback) {
        HttpClientUtils.getInstance().doDataReport(host)
                .setRequestPath(path)
                .setRequestData(data)
                .setHeaders(NetworkManager.APP_NAME, getAppName())
                .setHeaders(NetworkManager.APP_OS, NetworkManager.OS_ANDROID)
                .setHeaders(NetworkManager.OS_TRACE_PARENT, generateTraceParent())
                .setEncryptKey(getEncryptKey())
                .execute(callback);
    }

    public void initIPDomain() {
        try {
            // The list is replaced before parsing, so a missing or malformed config leaves an
            // empty list rather than the previous entries.
            ipHosts = new ArrayList<IPHost>();
            Object ips = AppConfigManager.getAppConfig("ips");
            if (ips != null && ips instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) ips).length(); i++) {
                    Object ipConfig = ((JSONArray) ips).get(i);
                    if (ipConfig == null)
                        continue;
                    // Entries that are not JSON objects are skipped; an object without "ip" or
                    // "host" makes getString throw, which ends the loop through the catch and
                    // keeps only the pairs added before it.
                    if (ipConfig instanceof JSONObject) {
                        String ip = ((JSONObject) ipConfig).getString("ip");
                        String host = ((JSONObject) ipConfig).getString("host");
                        ipHosts.add(new IPHost(ip, host));
                    }
                }
            }
            BaseUtil.MSDKLogD(TAG, "IPHost:" + ipHosts.size());
        } catch (Exception e) {
            BaseUtil.MSDKLogD("initIPDomain", "e:" + e.toString());
        }
    }

    public IPHost getIPHostForDomain() {
        try {
            if (ipHosts == null || ipHosts.size() <= 0) {
                return null;
            }
            int size = ipHosts.size();
            // Picks by the clock rather than a random generator: with 3 hosts and a time of 1000
            // ms the index is 1000 % 3 = 1.
            int randomIndex = (int) (System.currentTimeMillis() % size);
            return ipHosts.get(randomIndex);
        } catch (Exception e) {
        }
        return null;
    }

    public IPHost getIPHostForReport() {
        return AppConfigManager.getIPHostForReport();
    }

    /**
     * Builds a W3C Trace Context value: version 00, a 16-byte trace id as 32 hex digits, an 8-byte
     * parent id as 16 hex digits and flags 01 (sampled), 55 characters in all; a new SecureRandom
     * is created on every call.
     */
    public static String generateTraceParent() {
        SecureRandom random = new SecureRandom();
        byte[] traceId = new byte[16];
        random.nextBytes(traceId);
        String traceIdHex = bytesToHexString(traceId);

        byte[] parentId = new byte[8];
        random.nextBytes(parentId);
        String parentIdHex = bytesToHexString(parentId);

        String traceParent = "00-" + traceIdHex + "-" + parentIdHex + "-01";
        BaseUtil.MSDKLogD(TAG, "TraceParent:" + traceParent);

        return traceParent;
    }

    /**
     * Gives two lowercase hex digits per byte, with negative bytes shown unsigned. For example,
     * {0x0A, (byte) 0xFF} gives "0aff", and an empty array gives "".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
