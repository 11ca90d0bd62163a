/*
 * Routes analytics calls from the app to pluggable modules. Each module is found by reflection
 * from an AnalyticsType and cached by type name once its init succeeds. init(String, String)
 * parses JSON parameters and delegates to init(AnalyticsType, HashMap), which fetches or creates
 * the module, replays any saved user info, passes the debug flag and one shared listener adapter,
 * then runs the module's own init. Untyped events go to the native library loaded in the
 * constructor, and typed events go to the cached module for that type. The adapter fans module
 * callbacks out to every added listener and, when native listening is on, to the native layer;
 * lifecycle calls loop over the cached modules.
 */
package com.cynorix.msdk.analytics;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.analytics.base.AnalyticsBase;
import com.cynorix.msdk.analytics.base.AnalyticsType;
import com.cynorix.msdk.analytics.base.IAnalyticsListener;
import com.cynorix.msdk.tools.ContextUtil;
import com.cynorix.msdk.tools.JsonUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsManager {
    private static final String TAG = "AnalyticsManager";
    /**
     * Single shared instance, created lazily by getInstance; the constructor is private.
     */
    private static AnalyticsManager mInstance = null;
    /**
     * Gates nearly all error logging and is passed to each module during its init, so modules
     * registered before a later setDebug keep the value they were given.
     */
    private boolean mDebug = false;
    private Context mContext = null;
    /**
     * One adapter, created by initListener and given to every module that has setListener; it
     * reads mAnalyticsListeners at call time, so listeners added after a module's init still
     * receive that module's callbacks.
     */
    private IAnalyticsListener mAnalyticsListener = null;
    /**
     * Registered modules keyed by type.getName(); an entry stays only while that module's init has
     * not failed.
     */
    private Map<String, AnalyticsBase> mAnalytics = null;
    /**
     * Null until the first addListener; duplicates, judged by equals, are refused.
     */
    private List<IAnalyticsListener> mAnalyticsListeners = null;
    /**
     * Off by default; while false, module callbacks reach only the Java listeners and never
     * nativeOnEventCallback.
     */
    private boolean mIsNativeListen = false;

    /**
     * User info JSON saved by setUserInfo while no module is registered; init replays it after
     * each later registration, and since it is never cleared every such init sends it again to all
     * cached modules.
     */
    private String customInfo = "";
    private AnalyticsManager() {
    	try {
    		// Provides nativeTrackEvent and nativeOnEventCallback; on failure the instance is
    		// still built, and later native calls throw errors that their callers catch.
    		System.loadLibrary("MSDK");
    	} catch (Throwable e) {
    		Log.e(TAG, "loadLibrary, MSDK, Throwable: " + e.toString());
    	}

        if (mAnalytics == null) {
            mAnalytics = new HashMap<> ();
        }
    }

    /**
     * Not synchronized; the first call builds the instance and later calls return it.
     */
    public static AnalyticsManager getInstance() {
        if (mInstance == null) {
            mInstance = new AnalyticsManager();
        }
        return mInstance;
    }

    public void setDebug(boolean isDebug) {
        mDebug = isDebug;
    }

    /**
     * A null listener or one already present is ignored.
     */
    public void addListener(IAnalyticsListener listener) {
        if (listener == null) {
            return;
        }
        
        if (mAnalyticsListeners == null) {
            mAnalyticsListeners = new ArrayList<IAnalyticsListener> ();
        } else if (mAnalyticsListeners.contains(listener)) {
            return;
        }
        
        try {
            mAnalyticsListeners.add(listener);
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "addListener, Throwable: " + e.toString());
            }
        }
    }
    
    /**
     * Removes the first equal entry; does nothing if no listener was ever added.
     */
    public void removeListener(IAnalyticsListener listener) {
        if (listener == null) {
            return;
        }
        if (mAnalyticsListeners == null) {
            return;
        }
        
        try {
            mAnalyticsListeners.remove(listener);
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "removeListener, Throwable: " + e.toString());
            }
        }
    }
    
    public void setNativeListen(boolean isListen) {
        if (mDebug) {
            Log.d(TAG, "setNativeListen, isListen: " + isListen);
        }
        mIsNativeListen = isListen;
    }
    
    /**
     * Both strings must be non-empty. The type name is lowercased and must then equal an enum
     * constant name exactly, so "Foo" finds only a constant named "foo"; an unknown name, invalid
     * JSON or any later failure is caught and logged in debug mode.
     */
    public void init(String analyticsType, String parametersJsonStr) {
        if (TextUtils.isEmpty(analyticsType)) {
            if (mDebug) {
                Log.e(TAG, "init, analyticsType is null or empty");
            }
            return;
        }
        
        if (TextUtils.isEmpty(parametersJsonStr)) {
            if (mDebug) {
                Log.e(TAG, "init, parametersJsonStr is null or empty");
            }
            return;
        }
        
        try {
            // parse json.
            JSONObject jObject = new JSONObject(parametersJsonStr);
            HashMap<String, Object> parameters = JsonUtil.jsonToHashMap(jObject);
            
            AnalyticsType type = Enum.valueOf(AnalyticsType.class, analyticsType.toLowerCase());
            
            // init corresponding analytics class.
            init(type, parameters);
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "init, Throwable: " + e.toString());
            }
        }
    }
    
    /**
     * Registers one module per type; repeat calls for the same type do nothing. The class name is
     * built from the type, for example name "foo" with class "FooAnalytics" gives
     * "com.cynorix.msdk.analytics.foo.FooAnalytics".
     */
    public void init(AnalyticsType type, HashMap<String, Object> parameters) {
        if (type == null) {
            if (mDebug) {
                Log.e(TAG, "init, analyticsType is null");
            }
            return;
        }
        
        // The application context is fetched once and reused for every module's init.
        if (mContext == null) {
            mContext = ContextUtil.getApplicationContext();
        }
        
        String analyticsType = type.getName();
        
        // Checked by name, so a second init of the same type, even with other parameters, is
        // ignored.
        if (mAnalytics.containsKey(analyticsType)) {
            if (mDebug) {
                Log.w(TAG, "init, type: " + analyticsType + " is inited");
            }
            return;
        }
        
        String className = "com.cynorix.msdk.analytics." + analyticsType + "." + type.getClazzName();
        
        try {
            Class<?> clazz = Class.forName(className);
            // getDeclaredMethod throws when getInstance is absent, which jumps to the outer catch;
            // the newInstance fallback below runs only when getInstance returns null. Passing the
            // Class as receiver works because invoke ignores the receiver for a static method.
            Method method = clazz.getDeclaredMethod("getInstance");
            Object object = null;
            
            if (method != null) {
                object = method.invoke(clazz);
            }

            // if there is no getInstance() method to init, then instance here.
            if (object == null) {
                object = clazz.newInstance();
            }
            
            // put the analytics object to cache.
            mAnalytics.put(analyticsType, (AnalyticsBase)object);
            
            // apply the cached user info.
            if(!TextUtils.isEmpty(customInfo))
                setUserInfo(customInfo);
            
            // setDebug(boolean)
            try {
                // getMethod finds only public methods, including inherited ones; a missing one
                // throws and is logged without undoing registration.
                method = clazz.getMethod("setDebug", boolean.class);
                if (method != null) {
                    method.invoke(object, mDebug);
                }
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "init, setDebug, Throwable: " + e.toString());
                }
            }

            // setListener(IAnalyticsListener)
            try {
                method = clazz.getMethod("setListener", IAnalyticsListener.class);
                if (method != null) {
                	// Builds the shared adapter on first need, so it is never created if no module
                	// has setListener.
                	initListener();
                    method.invoke(object, mAnalyticsListener);
                }
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "init, setListener, Throwable: " + e.toString());
                }
            }
            
            // init(Context, HashMap) of the analytics module.
            method = clazz.getDeclaredMethod("init", Context.class, HashMap.class);
            method.invoke(object, mContext, parameters);
        } catch (Throwable e) {
            // A module whose init is missing or throws is not kept, so isAvailable answers false.
            mAnalytics.remove(analyticsType);
            if (mDebug) {
                Log.e(TAG, "init, can not init: " + analyticsType + ", from: " + type.getClazzName() + ", Throwable: " +
                    e.toString());
            }
        }
    }
    
    /**
     * Parses the JSON once and hands the same map to every cached module, ignoring errors thrown
     * by any one module.
     */
    public void setUserInfo(String parameters){
    	if (TextUtils.isEmpty(parameters)) {
            if (mDebug) {
                Log.e(TAG, "setUserinfo, parameters is null or empty");
            }
            return;
        }
        
        if(mAnalytics != null) {
        	// Saved only when nothing is registered, so init can replay it; the raw string is kept
        	// even if it is not valid JSON, in which case each replay fails the parse and logs.
        	if(mAnalytics.isEmpty()) {
        		customInfo = parameters;
        	}		
            try {
                // parse json.
                JSONObject jObject = new JSONObject(parameters);
                HashMap<String, Object> hashMap = JsonUtil.jsonToHashMap(jObject);
            

            for (AnalyticsBase base: mAnalytics.values()) {
                if (base != null) {
                    try {
                        base.setUserInfo(hashMap);
                    } catch (Throwable e) {}
                }
            }
            }catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "setUserinfo, Throwable: " + e.toString());
                }
            }
        }
    }
    
    /**
     * Lowercases the input before lookup, so only keys stored in lowercase can match; for example
     * "FOO" finds a module registered as "foo".
     */
    public boolean isAvailable(String analyticsType) {
        if (TextUtils.isEmpty(analyticsType)) {
            return false;
        }
        
        analyticsType = analyticsType.toLowerCase();
        
        if (mAnalytics.containsKey(analyticsType)) {
            return true;
        }
        
        return false;
    }
    
	/**
	 * Untyped events bypass the modules and go only to the native library; a null or empty JSON
	 * becomes "{}".
	 */
	public void trackEvent(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            // These two overloads log even when debug is off.
            Log.e(TAG, "trackEvent 1, eventName is null or empty");
            return;
        }
        trackEvent(eventName, null);
    }

	public void trackEvent(String eventName, String jsonStr) {
        if (TextUtils.isEmpty(eventName)) {
            Log.e(TAG, "trackEvent 2, eventName is null or empty");
            return;
        }
        
        if (TextUtils.isEmpty(jsonStr)) {
            jsonStr = "{}";
        }
        
        // track event to native layer to analyse.
        try {
        	nativeTrackEvent(eventName, jsonStr);
        }  catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, nativeTrackEvent, Throwable: " + e.toString());
            }
        }
	}
    
	/**
	 * Parses eventParams, then sends the event to the named cached module; invalid JSON is only
	 * logged, and the event still goes on with null parameters.
	 */
	public void trackEvent(String analyticsType, String eventToken, String eventParams) {
        if (TextUtils.isEmpty(analyticsType)) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, analyticsType is null or empty");
            }
            return;
        }
        
        if (TextUtils.isEmpty(eventToken)) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, eventToken is null or empty");
            }
            return;
        }

        if (TextUtils.isEmpty(eventParams)) {
            eventParams = "{}";
        }
        
        HashMap<String, Object> parameters = null;

        try {
            // parse json.
            JSONObject jObject = new JSONObject(eventParams);
            parameters = JsonUtil.jsonToHashMap(jObject);
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, Throwable: " + e.toString());
            }
        }
        
        try {
            // Resolves to the private HashMap overload because parameters is declared as a
            // HashMap.
            trackEvent(analyticsType, eventToken, parameters);
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, Throwable: " + e.toString());
            }
        }
    }
    
    private void trackEvent(String analyticsType, String eventToken, HashMap<String, Object> eventParams) {
        if (TextUtils.isEmpty(analyticsType)) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, analyticsType is null or empty");
            }
            return;
        }
        
        if (TextUtils.isEmpty(eventToken)) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, eventToken is null or empty");
            }
            return;
        }

        try {
            analyticsType = analyticsType.toLowerCase();
            
            // An unregistered or failed type yields null, and the event is dropped without
            // logging.
            AnalyticsBase base = mAnalytics.get(analyticsType);
            if (base != null) {
                base.trackEvent(eventToken, eventParams);
            }
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, Throwable: " + e.toString());
            }
        }
    }
    
    /**
     * Walks every AnalyticsType, not only registered ones, and resolves each module class afresh;
     * a type whose class or getInstance is missing, or that has no public onReceive, is skipped,
     * and the loop goes on.
     */
    public void onReceive(Context context, Intent intent) {
        for (AnalyticsType type: AnalyticsType.values()) {
            String analyticsType = type.getName();
            String className = "com.cynorix.msdk.analytics." + analyticsType + "." + type.getClazzName();
            
            try {
                Class<?> clazz = Class.forName(className);
                Method method = clazz.getDeclaredMethod("getInstance");
                Object object = null;
                
                if (method != null) {
                    object = method.invoke(clazz);
                }
    
                // if there is no getInstance() method to init, then instance here.
                if (object == null) {
                    object = clazz.newInstance();
                }
                
                // onReceive(Context, Intent)
                try {
                    method = clazz.getMethod("onReceive", Context.class, Intent.class);
                    if (method != null) {
                        method.invoke(object, context, intent);
                    }
                } catch (Throwable e) {
                    if (mDebug) {
                        Log.e(TAG, "onReceive, Throwable: " + e.toString());
                    }
                }
            } catch (Throwable t) {
                if (mDebug) {
                    Log.e(TAG, "onReceive, Throwable: " + t.toString());
                }
            }
        }
    }

    /**
     * true pauses every cached module and false resumes them.
     */
    public void onApplicationPause(boolean pause) {
        if (pause) {
            pause();
        } else {
            resume();
        }
    }
    
    public void onApplicationQuit() {
        // Modules are destroyed but stay cached, so later calls still reach them.
        destroy();
    }

    /**
     * Unlike most entry points, exceptions from a module are not caught here: one throwing module
     * stops the loop and the exception reaches the caller. The same holds for pause and destroy.
     */
    public void resume() {
        if (mAnalytics != null) {
            for (AnalyticsBase base: mAnalytics.values()) {
                if (base != null) {
                    base.resume();
                }
            }
        }
    }
    
    public void pause() {
        if (mAnalytics != null) {
            for (AnalyticsBase base: mAnalytics.values()) {
                if (base != null) {
                    base.pause();
                }
            }
        }
    }
    
    public void destroy() {
        if (mAnalytics != null) {
            for (AnalyticsBase base: mAnalytics.values()) {
                if (base != null) {
                    base.destroy();
                }
            }
        }
    }
    
    private void initListener() {
        // The body runs only once; the trace start and end below happen on that first call, just
        // before the adapter is built.
        if (mAnalyticsListener == null) {
        	
        	startTraceLog();
            endTraceLog();
        	
            // Each callback turns empty parameters into "{}" and calls listeners in list order,
            // catching each listener's failure. It then forwards to nativeOnEvent with the type's
            // name and the callback's own name.
            mAnalyticsListener = new IAnalyticsListener() {
                public void onSessionTrackingSucceeded(AnalyticsType analyticsType, String parameters) {
                    if (TextUtils.isEmpty(parameters)) {
                        parameters = "{}";
                    }
                    
                    if (mAnalyticsListeners != null) {
                        for (int i = 0; i < mAnalyticsListeners.size(); i ++) {
                            try {
                                mAnalyticsListeners.get(i).onSessionTrackingSucceeded(analyticsType, parameters);
                            } catch (Throwable e) {
                                if (mDebug) {
                                    Log.e(TAG, "onSessionTrackingSucceeded, Throwable: " + e.toString());
                                }
                            }
                        }
                    }
                    
                    // Runs after all Java listeners, whether or not any of them failed.
                    nativeOnEvent(analyticsType.getName(), "onSessionTrackingSucceeded", parameters);
                }
                
                public void onSessionTrackingFailed(AnalyticsType analyticsType, String parameters) {
                    if (TextUtils.isEmpty(parameters)) {
                        parameters = "{}";
                    }
                    
                    if (mAnalyticsListeners != null) {
                        for (int i = 0; i < mAnalyticsListeners.size(); i ++) {
                            try {
                                mAnalyticsListeners.get(i).onSessionTrackingFailed(analyticsType, parameters);
                            } catch (Throwable e) {
                                if (mDebug) {
                                    Log.e(TAG, "onSessionTrackingFailed, Throwable: " + e.toString());
                                }
                            }
                        }
                    }
                    
                    nativeOnEvent(analyticsType.getName(), "onSessionTrackingFailed", parameters);
                }
                
                public void onEventTrackingSucceeded(AnalyticsType analyticsType, String parameters) {
                    if (TextUtils.isEmpty(parameters)) {
                        parameters = "{}";
                    }
                    
                    if (mAnalyticsListeners != null) {
                        for (int i = 0; i < mAnalyticsListeners.size(); i ++) {
                            try {
                                mAnalyticsListeners.get(i).onEventTrackingSucceeded(analyticsType, parameters);
                            } catch (Throwable e) {
                                if (mDebug) {
                                    Log.e(TAG, "onEventTrackingSucceeded, Throwable: " + e.toString());
                                }
                            }
                        }
                    }
                    
                    nativeOnEvent(analyticsType.getName(), "onEventTrackingSucceeded", parameters);
                }
                
                public void onEventTrackingFailed(AnalyticsType analyticsType, String parameters) {
                    if (TextUtils.isEmpty(parameters)) {
                        parameters = "{}";
                    }
                    
                    if (mAnalyticsListeners != null) {
                        for (int i = 0; i < mAnalyticsListeners.size(); i ++) {
                            try {
                                mAnalyticsListeners.get(i).onEventTrackingFailed(analyticsType, parameters);
                            } catch (Throwable e) {
                                if (mDebug) {
                                    Log.e(TAG, "onEventTrackingFailed, Throwable: " + e.toString());
                                }
                            }
                        }
                    }
                    
                    nativeOnEvent(analyticsType.getName(), "onEventTrackingFailed", parameters);
                }
                
                public void onAttributionChanged(AnalyticsType analyticsType, String parameters) {
                    if (TextUtils.isEmpty(parameters)) {
                        parameters = "{}";
                    }
                    
                    if (mAnalyticsListeners != null) {
                        for (int i = 0; i < mAnalyticsListeners.size(); i ++) {
                            try {
                                mAnalyticsListeners.get(i).onAttributionChanged(analyticsType, parameters);
                            } catch (Throwable e) {
                                if (mDebug) {
                                    Log.e(TAG, "onAttributionChanged, Throwable: " + e.toString());
                                }
                            }
                        }
                    }
                    
                    nativeOnEvent(analyticsType.getName(), "onAttributionChanged", parameters);
                }
            };
        }
    }

    /**
     * Looks up the trace class reflectively and catches every failure, logging only in debug mode,
     * so a missing class does not stop analytics. Opens a trace named "MSDKInitAnalytics" that
     * endTraceLog closes.
     */
    public  void startTraceLog() {
        String className = "com.cynorix.msdk.core.trace.MSDKTrace";
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod("getInstance");
            Object object = null;

            if (method != null) {
                object = method.invoke(clazz);
            }

            if (object == null) {
                object = clazz.newInstance();
            }
            try {
                method = clazz.getMethod("startTrace",String.class);
                if (method != null) {
                    method.invoke(object, "MSDKInitAnalytics");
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

    /**
     * Closes the same trace key, passing true as the boolean argument.
     */
    public  void endTraceLog() {
        String className = "com.cynorix.msdk.core.trace.MSDKTrace";
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod("getInstance");
            Object object = null;

            if (method != null) {
                object = method.invoke(clazz);
            }

            if (object == null) {
                object = clazz.newInstance();
            }

            try {
                method = clazz.getMethod("endTrace", String.class, boolean.class);
                if (method != null) {
                    method.invoke(object, "MSDKInitAnalytics", true);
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

    /**
     * Logs every call in debug mode before any check, then drops the event when native listening
     * is off or the type or callback name is empty.
     */
    private void nativeOnEvent(String analyticsType, String callback, String parameters) {
        if (mDebug) {
            Log.d(TAG, "nativeOnEvent, mIsNativeListen :" + mIsNativeListen + ", analyticsType: " + analyticsType
                + ", callbackName: " + callback + ", parameters: " + parameters);
        }
        
        if (!mIsNativeListen) {
            return;
        }
        
        if (TextUtils.isEmpty(analyticsType)) {
            return;
        }
        
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        
        if (TextUtils.isEmpty(parameters)) {
            parameters = "{}";
        }
        
        try {
            nativeOnEventCallback(analyticsType, callback, parameters);
        }  catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "nativeOnEvent, Throwable: " + e.toString());
            }
        }
    }
    
    /**
     * Both are implemented in the library loaded by the constructor; if loading failed, calls
     * throw UnsatisfiedLinkError, which the callers catch.
     */
    private static native void nativeOnEventCallback(String analyticsType, String callback, String parameters);
    private static native void nativeTrackEvent(String eventName, String jsonStr);
}
