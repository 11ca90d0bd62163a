package com.cynorix.msdk.tools;

import android.content.Context;
import android.util.Log;

/**
 * The application Context, resolved from the running process (ActivityThread), so nobody has to
 * set it.
 */
public class ContextUtil {

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Log.e("ContextUtil", "getApplicationContext: " + e);
            return null;
        }
    }
}
