package com.cynorix.msdk.core.network;

/**
 * onFailed carries both an int code and a separate string errCode, so keep the two distinct.
 */
public interface Callback {

    /**
     * 成功
     * @param code 状态码
     * @param url 请求地址
     * @param ip IP
     * @param port 端口
     * @param contentLength 返回内容长度
     * @param content 返回内容
     */
    void onSuccess(int code, String url, String ip, String port, int contentLength, String content);

    /**
     * 失败
     * @param code 状态码
     * @param url 请求地址
     * @param errCode 错误码
     * @param errStr 错误信息
     */
    void onFailed(int code, String url, String errCode, String errStr);

}
