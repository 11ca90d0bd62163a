/*
 * Keeps one shared registry of crash-reporting backends, keyed by type name, and fans calls out to
 * every registered backend. Each backend is built by reflection from the package and class names
 * its CrashlyticsType gives. The manager passes it the debug flag and a relay listener, then calls
 * its init with the application context and the parsed configuration. User info and uncaught
 * exceptions reach all registered backends, while backend exception and ANR notifications come
 * back through the one listener held here. The first string-based init also starts and ends a
 * trace marker through a reflectively loaded trace class.
 */
package com.cynorix.msdk.crashlytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.crashlytics.base.CrashlyticsBase;
import com.cynorix.msdk.crashlytics.base.CrashlyticsType;
import com.cynorix.msdk.tools.ActivityUtil;
import com.cynorix.msdk.tools.ContextUtil;
import com.cynorix.msdk.tools.JsonUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The CrashlyticsManager class.<br/>
 * <br/>
 * 异常分析管理类，用于管理异常分析相关内容<br/>
 * <br/>
 */
public class CrashlyticsManager {
    /**
     * the TAG of the CrashlyticsManager class
     */
    private final String TAG = "CrashlyticsManager";
    /**
     * 异常分析管理实例对象
     */
    private static CrashlyticsManager mInstance = null;
    /**
     * 异常分析管理调试运行标记，如果为true，打印log
     */
    private boolean mDebug = false;
    /**
     * 异常分析管理Context对象
     */
    private Context mContext = null;

    /**
     * 是否已执行过首次初始化的跟踪日志
     */
    private boolean isInited = false;

    /**
     * 异常分析管理, Crashlytics类型(如bugly, msdk)对象的Map
     */
    private Map<String, CrashlyticsBase> mCrashlytics = null;

    /**
     * 初始化参数
     */
    private Map<String, String> mConfigs = null;

    /**
     * 错误信息上报回调
     */
    private CrashlyticsBase.NotifyListener mNotifyListener = null;

    /**
     * 客户端收到错误信息上报回调接口
     */
    public interface ReportCallback {
        /**
         * 异常分析管理客户端收到错误信息上报回调
         *
         * @param type   异常分析管理，Crashlytics类型
         * @param params 异常分析管理，信息上报回掉参数集合
         */
        void onCallback(String type, HashMap<String, String> params);
    }

    /**
     * CrashlyticsManager构造函数<br/>
     * <br/>
     * 构造CrashlyticsManager类<br/>
     * <br/>
     */
    private CrashlyticsManager() {
        // These match the field initialisers; the map and context are then filled in below.
        mDebug = false;
        mContext = null;
        mCrashlytics = null;
        mConfigs = null;
        mNotifyListener = null;
        isInited = false;

        try {
            // A failure to load the native library is only logged, so the manager is still built
            // and can register backends without it.
            System.loadLibrary("MSDK");
        } catch (Throwable e) {
            Log.e(TAG, "loadLibrary, MSDK, Throwable: " + e.toString());
        }

        // The map is still null at this point, so a fresh empty registry is created on every
        // construction.
        if (mCrashlytics == null) {
            mCrashlytics = new HashMap<>();
        }

        if (mContext == null) {
            // The resumed activity's application context, so the singleton keeps no activity. If
            // there is none, the typed init falls back to ContextUtil.getApplicationContext().
            Context activity = ActivityUtil.getInstance().getCurrentActivity();
            mContext = activity != null ? activity.getApplicationContext() : null;
        }
    }

    /**
     * 获取CrashlyticsManager单例
     *
     * @return 返回CrashlyticsManager对象
     */
    public static CrashlyticsManager getInstance() {
        // The instance is created on the first call and the same object is returned afterwards.
        if (null == mInstance) {
            mInstance = new CrashlyticsManager();
        }
        return mInstance;
    }

    /**
     * 设置异常上报监听器，用于上报异常信息到外部SDK<br/>
     *
     * @param listener 监听器对象
     */
    public void setNotifyListener(CrashlyticsBase.NotifyListener listener) {
        // Backends are given a relay rather than this listener, so replacing it, even after init
        // or with null, changes where later notifications go.
        mNotifyListener = listener;
    }

    /**
     * 初始化
     *
     * @param crashlyticsType     初始化的类型
     * @param parametersJsonStr 初始化的参数
     */
    public void init(String crashlyticsType, String parametersJsonStr) {
        // Runs only on the first call, before any argument checks, so the trace start and end pair
        // is issued once even if this first init fails.
        if (false == isInited) {
            isInited = true;

            startTraceLog();
            endTraceLog();
        }

        // A do/while(false) block lets each failed check break out to the single exit point below.
        do {
            if ((null == crashlyticsType) || (TextUtils.isEmpty(crashlyticsType))) {
                if (mDebug) {
                    Log.e(TAG, "init, crashlyticsType is null or empty");
                }
                break;
            }

            if ((null == parametersJsonStr) || (TextUtils.isEmpty(parametersJsonStr))) {
                if (mDebug) {
                    Log.e(TAG, "init, parametersJsonStr is null or empty");
                }
                break;
            }

            try {
                JSONObject jsonObject = new JSONObject(parametersJsonStr);
                HashMap<String, Object> params = JsonUtil.jsonToHashMap(jsonObject);
                // The type string is lowercased to match the lowercase enum constant names. For
                // example, "Bugly" becomes "bugly" and gives CrashlyticsType.bugly, while an
                // unknown name throws IllegalArgumentException. That exception, and any JSON parse
                // error, is caught below.
                init(Enum.valueOf(CrashlyticsType.class, crashlyticsType.toLowerCase()), params);
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "init, Throwable: " + e.toString());
                }
                break;
            }
        } while (false);
    }

    /**
     * 初始化<br/>
     *
     * @param crashlyticsType 初始化的类型
     * @param parameters      初始化的参数
     */
    public void init(CrashlyticsType crashlyticsType, HashMap<String, Object> parameters) {
        if (crashlyticsType == null) {
            if (mDebug) {
                Log.e(TAG, "init, crashlyticsType is null");
            }
            return;
        }

        // An empty configuration is rejected, so a backend cannot be registered without at least
        // one parameter.
        if (parameters == null || parameters.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "init, parameters is null or empty");
            }
            return;
        }

        try {
            // This fallback covers the case where the constructor found no resumed activity.
            if (mContext == null) {
                mContext = ContextUtil.getApplicationContext();
            }

            String clazzName = crashlyticsType.getClazzName();
            String typeName = crashlyticsType.getName();
            // A type is registered once. Later init calls for it return here and do not pass on
            // their new parameters.
            if (mCrashlytics.containsKey(typeName)) {
                if (mDebug) {
                    Log.w(TAG, "init, type: " + typeName + " is inited");
                }
                return;
            }

            Object clazzObj = null;

            try {
                // The class name follows a convention, for example bugly gives
                // com.cynorix.msdk.crashlytics.bugly.ShareCrashlyticsBugly. It must extend
                // CrashlyticsBase, or the cast at put throws and the type stays unregistered.
                Class<?> clazz = Class.forName("com.cynorix.msdk.crashlytics." + typeName + "." + clazzName);
                // getDeclaredMethod throws if the class declares no getInstance, which ends
                // registration in the catch below. The Class object is passed as receiver, which
                // Java ignores for static methods. newInstance is reached only when getInstance
                // returns null.
                Method method = clazz.getDeclaredMethod("getInstance");
                if (method != null) {
                    clazzObj = method.invoke(clazz);
                }
                if (clazzObj == null) {
                    clazzObj = clazz.newInstance();
                }

                try {
                    // getMethod also finds public inherited methods, such as
                    // CrashlyticsBase.setDebug. A failure here is logged and registration
                    // continues.
                    method = clazz.getMethod("setDebug", boolean.class);
                    if (method != null) {
                        method.invoke(clazzObj, mDebug);
                    }
                } catch (Throwable e) {
                    if (mDebug) {
                        Log.e(TAG, "init, setDebug, Throwable: " + e.toString());
                    }
                }

                try {
                    method = clazz.getMethod("setNotifyListener", CrashlyticsBase.NotifyListener.class);
                    if (method != null) {
                        // The relay reads mNotifyListener each time it fires, so notifications
                        // follow whatever listener is current and are dropped while it is null. It
                        // is set before init so that the backend can report during its own
                        // startup.
                        method.invoke(clazzObj, new CrashlyticsBase.NotifyListener() {
                            @Override
                            public void onHandleException(CrashlyticsType type, HashMap<String, String> params) {
                                if (mNotifyListener != null) {
                                    mNotifyListener.onHandleException(type, params);
                                }
                            }

                            @Override
                            public void onHandleANR(CrashlyticsType type, HashMap<String, String> params) {
                                if (mNotifyListener != null) {
                                    mNotifyListener.onHandleANR(type, params);
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    if (mDebug) {
                        Log.e(TAG, "init, setNotifyListener, Throwable: " + e.toString());
                    }
                }

                // getDeclaredMethod finds only methods declared on the implementing class itself,
                // so that class must declare init(Context, HashMap). If the method is missing or
                // init throws, control jumps to the catch, the type stays unregistered and a later
                // init may retry it.
                method = clazz.getDeclaredMethod("init", Context.class, HashMap.class);
                if (method != null) {
                    method.invoke(clazzObj, mContext, parameters);
                }

                // The backend is stored only after its init has returned, so isAvailable reports
                // only backends that completed init.
                mCrashlytics.put(typeName, (CrashlyticsBase) clazzObj);
                if (mDebug) {
                    Log.d(TAG, "init, type: " + typeName + ", count: " + mCrashlytics.size());
                }
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "init, can not init: " + typeName + ", from: " + clazzName + ", Throwable: " + e.toString());
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "init, Throwable: " + e.toString());
            }
        }
    }

    /***
     * 上报用户信息
     *
     * @param userInfoJsonStr 上报用户信息json字符串
     */
    public void setUserInfo(String userInfoJsonStr) {
        if ((null == userInfoJsonStr) || (TextUtils.isEmpty(userInfoJsonStr))) {
            if (mDebug) {
                Log.e(TAG, "setUserinfo, parameters is null or empty");
            }
            return;
        }

        if (null != mCrashlytics) {
            try {
                JSONObject jsonObject = new JSONObject(userInfoJsonStr);
                HashMap<String, Object> params = JsonUtil.jsonToHashMap(jsonObject);
                // The JSON is parsed once, and the same map object goes to each backend. A backend
                // that throws is skipped silently, so the others still receive the info.
                for (CrashlyticsBase crashlyticsBase : mCrashlytics.values()) {
                    if (null != crashlyticsBase) {
                        try {
                            crashlyticsBase.setUserInfo(params);
                        } catch (Throwable e) {
                        }
                    }
                }
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "setUserinfo, Throwable: " + e.toString());
                }
            }
        }
    }

    /***
     * Crashlytics类型是否有效
     *
     * @param crashlyticsType Crashlytics具体类型(如bugly, msdk)
     */
    public boolean isAvailable(String crashlyticsType) {
        if ((null == crashlyticsType) || (TextUtils.isEmpty(crashlyticsType))) {
            return false;
        }

        try {
            String typeName = crashlyticsType.toLowerCase();
            // Keys are enum names, which are lowercase, so the check ignores case. For example,
            // "BUGLY" returns true once bugly is registered.
            if (mCrashlytics.containsKey(typeName)) {
                return true;
            }
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "isAvailable, Throwable: " + e.toString());
            }
        }

        return false;
    }

    /**
     * 捕获未处理异常
     *
     * @param thread    异常所在的线程
     * @param throwable 异常信息
     */
    public void sendUncaughtException(Thread thread, Throwable throwable) {
        if (thread == null) {
            // A null thread is replaced by the calling thread, while the throwable is passed on
            // unchanged.
            thread = Thread.currentThread();
        }

        if (mCrashlytics != null && mCrashlytics.size() > 0) {
            for (CrashlyticsBase crashlytics : mCrashlytics.values()) {
                try {
                    // Each backend is called in its own try, so one failing backend does not stop
                    // delivery to the rest.
                    crashlytics.SendUncaughtException(thread, throwable);
                } catch (Throwable e) {
                    if (mDebug) {
                        Log.e(TAG, "sendUncaughtException, Throwable: " + e.toString());
                    }
                }
            }
        }
    }

    /***
     * 主线程抛异常
     */
    public void MainThreadThrowable() {
        ActivityUtil.getInstance();
        // Test helper: the exception is thrown on the UI thread and is not caught here, so it
        // reaches that thread's uncaught-exception handling.
        ActivityUtil.runTaskOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The half-second delay is skipped if the sleep is interrupted, because the
                    // exception is ignored.
                    Thread.sleep(500);
                } catch (Throwable e) {
                }
                Date date = new Date(System.currentTimeMillis());
                throw new RuntimeException("Test MainThread Exception, " + date.toGMTString());
            }
        });
    }

    /***
     * 子线程抛异常
     */
    public static void threadThrowable() {
        // Test helper: each call starts a new thread that throws an uncaught RuntimeException
        // after about half a second.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (Throwable e) {
                }
                Date date = new Date(System.currentTimeMillis());
                throw new RuntimeException("Test Thread Exception, " + date.toGMTString());
            }
        }).start();
    }

    /***
     * start trace log
     */
    public void startTraceLog() {
        try {
            Object clazzObj = null;

            // Uses the same getInstance-then-newInstance lookup as backend init. If the trace
            // class is absent, the ClassNotFoundException is caught and logged, and init goes on.
            Class<?> clazz = Class.forName("com.cynorix.msdk.core.trace.MSDKTrace");
            Method method = clazz.getDeclaredMethod("getInstance");
            if (method != null) {
                clazzObj = method.invoke(clazz);
            }
            if (clazzObj == null) {
                clazzObj = clazz.newInstance();
            }

            try {
                method = clazz.getMethod("startTrace", String.class);
                if (method != null) {
                    // This marker name must match the one passed to endTrace so that the two calls
                    // pair up.
                    method.invoke(clazzObj, "MSDKInitCrashlytics");
                }
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "startTrace, Throwable: " + e.toString());
                }
            }
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "startTrace, Throwable: " + e.toString());
            }
        }
    }

    /***
     * end trace log
     */
    public void endTraceLog() {
        try {
            Object clazzObj = null;

            Class<?> clazz = Class.forName("com.cynorix.msdk.core.trace.MSDKTrace");
            Method method = clazz.getDeclaredMethod("getInstance");
            if (method != null) {
                clazzObj = method.invoke(clazz);
            }
            if (clazzObj == null) {
                clazzObj = clazz.newInstance();
            }

            try {
                // endTrace has to be public, because getMethod sees only public methods. A missing
                // method is logged by the inner catch.
                method = clazz.getMethod("endTrace", String.class, boolean.class);
                if (method != null) {
                    method.invoke(clazzObj, "MSDKInitCrashlytics", true);
                }
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "endTrace, Throwable: " + e.toString());
                }
            }
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "endTrace, Throwable: " + e.toString());
            }
        }
    }
}
