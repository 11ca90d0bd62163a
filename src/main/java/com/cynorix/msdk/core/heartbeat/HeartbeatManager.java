/*
 * Lazy singleton through a holder class, created on the first getInstance call. It owns one
 * HeartbeatLooper, whose Handler binds to that first caller's thread. startHeartbeat sets the
 * interval in seconds and then starts the loop.
 */
package com.cynorix.msdk.core.heartbeat;

public class HeartbeatManager {

    private HeartbeatLooper mLooper;

    private HeartbeatManager() {
        mLooper = new HeartbeatLooper();
    }

    private static class HeartbeatSingletonHolder {
        private static HeartbeatManager INSTANCE = new HeartbeatManager();
    }

    public static HeartbeatManager getInstance() {
        return HeartbeatSingletonHolder.INSTANCE;
    }

    /**
     * 开启心跳
     * @param interval 时间间隔 (单位：秒)
     */
    public void startHeartbeat(int interval) {
        mLooper.setTimeInterval(interval);
        mLooper.startLoop();
    }

    /**
     * 停止心跳
     */
    public void shutdownHeartbeat() {
        mLooper.stopLoop();
    }

}
