/*
 * Lazy singleton factory whose methods each return a new PostRequest, GetRequest or
 * DataReportRequest for the URL. Those constructors are protected, so code outside this package
 * obtains the requests through this factory.
 */
package com.cynorix.msdk.core.network;

public class HttpClientUtils {

    private HttpClientUtils() {}

    private static class SingletonHolder {
        private static HttpClientUtils INSTANCE = new HttpClientUtils();
    }

    public static HttpClientUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Post请求
     * @param url URL
     */
    public PostRequest doPost(String url) {
        return new PostRequest(url);
    }

    /**
     * Get请求
     * @param url URL
     */
    public GetRequest doGet(String url) {
        return new GetRequest(url);
    }

    /**
     * 上传数据
     * @param url URL
     */
    public DataReportRequest doDataReport(String url) {
        return new DataReportRequest(url);
    }

}
