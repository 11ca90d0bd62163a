package com.cynorix.msdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.cynorix.msdk.tools.ContextUtil;

/**
 * Shared base of the util classes: log wrappers over android.util.Log, the default activity and
 * the application Context. getContext needs nobody to set it: it takes the default activity's
 * application, or else the process's Application from ActivityThread.
 */
public class BaseUtil {

    private static Activity defaultActivity;

    public static void MSDKLogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void MSDKLogW(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void MSDKLogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void setDefaultActivity(Activity activity) {
        defaultActivity = activity;
    }

    public static Activity getDefaultActivity() {
        return defaultActivity;
    }

    public static Context getContext() {
        if (defaultActivity != null) {
            return defaultActivity.getApplicationContext();
        }
        return ContextUtil.getApplicationContext();
    }

    public static boolean isApkInDebug() {
        try {
            return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
