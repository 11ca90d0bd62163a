/*
 * Builds the pieces of okhttp requests: headers, encrypted octet-stream bodies and GET URLs. The
 * map-based generateRequestBody merges device and app fields from generateCommonParams into the
 * caller's map, optionally signs a sorted key=value string through nativeSignature, converts the
 * map to JSON with MapToJson and passes it to EncryptUtils.encrypt. The string overload encrypts
 * the given text as is. Both return a RequestBody that writes precomputed bytes, or null when
 * there is nothing to send or building fails.
 */
package com.cynorix.msdk.core.network;

import android.text.TextUtils;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.util.BaseUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import org.json.JSONObject;

public class HttpUtils {

    private static final String TAG = "HttpUtils";

    /**
     * 添加请求头
     * @param builder Builder
     * @param headers Map
     */
    public static okhttp3.Request.Builder appendHeaders(okhttp3.Request.Builder builder, Map<String, String> headers) {
        // A null or empty header map returns the builder unchanged.
        if (headers == null || headers.isEmpty()) {
            return builder;
        }
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            // Null values are skipped; addHeader appends, so headers already on the builder are
            // kept.
            if (value != null) {
                builder.addHeader(key, value);
            }
        }
        return builder;
    }

    /**
     * 请求数据
     * @param map 项
     * @param ignoreKeys 不参与签名的键
     * @param sign 是否对数据签名
     * @param urlencode 是否需要urlencode
     * @return RequestBody
     */
    public static RequestBody generateRequestBody(Map<String, Object> map, List<String> ignoreKeys, boolean sign, boolean urlencode, String key, String public_key) {
        // Any Throwable while building, including one from the native signature, is printed and
        // turns into a null return.
        try {
            // 公共数据
            Map<String, Object> commonParamsMap = generateCommonParams();
            // 加密数据
            Map<String, Object> encryptedParamsMap = new HashMap<>();
            // A null or empty map skips all of the work and returns null, even though common
            // fields exist.
            if (map != null && !map.isEmpty()) {
                // 公共数据
                if (commonParamsMap != null && !commonParamsMap.isEmpty()) {
                    // putAll mutates the caller's map and overwrites any caller key with the same
                    // name as a common field.
                    map.putAll(commonParamsMap);
                }
                // urlencode
                for (String name: map.keySet())
                    if (urlencode && map.get(name) instanceof String) {
                        // Only String values are URL-encoded. encryptedParamsMap feeds only the
                        // signature string, while the JSON body is built from map with unencoded
                        // values.
                        encryptedParamsMap.put(name, URLEncoder.encode(String.valueOf(map.get(name)), "UTF-8"));
                    } else {
                        encryptedParamsMap.put(name, map.get(name));
                    }
                String jsonData;
                byte[] data;
                if (sign) {
                    StringBuilder stringToSign = new StringBuilder();
                    // 按键名排序后拼接待签名字符串
                    Map<String, String> sortResultMap = new TreeMap<>();
                    for (String name: encryptedParamsMap.keySet()) {
                        // Ignored keys are left out of the signed string but still go into the
                        // JSON body.
                        if (ignoreKeys != null && ignoreKeys.size() > 0 && ignoreKeys.contains(name)) {
                            continue;
                        }
                        sortResultMap.put(name, String.valueOf(encryptedParamsMap.get(name)));
                    }
                    // TreeMap orders keys in natural String order, e.g. {b=2, a="x y"} with
                    // urlencode gives a=x+y&b=2&, and the trailing & is trimmed on the next step.
                    for (String name: sortResultMap.keySet()) {
                        stringToSign.append(name).append("=").append(sortResultMap.get(name)).append("&");
                    }
                    // If every key is ignored, the builder is empty, deleteCharAt(-1) throws, and
                    // the outer catch returns null.
                    stringToSign.deleteCharAt(stringToSign.length() - 1);
                    String sign_value = nativeSignature(public_key, stringToSign.toString());
                    // signature is added after signing, so it appears in the JSON but not in the
                    // signed string.
                    map.put("signature", sign_value);
                    jsonData = MapToJson(map);
                    // 采用XXTEA算法进行数据加密
                    data = EncryptUtils.encrypt(jsonData, key);
                } else {
                    jsonData = MapToJson(map);
                    data = EncryptUtils.encrypt(jsonData, key);
                }

                BaseUtil.MSDKLogD(TAG, "generateRequestBody: " + jsonData);
                final byte[] finalData = data;

                // The bytes are computed once here; each writeTo writes the same array, then
                // flushes and closes the sink.
                return new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("application/octet-stream");
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        try {
                            sink.write(finalData);
                            sink.flush();
                            sink.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Rethrown after printing so that okhttp sees the write failure.
                            throw e;
                        }
                    }
                };
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts data directly, with no common fields or signature; null or empty data, or a
     * Throwable during encryption, gives null.
     */
    public static RequestBody generateRequestBody(String data, String key) {

        try {
            if (!TextUtils.isEmpty(data)) {
                byte[] finalData = EncryptUtils.encrypt(data, key);
                BaseUtil.MSDKLogD(TAG, "generateRequestBody: " + data);
                return new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("application/octet-stream");
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        try {
                            sink.write(finalData);
                            sink.flush();
                            sink.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                };
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * 生成GET请求URL
     * @return RequestUrl
     */
    public static String generateRequestUrl(Map<String, Object> params, String host, String subUrl) {
        StringBuilder stringBuilder = new StringBuilder();
        // Returns an empty string when host or subUrl is empty, and also when params is null,
        // because nothing gets appended then.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(subUrl)) {
            return stringBuilder.toString();
        }
        if (params != null) {
            stringBuilder.append(host).append(subUrl).append("?");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values are appended without encoding and each pair ends in &, e.g. host h,
                // subUrl /p and params {a=1} give h/p?a=1&.
                stringBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 从Map生成Json
     * @param map Map
     * @return JSON
     */
    private static String MapToJson(Map<String, Object> map) {

        String jsonString = "";
        try {
            if (null != map && !map.isEmpty()) {

                // org.json removes a key when it is put with a null value, so null-valued entries
                // are missing from the output.
                JSONObject jsonObject = new JSONObject();
                for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
                    try {
                        // A failing entry is logged and skipped, and the remaining entries are
                        // still written.
                        String key = String.valueOf(iter.next());
                        jsonObject.put(key, map.get(key));

                    } catch (Throwable throwable) {
                        BaseUtil.MSDKLogE("JsonUtil", "MapToJson, JSONString  Throwable: " + throwable.toString());
                    }
                }
                jsonString = jsonObject.toString();

            }
        } catch (Throwable e) {

            // 捕获 Throwable 否则其他异常/错误如OutOfMemoryError时应用会崩溃
            BaseUtil.MSDKLogE("JsonUtil", "MapToJson, Throwable: " + e.toString());
            // Any other failure yields an empty string, which the map-based generateRequestBody
            // still compresses and encrypts.
            jsonString = "";
        }

        if (null != jsonString) {
            return jsonString;
        } else {
            return "";
        }

    }

    /**
     * 生成数据参数
     * @return 通用数据项
     */
    private static Map<String, Object> generateCommonParams() {
        Map<String, Object> map = new HashMap<>();
        // Fields are added one at a time. If a getter throws, the map keeps only the fields added
        // before it, and the request is still built with that partial set.
        try {
            // 设备号
            map.put("android_id", ShareDeviceUtils.getInstance().GetAndroidId());
            // 应用ID
            map.put("app_id", AppConfigManager.getAppConfig("app_id"));
            // 应用名字
            map.put("app_name", AppConfigManager.getAppConfig("app_name"));
            // 应用版本号
            map.put("app_version", ShareDeviceUtils.getInstance().GetAppVersion());
            // 品牌
            map.put("brand", ShareDeviceUtils.getInstance().GetBrand());
            // 设备序列号
            map.put("build_serial", ShareDeviceUtils.getInstance().GetSerial());
            // 运营商
            map.put("carrier", ShareDeviceUtils.getInstance().GetCarrier());
            // 设备ID
            map.put("did", NetworkManager.getInstance().getDid());
            // 获取DrmId
            map.put("drm_id", ShareDeviceUtils.getInstance().GetDrmId());
            // 代理状态
            map.put("proxy_type", ShareDeviceUtils.getInstance().GetProxyStatus());
            // 获取GoogleAdid缓存
            map.put("gps_adid", ShareDeviceUtils.getInstance().GetGoogleAdidCache());
            // 获取GoogleAsid缓存
            map.put("gps_asid", ShareDeviceUtils.getInstance().GetGoogleAsidCache());
            // ios独有
            map.put("idfa", "");
            // ios独有
            map.put("idfv", "");
            // 获取IMEI
            map.put("imei", ShareDeviceUtils.getInstance().GetIMEI());
            // 获取仿真器标志
            map.put("is_emulator", ShareDeviceUtils.getInstance().GetEmulatorType());
            // 获取MAC
            map.put("mac", ShareDeviceUtils.getInstance().GetMac());
            // 获取硬件制造商
            map.put("manufacturer", ShareDeviceUtils.getInstance().GetManufacture());
            // 获取设备型号
            map.put("model", ShareDeviceUtils.getInstance().GetDeviceModel());
            // 获取当前网络类型
            map.put("network_type", ShareDeviceUtils.getInstance().GetNetworkType());
            // 获取Oaid
            map.put("oaid", ShareDeviceUtils.getInstance().GetOaid());
            // 获取Os
            map.put("os", ShareDeviceUtils.getInstance().GetOs());
            // 获取Os版本
            map.put("os_version", ShareDeviceUtils.getInstance().GetOsVersion());
            // 包名
            map.put("package_name", AppConfigManager.getAppConfig("package_name"));
            // 国家ID
            map.put("region_id", AppConfigManager.getAppConfig("region_id"));
            // sdk版本号
            map.put("sdk_version", "1.1.7.2");
            // 商店ID
            map.put("store_id", AppConfigManager.getAppConfig("store_id"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Native signer that takes the public key and the sorted key=value string; generateRequestBody
     * stores its result under signature.
     */
    private native static String nativeSignature(String publicKey, String message);

}
