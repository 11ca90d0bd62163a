/*
 * Collects device and app identifiers for the SDK. init starts reads of the Firebase id,
 * advertising id, ASID and install referrer. Their results are cached in fields, and the ad id and
 * ASID are also handed to native code. The Get accessors return the cached value, or "" until a
 * read has finished. Other getters delegate to utility classes or return fixed strings.
 * DeviceUtilsManager reaches these no-argument getters through reflection on getInstance.
 */
package com.cynorix.msdk.core.platform;

import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.AndroidIdUtil;
import com.cynorix.msdk.core.util.DeviceSystemUtil;
import com.cynorix.msdk.core.util.FirebaseUtil;
import com.cynorix.msdk.core.util.GoogleAdIdUtil;
import com.cynorix.msdk.core.util.GoogleAsidReadCallback;
import com.cynorix.msdk.core.util.GoogleAsidUtil;
import com.cynorix.msdk.core.util.InstallReferrerInfoCallback;
import com.cynorix.msdk.core.util.InstallReferrerUtil;
import com.cynorix.msdk.core.util.PackageInfoUtil;
import com.cynorix.msdk.core.util.SystemMemoryUtil;

import java.util.Locale;
import java.util.UUID;

public class ShareDeviceUtils {
    private static final String TAG = "ShareDeviceUtils";
    private volatile static ShareDeviceUtils mInstance = null;

    /**
     * SingletonHolder is initialised on first use, and JVM class initialisation makes INSTANCE a
     * single object; mInstance only caches that reference.
     */
    public static ShareDeviceUtils getInstance() {
        if (mInstance == null) {
            mInstance = ShareDeviceUtils.SingletonHolder.INSTANCE;
        }
        return mInstance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ShareDeviceUtils() {

    }


    /**
     * Each read completes later, so Get accessors called right after init may still return "".
     */
    public void init() {
        FirebaseUtil.getFirebaseId(); // 手动触发Firebase去获取id

        initGoogleAdid();

        initGoogleAsid();

        initInstallReferrer();
    }

    public String GetAndroidId() {
        return AndroidIdUtil.getAndroidId();
    }




    /**
     * Null until the advertising-id read finishes or setGoogleAdId is called.
     */
    private String mGoogleAdid;

    public void initGoogleAdid() {
        MSDKTrace.getInstance().startTrace(MSDKTrace.TT_GET_ADID);
        // On a background thread the read runs inline. On the main thread it is moved into an
        // AsyncTask, so the read itself never runs on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.d(TAG, formatString("GoogleAdId being read in the background"));
            String GoogleAdid = GoogleAdIdUtil.getPlayAdId();
            Log.d(TAG, formatString("GoogleAdId read " + GoogleAdid));
            // Native code is told before the field is set, so GetGoogleAdId can still return ""
            // briefly after the native callback.
            nativeOnGoogleAdIdRead(GoogleAdid);
            // 统计Trace
            MSDKTrace.getInstance().endTrace(MSDKTrace.TT_GET_ADID, true);
            mGoogleAdid = GoogleAdid;
            return;
        }

        // On the main thread, the AsyncTask result is passed to native code and cached in
        // onPostExecute.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String GoogleAdid = GoogleAdIdUtil.getPlayAdId();
                Log.d(TAG, formatString("GoogleAdId read " + GoogleAdid));
                return GoogleAdid;
            }

            @Override
            protected void onPostExecute(String GoogleAdid) {
                // onPostExecute runs on the main thread, so the native callback and the field
                // write happen there.
                nativeOnGoogleAdIdRead(GoogleAdid);

                // 统计Trace
                MSDKTrace.getInstance().endTrace(MSDKTrace.TT_GET_ADID, true);
                mGoogleAdid = GoogleAdid;
            }
        }.execute();

    }

    /**
     * Same result as GetGoogleAdidCache: the cached id, or "" when none is stored.
     */
    public String GetGoogleAdId() {
        if (mGoogleAdid != null) {
            return mGoogleAdid;
        }
        return "";
    }

    private String mGoogleAsid;

    public void initGoogleAsid() {
        MSDKTrace.getInstance().startTrace(MSDKTrace.TT_GET_ASID);
        // The result arrives through callbacks. Failure and cancel both report "" to native code,
        // end the trace as failed, and leave mGoogleAsid unchanged.
        GoogleAsidUtil.getPlayAsid(new GoogleAsidReadCallback() {
            @Override
            public void onGoogleAsidReadSuccess(String aGoogleAsid) {
                // Unlike the ad id path, the field is set before native code is notified.
                mGoogleAsid = aGoogleAsid;
                nativeOnGoogleAsIdRead(aGoogleAsid);
                MSDKTrace.getInstance().endTrace(MSDKTrace.TT_GET_ASID, true);
            }

            @Override
            public void onGoogleAsidReadFailed(Exception exception) {
                nativeOnGoogleAsIdRead("");
                MSDKTrace.getInstance().endTrace(MSDKTrace.TT_GET_ASID, false);
            }

            @Override
            public void onGoogleAsidReadCancel() {
                nativeOnGoogleAsIdRead("");
                MSDKTrace.getInstance().endTrace(MSDKTrace.TT_GET_ASID, false);
            }
        });
    }

    /**
     * set google asid
     *
     * @param GoogleAsId google asid
     */
    public void setGoogleAsId(String GoogleAsId) {
        // Overwrites the cache; a later successful read in initGoogleAsid overwrites it again.
        mGoogleAsid = GoogleAsId;
    }

    /**
     * Same overwrite rule as setGoogleAsId, against the ad id read.
     */
    public void setGoogleAdId(String GoogleAdid) {
        mGoogleAdid = GoogleAdid;
    }

    public String GetGoogleAsId() {
        if (mGoogleAsid != null) {
            return mGoogleAsid;
        }
        return "";
    }

    private static native void nativeOnGoogleAdIdRead(String aGoogleAdid);

    private static native void nativeOnGoogleAsIdRead(String aGoogleAsid);

    public String GetGoogleAdidCache() {
        if (mGoogleAdid != null) {
            return mGoogleAdid;
        }
        return "";
    }

    public String GetGoogleAsidCache() {
        if (mGoogleAsid != null) {
            return mGoogleAsid;
        }
        return "";
    }

    /**
     * Each call yields a fresh random UUID; nothing is stored.
     */
    public String GetClientRandomId() {
        try {
            return UUID.randomUUID().toString();
        } catch (Throwable e) {
            return "";
        }
    }


    public String GetPackageName() {
        return PackageInfoUtil.getPackageName();
    }

    public String GetPackageSh1() {
        return PackageInfoUtil.getPackageSh1();
    }


    public String GetOs() {
        return "Android";
    }


    /**
     * Fixed empty result, as also for GetSerial, GetHardwareInfo, GetOaid and GetMac.
     */
    public String GetIMEI() {
        return "";
    }

    public int GetSystemMemory() {
        return SystemMemoryUtil.getSystemMemory();
    }

    public int GetSystemDisk() {
        return SystemMemoryUtil.getSystemDiskMemory();
    }

    // firebase id
    public String GetFirebaseId() {
        return FirebaseUtil.getFirebaseIdCache();
    }

    public String formatString(String format, Object... args) {
        // Locale.US keeps number formatting independent of the device locale.
        return String.format(Locale.US, format, args);
    }


    public String GetOsVersion() {
        return DeviceSystemUtil.getSystemVersion();
    }

    public String GetSystemLanguage() {
        return DeviceSystemUtil.getSystemLanguage();
    }

    public String GetManufacture() {
        return DeviceSystemUtil.getDeviceManufacturer();
    }

    /**
     * Returns the manufacturer value, the same as GetManufacture.
     */
    public String GetBrand() {
        return DeviceSystemUtil.getDeviceManufacturer();
    }

    public String GetDeviceModel() {
        return DeviceSystemUtil.getSystemModel();
    }

    public String GetScreenWidth() {
        // The smaller dimension is always reported as width, regardless of orientation. For
        // example, a 2400x1080 display gives width 1080 and height 2400.
        return String.valueOf(Math.min(DeviceSystemUtil.getDisplayWidth(), DeviceSystemUtil.getDisplayHeight()));
    }

    public String GetScreenHeight() {
        return String.valueOf(Math.max(DeviceSystemUtil.getDisplayHeight(), DeviceSystemUtil.getDisplayWidth()));

    }

    public String GetCpuType() {
        return DeviceSystemUtil.getCpuType();
    }

    public String GetCpuCores() {
        return String.valueOf(DeviceSystemUtil.getCpuCores());
    }

    public String GetNetworkType() {
        return DeviceSystemUtil.getNetworkType();
    }


    public String GetCarrier() {
        return DeviceSystemUtil.getCarrier();
    }

    public String GetReadWritePath() {
        return DeviceSystemUtil.getReadWritePath();
    }

    public String GetZoneOffset() {
        return DeviceSystemUtil.getZoneOffset();
    }



    public String GetAppVersion() {
        return DeviceSystemUtil.getAppVersion();
    }

    public String GetEmulatorType() {
        return DeviceSystemUtil.IsEmulatorX86();
    }

    public String GetDrmId() {
        return DeviceSystemUtil.getDrmId();
    }

    public String GetProxyStatus() {
        return DeviceSystemUtil.getNetworkProxyStatus();
    }

    public String GetIsRoot() {
        return DeviceSystemUtil.getIsRoot();
    }

    public String GetSerial() {
        return "";
    }

    public String GetHardwareInfo() {
        return "";
    }

    /**
     * Lazy-holder idiom: INSTANCE is built only when getInstance first touches this class.
     */
    private static class SingletonHolder {
        private static final ShareDeviceUtils INSTANCE = new ShareDeviceUtils();
    }

    public String GetOaid() {
        return "";
    }

    public String GetMac() {
        return "";
    }

    /**
     * Set only on a successful referrer read, so it stays null after a failure.
     */
    private String mInstallReferrer;

    public void initInstallReferrer () {
        InstallReferrerUtil.startConnection(new InstallReferrerInfoCallback() {
            @Override
            public void onInstallReferrerReadSuccess(String installReferrer) {
                    // Replaces any earlier value if the callback fires more than once.
                    mInstallReferrer = installReferrer;
            }

            @Override
            public void onInstallReferrerReadFailed() {
            }
        });
    }

    public String GetInstallReferrerJson() {
        Log.i(TAG,"GetInstallReferrerJson: " + mInstallReferrer);
        // Null and empty both give "".
        if(!TextUtils.isEmpty(mInstallReferrer)) {
            return mInstallReferrer;
        }
        return "";
    }
}
