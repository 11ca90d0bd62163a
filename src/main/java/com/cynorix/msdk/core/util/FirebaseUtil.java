package com.cynorix.msdk.core.util;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The Firebase app instance id: getFirebaseId starts the asynchronous fetch, and the cache stays ""
 * until it arrives.
 */
public class FirebaseUtil extends BaseUtil {

    private static volatile String firebaseId = "";

    public static void getFirebaseId() {
        FirebaseAnalytics.getInstance(getContext()).getAppInstanceId()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String id) {
                        if (id != null) {
                            firebaseId = id;
                        }
                    }
                });
    }

    public static String getFirebaseIdCache() {
        return firebaseId;
    }
}
