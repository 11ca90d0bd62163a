/*
 * Keeps a process-wide reference to the most recently resumed activity and posts tasks to the main
 * looper. The private constructor registers the lifecycle callbacks that update that reference. An
 * activity is seen only if it resumes after getInstance has first run; until then
 * getCurrentActivity returns null.
 */
package com.cynorix.msdk.tools;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Tracks the resumed activity from the moment getInstance first runs (it registers lifecycle
 * callbacks on the Application), and runs tasks on the main thread.
 */
public class ActivityUtil {

    private static ActivityUtil mInstance;
    private Activity mCurrentActivity;

    public static synchronized ActivityUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityUtil();
        }
        return mInstance;
    }

    /**
     * The cast requires ContextUtil to return the Application object. If it returns null,
     * registration fails here with a NullPointerException.
     */
    private ActivityUtil() {
        Application application = (Application) ContextUtil.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The reference is cleared only if the destroyed activity is still the current
                // one. This way an older activity destroyed late does not drop a newer resumed
                // one.
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }
        });
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public static void runTaskOnUIThread(Runnable task) {
        // A new Handler is created on each call. The task is queued even when the caller is
        // already on the main thread.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
