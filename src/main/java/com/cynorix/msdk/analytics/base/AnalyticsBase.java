package com.cynorix.msdk.analytics.base;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Base of the analytics modules. AnalyticsManager sets debug and the listener reflectively before
 * calling the module's own init; user info and the lifecycle calls do nothing unless a module
 * overrides them.
 */
public abstract class AnalyticsBase {
    private boolean mDebug = false;
    private Context mContext = null;
    protected IAnalyticsListener mListener = null;

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setListener(IAnalyticsListener listener) {
        mListener = listener;
    }

    abstract public String getSDKVersion();

    abstract public void init(Context context, HashMap<String, Object> parameters);

    abstract public void onReceive(Context context, Intent intent);

    abstract public void trackEvent(String eventName, HashMap<String, Object> data);

    public void setUserInfo(HashMap<String, Object> userInfo) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
