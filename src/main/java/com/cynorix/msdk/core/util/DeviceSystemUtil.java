/*
 * Reads device, system and network facts on demand from Build, Locale, TimeZone, the Context's
 * resources and system services, and a few filesystem paths. Every getter recomputes its value on
 * each call except getDrmId, which caches its result in a static field after the first read and
 * brackets that read with an MSDKTrace start and end. The network and carrier lookups catch
 * exceptions and return a fixed string, so they never throw.
 */
package com.cynorix.msdk.core.util;

import android.content.Context;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.trace.MSDKTrace;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device and system values for ShareDeviceUtils. Zone offset, emulator, proxy and root flags are
 * numeric strings, because their readers parse them as integers.
 */
public class DeviceSystemUtil extends BaseUtil {

    /**
     * Scheme id handed to MediaDrm. If the device has no such plugin, the constructor throws and
     * getDrmId keeps "".
     */
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /**
     * A null value means the id has not been read yet. After the first call it holds either the
     * hex id or "", so a failed read is not retried.
     */
    private static String drmId;

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static int getDisplayWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static String getCpuType() {
        // The first entry of SUPPORTED_ABIS is the preferred ABI. An empty array gives "", so
        // IsEmulatorX86 can call startsWith without a null check.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * "wifi", "mobile", "ethernet" or "none"; "unknown" when the state can't be read (for
     * example without ACCESS_NETWORK_STATE).
     */
    public static String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Both cases return "none": no active network at all, and a network that exists but is
            // not connected.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                // Any connected type other than wifi or ethernet is reported as mobile.
                default:
                    return "mobile";
            }
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static String getCarrier() {
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm.getNetworkOperatorName();
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getReadWritePath() {
        return getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Offset from UTC in seconds at the current time, e.g. "28800" for UTC+8.
     */
    public static String getZoneOffset() {
        // getOffset takes the current instant, so daylight saving is included. For example, UTC+1
        // with DST in effect gives 7200000 ms / 1000 = "7200".
        return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
    }

    public static String getAppVersion() {
        try {
            String versionName = AppConfigManager.getAppVersionName();
            return versionName != null ? versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "1" when the primary ABI is x86 or x86_64 (an emulator, for phones), else "0".
     */
    public static String IsEmulatorX86() {
        return getCpuType().startsWith("x86") ? "1" : "0";
    }

    /**
     * Hex of the Widevine device unique id, read once (traced); "" when there is no Widevine DRM.
     */
    public static String getDrmId() {
        // The DRM query runs only once. The trace is marked successful only when a non-empty id
        // came back.
        if (drmId == null) {
            MSDKTrace.getInstance().startTrace(MSDKTrace.TT_GET_DRMID);
            String id = "";
            MediaDrm mediaDrm = null;
            try {
                mediaDrm = new MediaDrm(WIDEVINE_UUID);
                byte[] bytes = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                StringBuilder sb = new StringBuilder();
                // Each byte becomes two lowercase hex digits, and %x treats a negative byte as
                // unsigned: byte -1 gives "ff".
                for (byte b : bytes) {
                    sb.append(String.format(Locale.US, "%02x", b));
                }
                id = sb.toString();
            } catch (Throwable e) {
                MSDKLogD("DeviceSystemUtil", "getDrmId: " + e);
            } finally {
                if (mediaDrm != null) {
                    // close() is available from API 28 (P). Earlier releases free the session with
                    // release().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        mediaDrm.close();
                    } else {
                        mediaDrm.release();
                    }
                }
            }
            // The result is cached even when it is empty.
            drmId = id;
            MSDKTrace.getInstance().endTrace(MSDKTrace.TT_GET_DRMID, !TextUtils.isEmpty(id));
        }
        return drmId;
    }

    /**
     * "1" when an HTTP proxy is set, else "0".
     */
    public static String getNetworkProxyStatus() {
        return TextUtils.isEmpty(System.getProperty("http.proxyHost")) ? "0" : "1";
    }

    /**
     * "1" when an su binary is present, else "0".
     */
    public static String getIsRoot() {
        // Finding any one of these files is enough. The first match returns "1" without checking
        // the rest.
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"}) {
            if (new File(path).exists()) {
                return "1";
            }
        }
        return "0";
    }
}
