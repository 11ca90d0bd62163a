package com.cynorix.msdk.core.network;

/**
 * onFailed carries both an int code and a separate string reqId, so keep the two distinct.
 */
public interface Callback {

    /**
     * 成功
     * @param code 状态码
     * @param msg 返回信息
     * @param data 返回内容
     * @param reqId 请求ID
     * @param time 服务器时间
     * @param traceParent 链路追踪头
     */
    void onSuccess(int code, String msg, String data, String reqId, int time, String traceParent);

    /**
     * 失败
     * @param code 状态码
     * @param msg 错误信息
     * @param reqId 请求ID
     * @param traceParent 链路追踪头
     */
    void onFailed(int code, String msg, String reqId, String traceParent);

}
