/*
 * Runs every EventDao call on one background thread and hands results back through callbacks
 * instead of return values. The constructor's first queued task opens the shared database and
 * fetches the DAO, and since the executor runs tasks one at a time in submission order, each later
 * task finds eventDao set and sees the effects of earlier writes. Callbacks run on that worker
 * thread, not on the caller's. Each public method returns as soon as its task is queued, and only
 * a failure to queue is caught and logged here.
 */
package com.cynorix.msdk.core.datareport.database;

import com.cynorix.msdk.core.datareport.database.callbacks.MSDKDatabaseCallback.MSDKDatabaseDeleteCallback;
import com.cynorix.msdk.core.datareport.database.callbacks.MSDKDatabaseCallback.MSDKDatabaseInsertCallback;
import com.cynorix.msdk.core.datareport.database.callbacks.MSDKDatabaseCallback.MSDKDatabaseQueryCallback;
import com.cynorix.msdk.core.datareport.database.callbacks.MSDKDatabaseCallback.MSDKDatabaseQuerySizeCallback;
import com.cynorix.msdk.core.datareport.database.callbacks.MSDKDatabaseCallback.MSDKDatabaseUpdateCallback;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MSDKDatabaseHelper {
    private final static String MSDK_DATABASE = "msdk_database";
    /**
     * Fallback for the default findEvent size when the constructor gets a count of 0 or less.
     */
    private static int QUERY_EVENTS_LIMIT_DEFAULT = 5;
    private MSDKReportDatabase msdkReportDatabase;
    private EventDao eventDao;
    private ExecutorService databaseTask;
    private int maxRecordCount;

    public MSDKDatabaseHelper(int count) {
        // For example, new MSDKDatabaseHelper(0) makes findEvent(callback) fetch up to 5 rows, and
        // new MSDKDatabaseHelper(20) up to 20.
        maxRecordCount = (count > 0) ? count : QUERY_EVENTS_LIMIT_DEFAULT;
        // A single thread serialises all database work, which keeps Room's blocking calls off the
        // main thread, where Room rejects them.
        databaseTask = Executors.newSingleThreadExecutor();
        // Queued first, so opening the database happens on the worker thread before any query or
        // write task.
        databaseTask.execute(() -> {
            msdkReportDatabase = MSDKReportDatabase.getInstance();
            eventDao = msdkReportDatabase.eventDao();
        });
    }

    public void insertEvent(final ReportEvent event, final MSDKDatabaseInsertCallback callback) {
        try {
            // The try covers only the queueing; an exception thrown inside run() happens on the
            // worker thread, escapes this method, and the callback is then not called.
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The returned id is whatever insertEvent produced, passed unchanged to the
                    // callback.
                    long id = eventDao.insertEvent(event);
                    if (callback != null) {
                        callback.onInsertSuccess(id);
                    }
                }
            });
        } catch (Throwable e) {
            // Unlike the other methods, this one also prints the stack trace.
            XLogger.d("run_time_error", "msdk_database insertEvent: " + event.toString() + "error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The caller's limit replaces maxRecordCount, and the newest upload-0 rows come back first.
     */
    public void findEvent(final int limit, final MSDKDatabaseQueryCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    List<ReportEvent> events = eventDao.getEvents(limit);
                    if (callback != null) {
                        callback.onQueryFinish(events);
                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database findEvent: " + e.getMessage());
        }
    }

    //findEvent default
    public void findEvent(final MSDKDatabaseQueryCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Uses the size fixed in the constructor.
                    List<ReportEvent> events = eventDao.getEvents(maxRecordCount);
                    if (callback != null) {
                        callback.onQueryFinish(events);
                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database findEvent: " + e.getMessage());
        }
    }

    public void updatePending() {
        try {
            // No callback: callers cannot tell when rows marked 2 have been reset to 0, but any
            // task queued after this one sees the change.
            databaseTask.execute(() -> eventDao.updatePendingEvents());
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database findPending: " + e.getMessage());
        }
    }

    /**
     * Returns upload-0 rows oldest first, the reverse of findEvent's order.
     */
    public void getLocalCache(final int limit, final MSDKDatabaseQueryCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    List<ReportEvent> events = eventDao.getLocalEventsCache(limit);
                    if (callback != null) {
                        callback.onQueryFinish(events);
                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database getLocalCache: " + e.getMessage());
        }
    }

    /**
     * Returns the oldest rows of any upload state, limited by the caller.
     */
    public void getHalfEvents(final int limit, final MSDKDatabaseQueryCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    List<ReportEvent> events = eventDao.getHalf(limit);
                    if (callback != null) {
                        callback.onQueryFinish(events);
                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database getHalfEvents: " + e.getMessage());
        }
    }

    /**
     * The three size methods report counts for the whole table, for rows with upload 0 and for
     * rows with upload 1.
     */
    public void getEventSize(final MSDKDatabaseQuerySizeCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    int size = eventDao.getAllSize();
                    if (callback != null) {
                        callback.onQueryFinish(size);
                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database getEventSize: " + e.getMessage());
        }
    }

    public void getEventSizeOfUnUpload(final MSDKDatabaseQuerySizeCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    int size = eventDao.getAllSizeOfUnUpLoad();
                    if (callback != null) {
                        callback.onQueryFinish(size);
                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database getEventSizeOfUnUpload: " + e.getMessage());
        }
    }

    public void getEventSizeOfUpLoaded(final MSDKDatabaseQuerySizeCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    int size = eventDao.getAllSizeOfUpLoaded();
                    if (callback != null) {
                        callback.onQueryFinish(size);
                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database getEventSizeOfUpLoaded: " + e.getMessage());
        }
    }

    /**
     * The row is matched by event.id and every stored column is overwritten from the passed event.
     */
    public void updateEvent(final ReportEvent event, final MSDKDatabaseUpdateCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    BaseUtil.MSDKLogD("datareport", "update event " + event.id);
                    // count is 1 when the id existed and 0 otherwise, and is passed unchanged to
                    // onUpdateFinished.
                    int count = eventDao.updateEvent(event);
                    if (callback != null) {
                        callback.onUpdateFinished(count);
                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database updateEvent: " + e.getMessage());
        }
    }

    /**
     * Rows are matched by id only; onDeleteEventFinish is called even when no row had that id.
     */
    public void deleteEvent(final ReportEvent event, final MSDKDatabaseDeleteCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    eventDao.deleteEvent(event);
                    if (callback != null) {
                        callback.onDeleteEventFinish();
                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database deleteEvent: " + e.getMessage());
        }
    }

    public void deleteEvents(final List<ReportEvent> events, final MSDKDatabaseDeleteCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The whole list is deleted in one transaction before the single callback.
                    eventDao.deleteEvents(events);
                    if (callback != null) {
                        callback.onDeleteEventFinish();
                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database deleteEvents: " + e.getMessage());
        }
    }
}
