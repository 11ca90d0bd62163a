/*
 * Forwards analytics events to Firebase Analytics through one lazily created instance. init must
 * run first: it stores the context, checks an optional Enabled parameter and only then fetches the
 * FirebaseAnalytics handle that trackEvent uses. trackEvent copies the event data into a Bundle,
 * sending revenue and currency as Firebase's value and currency parameters and every other entry
 * as a string.
 */
package com.cynorix.msdk.analytics.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cynorix.msdk.analytics.base.AnalyticsBase;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;

public class ShareFirebase extends AnalyticsBase
{
    private static final String TAG = "ShareFirebase";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile ShareFirebase mInstance = null;

    private ShareFirebase()
    {

    }

    public static ShareFirebase getInstance()
    {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (ShareFirebase.class) {
                if (mInstance == null) {
                    mInstance = new ShareFirebase();
                }
            }
        }
        return mInstance;
    }

    /**
     * Stays null until init gets past the Enabled check, and trackEvent calls logEvent on it.
     */
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void init(Context context, HashMap<String, Object> parameters) {
        if (parameters == null) {
            if(isDebug()) {
                Log.e(TAG, "init, parameters is null");
            }
            return;
        }

        setContext(context);

        // Parse firebase config
        try {
            // A value of "0" or "false" returns before the handle is fetched, leaving tracking
            // off; any other value or no key continues, and errors reading the value are swallowed
            // so init proceeds.
            if (parameters.containsKey("Enabled")) {
                String firebaseEnable = parameters.get("Enabled").toString();
                if(firebaseEnable.equals("0") || firebaseEnable.equals("false")) {
                    if(isDebug()) {
                        Log.w(TAG, "init, Enabled: " + firebaseEnable);
                    }
                    return;
                }
            }
        }catch (Throwable e){

        }

        mFirebaseAnalytics =  FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> data) {
        try {
            Log.i(TAG, "trackEvent: "+eventName);
            Bundle bundle=new Bundle();
            // Revenue is parsed as a double, so "4.99" gives 4.99 and unparsable text records 0.
            // Both revenue and currency are removed from the caller's map so the loop below does
            // not add them again as strings.
            if(data.containsKey("revenue")){
                String  purchaseValue= data.get("revenue").toString();
                try {
                    bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(purchaseValue));
                } catch (Throwable t) {
                    t.printStackTrace();
                    bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble("0"));
                }
                data.remove("revenue");
            }

            if(data.containsKey("currency")){
                String currency=data.get("currency").toString();
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
                data.remove("currency");
            }

            Iterator iter = data.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String)iter.next();
                // String.valueOf turns a null value into the text "null" rather than failing.
                String val = String.valueOf(data.get(key));
                bundle.putString(key, val);
            }

            Log.i(TAG, "trackEvent: "+bundle.toString());
            mFirebaseAnalytics.logEvent(eventName, bundle);
        } catch (Throwable e) {
            Log.e(TAG, "Firebase track event error: " + e.toString());
        }
    }

    @Override
    public String getSDKVersion() {
        return "";
    }
}
