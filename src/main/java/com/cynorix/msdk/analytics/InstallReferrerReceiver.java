/*
 * Receives an install broadcast and logs the "referrer" extra from its intent. It then passes the
 * same intent to AnalyticsManager, so each analytics module with a public onReceive method gets
 * it.
 */
package com.cynorix.msdk.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = "";

        try {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                referrer = extras.getString("referrer");
            }

            Log.d("InstallReferrerReceiver", "Referrer is: " + referrer);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // forward the intent to the analytics modules
        try {
            // Runs even when reading extras failed, because the two steps have separate catches.
            AnalyticsManager.getInstance().onReceive(context, intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
