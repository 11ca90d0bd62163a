/*
 * Abstract base for asynchronous HTTP calls made with OkHttp, plus process-wide statistics on how
 * those calls ended. Callers set host, path, params, headers, flags and timeout through chained
 * setters, then call execute, which asks the subclass hooks for a GET URL or a POST body and the
 * okhttp3.Request. Each call runs on a client built just for it, with a RetryInterceptor that may
 * send a failed https call a second time and a CustomEventListener that times each phase. The
 * response is read as a JSON envelope and handed to the Callback. Every final response passes
 * through recordResponse, which bumps static counters; getCountOfNetwork serializes them and
 * cleanCountOfNetwork resets them.
 */
package com.cynorix.msdk.core.network;

import android.text.TextUtils;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.LoggerItem;
import com.cynorix.msdk.core.xlog.XLogger;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 请求基类
 */
public abstract class Request implements Serializable {
    private static final long serialVersionUID = -660999296633044872L;
    /**
     * Base client made once in the constructor; execute uses newBuilder on it to get a separately
     * configured client for every call.
     */
    private OkHttpClient mOkHttpClient;
    protected String mHost;
    protected String mPath;
    /**
     * Holds values of mixed boxed types from the setParams overloads; package-private so other
     * code in this package can read the map directly.
     */
    Map<String, Object> mParams = new HashMap<>();
    Map<String, String> mHeaders = new HashMap<>();
    private String requestData;
    /**
     * 标记是否签名
     */
    private boolean needSign = false;

    /**
     * 签名设置设计成链式设置
     */
    public Request needSign(boolean needSign) {
        this.needSign = needSign;
        return this;
    }

    public boolean getNeedSign() {
        return this.needSign;
    }

    /**
     * 标记请求方法
     */
    private RequestType requestType;
    /**
     * 标记是否加密
     */
    private boolean needEncode = false;

    private transient boolean canCallStart = true;

    /**
     * 不参与签名的参数名
     */
    private List<String> unSignParams = new ArrayList<>();

    private String encryptKey;
    private String signatureKey;

    /**
     * 标记单个接口设置超时
     */
    private transient long customTimeout;

    transient Object mTag;

    /**
     * raw request body
     */
    transient RequestBody requestBody;

    /**
     * A null or empty host returns early, leaving both mHost and mOkHttpClient null; execute
     * dereferences the client, so it needs a request built with a non-empty host.
     */
    protected Request(String host) {
        if (TextUtils.isEmpty(host)) return;
        mHost = host;
        mOkHttpClient = new OkHttpClient();
    }

    public void setRequestType(RequestType type) { this.requestType = type; }
    private RequestType getRequestType() { return requestType; }

    /**
     * 设置不参与签名(或加密)的参数，采用链式调用设置
     */
    public Request setUnSignParams(String... args) {
        // The varargs form replaces the whole list with a new copy, while the List overload below
        // appends to it; a null or empty argument leaves the current list unchanged in both.
        if (args != null && args.length > 0)
            this.unSignParams = new ArrayList<>(Arrays.asList(args));
        return this;
    }
    public Request setUnSignParams(List<String> list) {
        if (list != null && list.size() > 0)
            this.unSignParams.addAll(list);
        return this;
    }
    public List<String> getUnSignParams() { return this.unSignParams; }

    /**
     * 设置请求路径，为空时置为空串
     * @param requestPath
     * @return
     */
    public Request setRequestPath(String requestPath) {
        if (TextUtils.isEmpty(requestPath)) {
            mPath = "";
            return this;
        }
        this.mPath = requestPath;
        return this;
    }
    /**
     * 设置单个接口超时(单位秒)
     * @param timeout
     * @return
     */
    public Request setTimeout(long timeout) {
        // Zero or a negative value means no override, so execute falls back to
        // HttpConstants.DEFAULT_TIMEOUT. Example: setTimeout(5) gives 5 seconds each for connect,
        // read and write.
        this.customTimeout = timeout;
        return this;
    }

    public Request setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public Request tag(Object tag) {
        mTag = tag;
        return this;
    }

    public Request setHeaders(String key, String value) {
        // Headers live in a HashMap, so putting the same key again overwrites the earlier value.
        mHeaders.put(key, value);
        return this;
    }
    public Request setHeaders(Map<String, String> headers) {
        if (headers != null && headers.size() > 0) {
            // Merges into the current headers; keys that collide take the new values, and a null
            // or empty map changes nothing.
            mHeaders.putAll(headers);
        }
        return this;
    }
    public Request removeAllHeaders() {
        mHeaders.clear();
        return this;
    }

    /**
     * Each typed overload stores the boxed value under key and replaces any earlier value for that
     * key; a null value is kept as a null entry.
     */
    public Request setParams(String key, String value) {
        mParams.put(key, value);
        return this;
    }
    public Request setParams(String key, Integer value) {
        mParams.put(key, value);
        return this;
    }
    public Request setParams(String key, Double value) {
        mParams.put(key, value);
        return this;
    }
    public Request setParams(String key, Float value) {
        mParams.put(key, value);
        return this;
    }
    public Request setParams(String key, Long value) {
        mParams.put(key, value);
        return this;
    }
    public Request setParams(String key, Boolean value) {
        mParams.put(key, value);
        return this;
    }

    public Request setParams(Map<String, Object> params) {
        // Merges into the current params without clearing them; colliding keys take the new
        // values.
        if (params != null && params.size() > 0) {
            mParams.putAll(params);
        }
        return this;
    }
    public Request removeParams(String key) {
        mParams.remove(key);
        return this;
    }
    public Request setNeedEncode(boolean needEncode) {
        this.needEncode = needEncode;
        return this;
    }
    public boolean getNeedEncode() {
        return this.needEncode;
    }
    public Request setEncryptKey(String key) {
        this.encryptKey = key;
        return this;
    }
    public String getEncryptKey() {
        return this.encryptKey;
    }
    public Request setSignatureKey(String key) {
        this.signatureKey = key;
        return this;
    }
    public String getSignatureKey() {
        return this.signatureKey;
    }
    public String getRequestData() {
        return requestData;
    }
    public Request setRequestData(String requestData) {
        this.requestData = requestData;
        return this;
    }

    public Request removeAllParams() {
        mParams.clear();
        return this;
    }

    /**
     * Completes asynchronously: enqueue returns at once and the callback methods run later on
     * OkHttp's dispatcher thread, not on the caller's.
     */
    public void execute(final Callback callback) {
        // Only POST uses generateRequestBody with generateRequest(RequestBody); GET and an unset
        // (null) requestType both go through generateGetUrl and generateRequest(String).
        okhttp3.Request request = requestType == RequestType.POST ? generateRequest(generateRequestBody()) : generateRequest(generateGetUrl());
        long connectTimeout = customTimeout > 0 ? customTimeout : HttpConstants.DEFAULT_TIMEOUT;
        long readTimeout = customTimeout > 0 ? customTimeout : HttpConstants.DEFAULT_TIMEOUT;
        long writeTimeout = customTimeout > 0 ? customTimeout : HttpConstants.DEFAULT_TIMEOUT;
        // A pool holding zero idle connections makes every idle connection eligible for eviction
        // at once, so the 60-second idle timeout has almost no effect.
        int maxIdleConnections = 0;
        long idleTimeout = 60;
        // The client is built anew per call, so the custom timeouts and the CustomEventListener
        // instance, whose timing fields are per-call state, belong to this request alone; only
        // HTTP/1.1 is offered.
        mOkHttpClient.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(maxIdleConnections, idleTimeout, TimeUnit.SECONDS))
                .addInterceptor(new RetryInterceptor())
                .eventListener(new CustomEventListener())
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .build()
                .newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // Transport failures with no HTTP response report HTTP_INTERNAL_ERROR with
                        // -1 as the code inside the error JSON and an empty request id; traceId is
                        // the traceparent header, or null when the request has none.
                        String url = call.request().url().toString();
                        String traceId = call.request().header("traceparent");
                        callback.onFailed(HttpConstants.HTTP_INTERNAL_ERROR, generateErrorString(url,-1,e.toString()), "", traceId);
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        String responseData = "";
                        try {
                            int server_code = response.code();
                            // Any status other than exactly 200, other 2xx codes included, counts
                            // as a failure; the response is closed first because its body is never
                            // read on this path.
                            if (server_code != 200) {
                                response.close();
                                String url = call.request().url().toString();
                                String traceId = call.request().header("traceparent");
                                callback.onFailed(server_code, generateErrorString(url,server_code,response.message()), "", traceId);
                                return;
                            }
                            // The body must be a JSON object with integer code and string msg;
                            // req_id is optional and stays empty when absent.
                            responseData = response.body().string();
                            final JSONObject jsonObject = new JSONObject(responseData);
                            final int code = jsonObject.getInt("code");
                            final String msg = jsonObject.getString("msg");
                            String requestId = "";
                            if (jsonObject.has("req_id")) {
                                requestId = jsonObject.getString("req_id");
                            }
                            // A non-zero business code fails the call even on HTTP 200, and that
                            // business code is passed on as the callback code.
                            if (code != 0) {
                                String url = call.request().url().toString();
                                String traceId = call.request().header("traceparent");
                                callback.onFailed(code, generateErrorString(url,code,msg), requestId, traceId);
                            } else {
                                // data is turned into a string whatever its JSON type, and time is
                                // required on success; a missing data or time throws JSONException
                                // and ends in the catch below.
                                final String data = String.valueOf(jsonObject.get("data"));
                                final int time = jsonObject.getInt("time");
                                String traceId = call.request().header("traceparent");
                                callback.onSuccess(code, msg, data, requestId, time, traceId);
                            }
                        } catch(Throwable e) {
                            // Non-JSON bodies, missing fields and exceptions thrown by the
                            // callback calls above all end here, reported as HTTP_INTERNAL_ERROR
                            // with -2 in the error JSON and the raw responseData appended.
                            String url = call.request().url().toString();
                            String traceId = call.request().header("traceparent");
                            callback.onFailed(HttpConstants.HTTP_INTERNAL_ERROR, generateErrorString(url,-2,e.getMessage() + " responseData:" + responseData), "", traceId);
                        }
                    }
                });
    }

    /**
     * Process-wide counters bumped by recordResponse: total rises once per recorded response, and
     * exactly one of the six success or fail buckets rises with it.
     */
    public static int count_network_total = 0;
    public static int count_network_normal_success = 0;
    public static int count_network_ip_success = 0;
    public static int count_network_http_success = 0;
    public static int count_network_normal_fail = 0;
    public static int count_network_ip_fail = 0;
    public static int count_network_http_fail = 0;

    /**
     * After this, isNeedUploadCount returns false until recordResponse counts another response.
     */
    public static void cleanCountOfNetwork() {
        count_network_total = 0;
        count_network_normal_success = 0;
        count_network_ip_success = 0;
        count_network_http_success = 0;
        count_network_normal_fail = 0;
        count_network_ip_fail = 0;
        count_network_http_fail = 0;
    }
    public static boolean isNeedUploadCount() {
        // Only the total is checked, so any recorded response, success or failure, makes this
        // true.
        if(Request.count_network_total != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Puts all seven counters into one JSON object; if building it throws, the empty string is
     * returned.
     */
    public static String getCountOfNetwork() {
        JSONObject jsonObject = new JSONObject();
        String countOfNetwork = "";
        try {
            jsonObject.put("network_total", Request.count_network_total);
            jsonObject.put("network_normalSucc", Request.count_network_normal_success);
            jsonObject.put("network_ipSucc", Request.count_network_ip_success);
            jsonObject.put("network_httpSucc", Request.count_network_http_success);
            jsonObject.put("network_normalFail", Request.count_network_normal_fail);
            jsonObject.put("network_ipFail", Request.count_network_ip_fail);
            jsonObject.put("network_httpFail", Request.count_network_http_fail);
            countOfNetwork = jsonObject.toString();
        }catch (Exception e) {
        }
        return countOfNetwork;
    }

    /**
     * Sends each request once; a non-2xx response or an exception may trigger one more attempt for
     * https URLs only, and the response finally returned is counted by recordResponse.
     */
    private static class RetryInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            okhttp3.Request request = chain.request();
            Response response = null;
            try {
                response = chain.proceed(request);
                // isSuccessful means a 2xx status; for https the failed response is closed and the
                // same URL is sent once more, while for plain http the first response is kept.
                if (!response.isSuccessful()) {
                    if (request.isHttps()) {
                        //原https请求url
                            response.close();
                            okhttp3.Request.Builder newBuilder = request.newBuilder();
                            String oldUrl = request.url().url().toString();
                            String newUrl = oldUrl;
                            BaseUtil.MSDKLogD("RetryInterceptor","RetryInterceptor:oldUrl=" + oldUrl + " newUrl=" + newUrl);
                            okhttp3.Request newRequest = newBuilder.url(newUrl).build();
                            response = chain.proceed(newRequest);
                    }
                    recordResponse(response);
                    return response;
                }
            } catch (Exception e) {//如果请求异常,仍用https再次访问
                BaseUtil.MSDKLogD("RetryInterceptor", "intercept catch exception: " + e.toString());
                // Only https requests get a second attempt after an exception; for any other
                // scheme the exception is rethrown below unchanged.
                if (request.isHttps()) {
                    //原https请求url
                    okhttp3.Request.Builder newBuilder = request.newBuilder();
                    String oldUrl = request.url().url().toString();
                    String newUrl = "";
                    if(isTryForDomain(oldUrl)) {
                        IPHost ipHost = NetworkManager.getInstance().getIPHostForDomain();
                        if(ipHost != null) {
                            String domain = (String) AppConfigManager.getAppConfig("domain");
                            newUrl = oldUrl.replace(domain, "https://" + ipHost.ip);
                            BaseUtil.MSDKLogD("RetryInterceptor", "RetryInterceptor:oldUrl=" + oldUrl + " newUrl=" + newUrl);
                            okhttp3.Request newRequest = newBuilder.url(newUrl).addHeader("Host", ipHost.host).build();
                            response = chain.proceed(newRequest);
                        }
                    } else if(isTryForReport(oldUrl)) {
                        IPHost ipHost = NetworkManager.getInstance().getIPHostForReport();
                        if(ipHost != null) {
                            String sendUrl = DataReportManager.getInstance().getSendUrl();
                            String domain = sendUrl.replace("https://","");
                            String path = domain.substring(domain.indexOf("/"));

                            newUrl = "https://" + ipHost.ip + path;
                            BaseUtil.MSDKLogD("RetryInterceptor", "RetryInterceptor:oldUrl=" + oldUrl + " newUrl=" + newUrl);
                            okhttp3.Request newRequest = newBuilder.url(newUrl).addHeader("Host", ipHost.host).build();
                            response = chain.proceed(newRequest);
                        }
                    } else {
                        // Any other https URL is resent once to the same address, without a Host
                        // override.
                        newUrl = oldUrl;
                        BaseUtil.MSDKLogD("RetryInterceptor", "RetryInterceptor:oldUrl=" + oldUrl + " newUrl=" + newUrl);
                        okhttp3.Request newRequest = newBuilder.url(newUrl).build();
                        response = chain.proceed(newRequest);
                    }

                    recordResponse(response);
                    return response;
                }
                // The exception goes back to OkHttp, which reports it through onFailure in
                // execute.
                throw e;
            }
            // Reached only when the first attempt returned a 2xx response, since every other path
            // above returns or throws.
            recordResponse(response);
            return response;
        }
    }

    /**
     * Synchronized on the class, so concurrent calls from different dispatcher threads do not lose
     * increments made here.
     */
    private static synchronized void recordResponse(Response response) {
        if(response ==  null){
            return;
        }
        try {
            String url = response.request().url().toString();
            boolean isHttps = response.request().isHttps();
            boolean isSuccessful = response.isSuccessful();
            // True when a dotted group of four numbers appears anywhere in the URL, including its
            // path or query.
            boolean isIPDomain = isContainIPDomain(response.request().url().toString());
            BaseUtil.MSDKLogD("RetryInterceptor", "url:" + url + " isHttps:" + isHttps + " isSuccessful:" + isSuccessful + " isIPDomain:" + isIPDomain);
            Request.count_network_total++;

            if (isSuccessful) {
                if (isHttps && !isIPDomain) {
                    Request.count_network_normal_success++;
                } else if (isIPDomain) {
                    Request.count_network_ip_success++;
                } else if (!isHttps) {
                    Request.count_network_http_success++;
                }
            } else {
                if (isHttps && !isIPDomain) {
                    Request.count_network_normal_fail++;
                } else if (isIPDomain) {
                    Request.count_network_ip_fail++;
                } else if (!isHttps) {
                    Request.count_network_http_fail++;
                }
            }
        } catch (Exception e) {
            BaseUtil.MSDKLogE("RetryInterceptor","recordResponse:" + e);
        }

    }

    /**
     * Saves a timestamp at each phase start and a duration at the matching end, then at callEnd
     * logs every duration and sends them to XLogger under the network_request_analysis tag. Phases
     * that never occur keep a cost of 0. If the interceptor resends within the same call, the
     * later attempt's phase costs overwrite the earlier ones.
     */
    private static class CustomEventListener extends EventListener {
        /**
         * Each start callback overwrites its timestamp before the matching end reads it, so these
         * initial values matter only when an end fires without its start.
         */
        private long TS_TOTAL = System.currentTimeMillis();
        private long TS_DNS = System.currentTimeMillis();
        private long TS_SECURITY_CONNECT = System.currentTimeMillis();
        private long TS_CONNECT = System.currentTimeMillis();
        private long TS_REQUEST_BODY = System.currentTimeMillis();
        private long TS_RESPONSE_HEAD = System.currentTimeMillis();
        private long TS_RESPONSE_BODY = System.currentTimeMillis();

        private long costDNS = 0;
        private long costSecurityConnect = 0;
        private long costConnect = 0;
        private long costRequestBody = 0;
        private long costResponseHead = 0;
        private long costResponseBody = 0;
        private long costTotal = 0;
        private String requestUrl = "";

        @Override
        public void callStart(Call call) {
            super.callStart(call);
            TS_TOTAL = System.currentTimeMillis();
            requestUrl = call.request().url().toString();
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            super.dnsStart(call, domainName);
            TS_DNS = System.currentTimeMillis();
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            super.dnsEnd(call, domainName, inetAddressList);
            costDNS = System.currentTimeMillis() - TS_DNS;
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            super.connectStart(call, inetSocketAddress, proxy);
            TS_CONNECT = System.currentTimeMillis();
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
            super.connectEnd(call, inetSocketAddress, proxy, protocol);
            // The TLS handshake happens between connectStart and connectEnd, so costConnect
            // includes costSecurityConnect, as the summary log states.
            costConnect = System.currentTimeMillis() - TS_CONNECT;
        }

        @Override
        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
            // A failed connect attempt records nothing, so costConnect keeps its value from any
            // earlier attempt or stays 0.
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }

        @Override
        public void secureConnectStart(Call call) {
            super.secureConnectStart(call);
            TS_SECURITY_CONNECT = System.currentTimeMillis();
        }

        @Override
        public void secureConnectEnd(Call call, Handshake handshake) {
            super.secureConnectEnd(call, handshake);
            costSecurityConnect = System.currentTimeMillis() - TS_SECURITY_CONNECT;
        }

        @Override
        public void requestBodyStart(Call call) {
            super.requestBodyStart(call);
            TS_REQUEST_BODY = System.currentTimeMillis();
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            super.requestBodyEnd(call, byteCount);
            costRequestBody = System.currentTimeMillis() - TS_REQUEST_BODY;
        }

        @Override
        public void responseHeadersStart(Call call) {
            super.responseHeadersStart(call);
            TS_RESPONSE_HEAD = System.currentTimeMillis();
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            super.responseHeadersEnd(call, response);
            costResponseHead = System.currentTimeMillis() - TS_RESPONSE_HEAD;
        }

        @Override
        public void responseBodyStart(Call call) {
            super.responseBodyStart(call);
            TS_RESPONSE_BODY= System.currentTimeMillis();
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            super.responseBodyEnd(call, byteCount);
            costResponseBody = System.currentTimeMillis() - TS_RESPONSE_BODY;
        }

        @Override
        public void callEnd(Call call) {
            super.callEnd(call);
            // Measured from callStart, so it covers every attempt the interceptor made within this
            // call.
            costTotal = System.currentTimeMillis() - TS_TOTAL;
            BaseUtil.MSDKLogD("OkHttpEventListener","callEnd ");
            BaseUtil.MSDKLogD("OkHttpEventListener","summary:\n"
                    + "costDNS:"+costDNS+"ms\n"
                    + "costSecurityConnect:"+costSecurityConnect+"ms  included in costConnect:"+costConnect+"ms\n"
                    + "costRequestBody:"+costRequestBody+"ms\n"
                    + "costResponseHead:"+costResponseHead+"ms\n"
                    + "costResponseBody:"+costResponseBody+"ms\n"
                    + "costTotal:"+costTotal);

            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("cost_dns", String.valueOf(costDNS));
            paramsMap.put("cost_security_connect", String.valueOf(costSecurityConnect));
            paramsMap.put("cost_connect", String.valueOf(costConnect));
            paramsMap.put("cost_request_body", String.valueOf(costRequestBody));
            paramsMap.put("cost_response_head", String.valueOf(costResponseHead));
            paramsMap.put("cost_response_body", String.valueOf(costResponseBody));
            paramsMap.put("cost_total", String.valueOf(costTotal));
            paramsMap.put("requestUrl", requestUrl);
            // Uses the same traceparent header as the callbacks in execute, so timing entries can
            // be matched to the results reported there.
            String traceId = call.request().header("traceparent");
            XLogger.d(XLOG_NETWORK_REQUEST_ANALYSIS, LoggerItem.MapToJson2(paramsMap), traceId);
        }
    }

    private static final String XLOG_NETWORK_REQUEST_ANALYSIS = "network_request_analysis";
    private static final String IP_ADDRESS_PATTERN = "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})";
    private static final Pattern pattern = Pattern.compile(IP_ADDRESS_PATTERN);

    public static boolean isValidIPAddress(String ip) {
        return pattern.matcher(ip).find();
    }

    public static boolean isContainIPDomain(String url) {
        return isValidIPAddress(url);
    }

    /**
     * True only when the domain IP host exists and is enabled and the URL contains the configured
     * domain; a null or empty URL or domain gives false.
     */
    private static boolean isTryForDomain(String url) {
        if(TextUtils.isEmpty(url)){
            return false;
        }
        IPHost ipHostForDomian = NetworkManager.getInstance().getIPHostForDomain();
        if(ipHostForDomian != null && ipHostForDomian.isEnable()) {
            String domain = (String) AppConfigManager.getAppConfig("domain");
            if(!TextUtils.isEmpty(domain) && url.contains(domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The URL must contain the whole send URL, so a request URL that adds a query string to it
     * still matches.
     */
    private static boolean isTryForReport(String url) {
        if(TextUtils.isEmpty(url)){
            return false;
        }
        IPHost ipHostForReport = NetworkManager.getInstance().getIPHostForReport();
        if(ipHostForReport != null && ipHostForReport.isEnable()) {
            String sendUrl = DataReportManager.getInstance().getSendUrl();
            if(!TextUtils.isEmpty(sendUrl) && url.contains(sendUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Subclasses turn mParams, mHeaders, mPath and requestBody into the URL, body and
     * okhttp3.Request that execute sends; any traceparent header they set becomes the traceId in
     * every callback and timing log.
     */
    protected abstract String generateGetUrl();
    protected abstract RequestBody generateRequestBody();
    protected abstract okhttp3.Request generateRequest(String url);
    protected abstract okhttp3.Request generateRequest(RequestBody body);

    /**
     * url and errorMsg are left out when empty, while Code is always present. Example: an empty
     * url, code -1 and message timeout give {"errorMsg":"timeout","Code":-1}.
     */
    private String generateErrorString(String url, int code, String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        String errorString = "";
        try {
            if(!TextUtils.isEmpty(url))
                jsonObject.put("url",url);
            if(!TextUtils.isEmpty(errorMsg))
                jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("Code",code);
            errorString = jsonObject.toString();
        }catch (Exception e) {
        }
        return errorString;
    }
}
