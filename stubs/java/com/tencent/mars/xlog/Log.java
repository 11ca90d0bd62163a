// Stand-in for Tencent mars xlog's Log (com.tencent.mars:mars-xlog, not available here): hands each
// line to the LogImp set on it (the Xlog stand-in, which writes it into a file).
package com.tencent.mars.xlog;

public class Log {

    public interface LogImp {
        void log(long logInstancePtr, int level, String tag, String log);

        void setConsoleLogOpen(long logInstancePtr, boolean isOpen);

        void appenderFlush(long logInstancePtr, boolean isSync);

        void appenderClose();
    }

    private static LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        if (logImp != null) {
            logImp.setConsoleLogOpen(0, isOpen);
        }
    }

    public static void appenderFlush() {
        if (logImp != null) {
            logImp.appenderFlush(0, false);
        }
    }

    public static void appenderClose() {
        if (logImp != null) {
            logImp.appenderClose();
        }
    }

    public static void d(String tag, String msg) {
        if (logImp != null) {
            logImp.log(0, Xlog.LEVEL_DEBUG, tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logImp != null) {
            logImp.log(0, Xlog.LEVEL_WARNING, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logImp != null) {
            logImp.log(0, Xlog.LEVEL_ERROR, tag, msg);
        }
    }
}
