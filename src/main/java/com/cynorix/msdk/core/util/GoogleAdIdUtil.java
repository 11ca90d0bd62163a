/*
 * Reads the advertising ID through reflection, so the ads identifier library is found by class
 * name at run time instead of being linked when compiled. getPlayAdId calls the static
 * getAdvertisingIdInfo on AdvertisingIdClient, then calls getId on the object it returns, and
 * turns any failure into an empty string.
 */
package com.cynorix.msdk.core.util;

import android.content.Context;

import java.lang.reflect.Method;

public class GoogleAdIdUtil extends BaseUtil {

	private static Object getAdvertisingInfoObject(Context context) throws Exception {
		return invokeStaticMethod("com.google.android.gms.ads.identifier.AdvertisingIdClient",
				"getAdvertisingIdInfo", new Class[] { Context.class }, context);
	}

	public static String getPlayAdId() {
		String playAdId = "";
		try {
			Object advertisinginfo = getAdvertisingInfoObject(getContext());
			Object adId = invokeInstanceMethod(advertisinginfo, "getId", null);
			playAdId = adId != null ? (String) adId : "";
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return playAdId;
	}

	public static Object invokeStaticMethod(String classPath, String methodName, Class[] paramTypes, Object... paramValues)
			throws Exception {
		// A null receiver is what Method.invoke expects when the looked-up method is static.
		return invokeMethod(Class.forName(classPath), methodName, null, paramTypes, paramValues);
	}

	public static Object invokeInstanceMethod(Object obj, String methodName, Class[] paramTypes, Object... paramValues)
			throws Exception {
		return invokeMethod(obj.getClass(), methodName, obj, paramTypes, paramValues);
	}

	public static Object invokeMethod(Class ownerClass, String methodName, Object obj, Class[] paramTypes, Object... paramValues)
			throws Exception {
		// getMethod finds public methods only, including inherited ones; a null paramTypes array
		// matches a method with no parameters, as in the getId call.
		Method method = ownerClass.getMethod(methodName, paramTypes);
		if (method == null) {
			return null;
		}
		return method.invoke(obj, paramValues);
	}
}
