// Stand-in for Tencent mars xlog's Xlog appender (com.tencent.mars:mars-xlog, not available here):
// writes the log lines, as plain text, into <logDir>/<namePrefix>_<yyyyMMdd>[_n].xlog in the folder
// it is opened on, starting a new _n file when one reaches the max file size. Lines are written as
// they come, so flushing has nothing left to do. Only the default instance (pointer 0) exists.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Log.LogImp {

    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    public static final int AppednerModeAsync = 0;

    private static int level;
    private static String logDir;
    private static String namePrefix;
    private static boolean consoleOpen;
    private static long maxFileSize;

    public static synchronized void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir,
                                         String nameprefix, String pubkey) {
        Xlog.level = level;
        Xlog.logDir = logDir;
        Xlog.namePrefix = nameprefix;
        new File(logDir).mkdirs();
    }

    @Override
    public void setConsoleLogOpen(long logInstancePtr, boolean isOpen) {
        consoleOpen = isOpen;
    }

    /**
     * Deletes the log files older than aliveSeconds.
     */
    public void setMaxAliveTime(long logInstancePtr, long aliveSeconds) {
        File[] files = logDir != null ? new File(logDir).listFiles() : null;
        if (files != null) {
            long oldest = System.currentTimeMillis() - aliveSeconds * 1000;
            for (File file : files) {
                if (file.lastModified() < oldest) {
                    file.delete();
                }
            }
        }
    }

    public void setMaxFileSize(long logInstancePtr, long maxBytes) {
        maxFileSize = maxBytes;
    }

    @Override
    public synchronized void log(long logInstancePtr, int level, String tag, String log) {
        if (consoleOpen) {
            android.util.Log.println(level >= LEVEL_ERROR ? android.util.Log.ERROR
                    : level >= LEVEL_WARNING ? android.util.Log.WARN : android.util.Log.DEBUG, tag, log);
        }
        if (logDir == null || level < Xlog.level) {
            return;
        }
        Date now = new Date();
        String base = namePrefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        File file = new File(logDir, base + ".xlog");
        for (int n = 1; maxFileSize > 0 && file.length() >= maxFileSize; n++) {
            file = new File(logDir, base + "_" + n + ".xlog");
        }
        String mark = level >= LEVEL_ERROR ? "E" : level >= LEVEL_WARNING ? "W" : "D";
        try (Writer out = new FileWriter(file, true)) {
            out.write("[" + mark + "][" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                    + "][" + tag + "] " + log + "\n");
        } catch (IOException e) {
            android.util.Log.e("Xlog", "write " + file + ": " + e);
        }
    }

    @Override
    public void appenderFlush(long logInstancePtr, boolean isSync) {
    }

    @Override
    public synchronized void appenderClose() {
        logDir = null;
    }
}
