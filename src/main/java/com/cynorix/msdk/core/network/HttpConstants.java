/*
 * Shared network constants: a default timeout, an internal error code, and an event name used for
 * reporting errors.
 */
package com.cynorix.msdk.core.network;

public class HttpConstants {

    /**
     * 默认超时时间
     */
    public static final long DEFAULT_TIMEOUT = 15;

    /**
     * Curl内部错误
     */
    public static final int HTTP_INTERNAL_ERROR = 401;

    /**
     * msdk上报Curl
     */
    public static final String MSDK_CURL_ERROR = "msdk_curl_error";

}
