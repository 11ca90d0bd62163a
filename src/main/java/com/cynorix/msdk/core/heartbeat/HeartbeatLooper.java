/*
 * Runs a repeating heartbeat on an Android Handler. startLoop posts mTask once after timeInterval.
 * Each run calls the native heartbeat, lets XLogger check its log work, uploads and resets the
 * network call counter when Request says it is due, asks DataReportManager to retry pending
 * uploads, and then reposts itself. stopLoop removes the pending posts, which ends the cycle.
 * setTimeInterval should be called before startLoop, because each post reads the current interval.
 */
package com.cynorix.msdk.core.heartbeat;

import android.os.Handler;

import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.network.Request;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;

public class HeartbeatLooper {

    private final static String TAG = "HeartbeatLooper";
    // 时间间隔(默认时间: 1分钟. 单位: 秒)
    private static final long TIME_INTERVAL_DEFAULT = 60;

    // 时间间隔 (单位: 毫秒)
    private long timeInterval = TIME_INTERVAL_DEFAULT;

    private Handler mHandler;

    public HeartbeatLooper() {
        // Handler() binds to the Looper of the constructing thread, so every beat runs on that
        // thread; on a thread without a Looper this constructor throws.
        mHandler = new Handler();
    }

    /**
     * 设置时间间隔
     * @param interval 时间间隔 (单位: 秒)
     */
    public void setTimeInterval(long interval) {
        BaseUtil.MSDKLogD(TAG, "setTimeInterval: " + interval);
        // Converts seconds to milliseconds for postDelayed, e.g. 30 becomes 30000.
        this.timeInterval = interval * 1000;
    }

    /**
     * 开始循环
     */
    public void startLoop() {
        BaseUtil.MSDKLogD(TAG, "startLoop: ");
        mHandler.postDelayed(mTask, timeInterval);
    }

    /**
     * 停止循环
     */
    public void stopLoop() {
        BaseUtil.MSDKLogD(TAG, "stopLoop: ");
        // removeCallbacks drops every queued post of mTask, including duplicates left by repeated
        // startLoop calls.
        mHandler.removeCallbacks(mTask);
    }

    private Runnable mTask = new Runnable() {
        @Override
        public void run() {
            // The next beat is posted at the end of the try, or in the catch when a step throws.
            try {
                BaseUtil.MSDKLogD(TAG, "on heartbeat");
                nativeOnHeartbeat();
                // 开始检查XLog日志
                XLogger.getInstance().tryToDoWorkWithHeart();
                // 检查是否需要上传curl统计
                if (Request.isNeedUploadCount()) {
                    // The counter snapshot is read before cleaning, so the uploaded string holds
                    // exactly the counts that are then reset.
                    String countOfNetwork = Request.getCountOfNetwork();
                    BaseUtil.MSDKLogD(TAG, countOfNetwork);
                    // 清空网络计数
                    Request.cleanCountOfNetwork();
                    // 上传归因事件(msdk_curl_count)
                    DataReportManager.trackAttribution("msdk_curl_count", countOfNetwork);
                }
                // 尝试重新上传数据
                DataReportManager.getInstance().reUploadData();
                // 安排下一次心跳
                mHandler.postDelayed(mTask, timeInterval);
            } catch (Throwable e) {
                e.printStackTrace();
                mHandler.postDelayed(mTask, timeInterval);
            }
        }
    };

    /**
     * 处理心跳(JNI方法)
     */
    private static native void nativeOnHeartbeat();

}
