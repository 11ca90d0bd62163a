package com.cynorix.msdk.crashlytics.base;

import android.content.Context;

import java.util.HashMap;

/**
 * The CrashlyticsBase class.<br/>
 * <br>
 * 异常分析基类，定义基本接口接口<br/>
 * <br/>
 */
public abstract class CrashlyticsBase {
    /**
     * 异常分析debug运行标记，true打印log
     */
    private boolean mDebug = false;
    /**
     * 上下文
     */
    private Context mContext = null;
    /**
     * 异常上报监听器
     */
    protected NotifyListener mNotifyListener = null;

    /**
     * 初始化监听器，用于上报初始化情况到外部SDK<br/>
     */
    abstract public static interface NotifyListener {
        /**
         * 上报Exception，并由msdk输出到外部公共SDK
         *
         * @param type   异常分析类型
         * @param params 参数
         */
        void onHandleException(CrashlyticsType type, HashMap<String, String> params);

        /**
         * 上报ANR，并由msdk输出到外部公共SDK
         *
         * @param type   异常分析类型
         * @param params 参数
         */
        void onHandleANR(CrashlyticsType type, HashMap<String, String> params);
    }

    /**
     * 设置调试运行状态<br/>
     *
     * @param debug 是否调试
     */
    public void setDebug(boolean debug) {
        // The manager sets this reflectively before calling init, so subclasses can read isDebug()
        // inside init.
        mDebug = debug;
    }

    /**
     * 设置上下文对象<br/>
     * <br>
     *
     * @param context 上下文对象
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 获取调试运行状态<br/>
     *
     * @return 返回是否调试运行状态
     */
    public boolean isDebug() {
        return mDebug;
    }

    /**
     * 获取上下文对象<br/>
     *
     * @return 返回上下文对象
     */
    public Context getContext() {
        // The manager never calls setContext; it passes the context to init instead. This stays
        // null unless the subclass stores it.
        return mContext;
    }

    /**
     * 获取sdk版本号<br/>
     *
     * @return 返回SDK版本号
     */
    abstract public String getSDKVersion();

    /**
     * 初始化sdk<br/>
     *
     * @param context 上下文对象
     * @param data    初始化数据
     */
    abstract public void init(Context context, HashMap<String, Object> data);

    /**
     * 设置用户信息<br/>
     *
     * @param userInfo 用户信息
     */
    public void setUserInfo(HashMap<String, Object> userInfo) {

    }

    /**
     * 设置异常上报监听器，用于上报异常信息到外部SDK<br/>
     *
     * @param listener 监听器对象
     */
    public void setNotifyListener(CrashlyticsBase.NotifyListener listener) {
        // The manager passes its forwarding wrapper here before calling init, so mNotifyListener
        // is already set during init.
        mNotifyListener = listener;
    }

    /**
     * 捕获未处理异常
     *
     * @param t 异常所在的线程
     * @param e 异常信息
     */
    abstract public void SendUncaughtException(Thread t, Throwable e);
}
