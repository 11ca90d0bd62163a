/*
 * Init starts the singleton's asynchronous device-id reads. GetValue finds ShareDeviceUtils by its
 * class name, takes its instance through getInstance (or newInstance if that yields null), and
 * caches it in a static field. It then calls the no-argument method named by the caller and
 * returns the result's toString, or "" on any failure.
 */
package com.cynorix.msdk.core.platform;

import java.lang.reflect.Method;

public class DeviceUtilsManager {
    /**
     * Filled by the first GetValue call and reused by every later call.
     */
    private static Object ShareDeviceUtilsObj = null;

    public static void Init(){
        ShareDeviceUtils.getInstance().init();
    }

    public static String GetValue(String FuncName){
        String value = "";
        try {
            Class clazz = Class.forName("com.cynorix.msdk.core.platform." + "ShareDeviceUtils");
            if (ShareDeviceUtilsObj == null) {
                Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
                if (getInstanceMethod != null) {
                    ShareDeviceUtilsObj = getInstanceMethod.invoke(clazz);
                }
                if (ShareDeviceUtilsObj == null) {
                    ShareDeviceUtilsObj = clazz.newInstance();
                }
            }
            if (ShareDeviceUtilsObj != null) {
                // Only methods with no parameters can be found, so an unknown or parameterised
                // name throws and is caught, giving "". An int result such as GetSystemMemory
                // comes back as its decimal text.
                Method method = clazz.getDeclaredMethod(FuncName);
                Object objRet = null;
                if (method != null) {
                    objRet = method.invoke(ShareDeviceUtilsObj);
                }
                if (objRet != null) {
                    value = objRet.toString();
                }
            }
        }catch (Throwable e){
            // Throwable is caught, so errors such as a missing class also end in an empty result.
            e.printStackTrace();
        }

        return value != null ? value : "";
    }


}
