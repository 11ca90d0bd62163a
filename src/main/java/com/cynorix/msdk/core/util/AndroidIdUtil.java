package com.cynorix.msdk.core.util;

import android.provider.Settings;

import com.cynorix.msdk.core.trace.MSDKTrace;

/**
 * ANDROID_ID, read once (traced) and kept: it does not change while the app is installed.
 */
public class AndroidIdUtil extends BaseUtil {

    private static String androidId;

    public static String getAndroidId() {
        if (androidId == null) {
            MSDKTrace.getInstance().startTrace(MSDKTrace.TT_GET_ANDROIDID);
            String id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            androidId = id != null ? id : "";
            MSDKTrace.getInstance().endTrace(MSDKTrace.TT_GET_ANDROIDID, id != null);
        }
        return androidId;
    }
}
