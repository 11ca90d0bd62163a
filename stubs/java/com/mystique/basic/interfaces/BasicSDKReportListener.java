// Stand-in for the Mystique BasicSDK library (not available here): device report POST result.
package com.mystique.basic.interfaces;

public interface BasicSDKReportListener {
    /** code is the HTTP status; msg is the reply text. */
    void onSuccess(int code, String msg);

    /** code is the HTTP status, or -1 when the request failed; msg is the reply or error text. */
    void onFail(int code, String msg);
}
