/*
 * Reads the App Set ID from Google Play services asynchronously and reports the first outcome to
 * the caller. getPlayAsid registers success, failure and cancel listeners on the task, then starts
 * a thread that reports a cancellation after 2000 ms. All four paths share one AtomicBoolean, so
 * whichever wins compareAndSet reaches the callback and the rest stay silent. A successful read
 * also stores the ID in ShareDeviceUtils. If building the client or task throws right away, the
 * failure is reported directly.
 */
package com.cynorix.msdk.core.util;

import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleAsidUtil extends BaseUtil {

    private static final String TAG = "GoogleAsidUtil";

    public static void getPlayAsid(final GoogleAsidReadCallback callback) {
        // One per request, so only the first outcome across success, failure, cancel and timeout
        // reaches this request's callback.
        final AtomicBoolean isReturnResult = new AtomicBoolean(false);

        try {

            AppSet.getClient(getContext()).getAppSetIdInfo()
                    .addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                        @Override
                        public void onSuccess(AppSetIdInfo appSetIdInfo) {

                            // The AppSetIdInfo object contains the information about the
                            // App Set ID. For example, the app set ID and its scope.

                            int scope = appSetIdInfo.getScope();

                            String id = appSetIdInfo.getId();

                            if(callback != null && isReturnResult.compareAndSet(false, true)) {
                                MSDKLogD(TAG, "onSuccess");
                                callback.onGoogleAsidReadSuccess(id);
                            }

                            // This runs outside the compareAndSet guard, so the ID is cached even
                            // when the 2000 ms timeout has already reported a cancellation.
                            ShareDeviceUtils.getInstance().setGoogleAsId(id);

                            MSDKLogD(TAG, "scope: " + scope + " set id: " + id);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                            if(callback != null && isReturnResult.compareAndSet(false, true)) {
                                MSDKLogD(TAG, "onFailure" + e);
                                callback.onGoogleAsidReadFailed(e);
                            }
                        }
                    }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {

                    if(callback != null && isReturnResult.compareAndSet(false, true)) {
                        MSDKLogD(TAG, "onCanceled");
                        callback.onGoogleAsidReadCancel();
                    }
                }
            });

            // Timeout watchdog: it sleeps 2000 ms on its own thread and reports a cancellation if
            // no listener has claimed the flag by then; a later success still caches the ID but no
            // longer reaches the callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MSDKLogD(TAG, "getPlayAsid in Thread");

                    try {
                        Thread.sleep(2000);

                        if(callback != null && isReturnResult.compareAndSet(false, true)) {
                            MSDKLogD(TAG, "Auto onCanceled After 2000ms");
                            callback.onGoogleAsidReadCancel();
                        }

                    } catch (Exception e) {
                        MSDKLogE(TAG, "getPlayAsid in Thread error " + e);
                    }

                }
            }).start();

        } catch (Exception e) {
            MSDKLogD(TAG, "Exception" + e.getMessage());

            // Reports a failure thrown while setting up the read, for example from getContext or
            // AppSet.getClient, without touching the flag.
            if (callback!=null) {
                callback.onGoogleAsidReadFailed(e);
            }
        }
    }

}
