/*
 * Returns the device IMEI from TelephonyManager, or an empty string when the value is null or any
 * error is thrown, such as a SecurityException when the phone permission is missing.
 */
package com.cynorix.msdk.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class IMEIUtil extends BaseUtil {

	@SuppressLint("HardwareIds")
	public static String getIMEI() {
		String ret = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
			// API 26 and above use getImei; older releases fall back to getDeviceId.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String deviceId = telephonyManager.getImei();
				ret = deviceId != null ? deviceId : "";
			} else {
				String deviceId = telephonyManager.getDeviceId();
				ret = deviceId != null ? deviceId : "";
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}
}
