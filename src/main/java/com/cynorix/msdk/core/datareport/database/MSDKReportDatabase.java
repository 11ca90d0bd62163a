/*
 * Defines the single-entity Room database file for ReportEvent rows and gives out one shared
 * instance, built lazily on the first getInstance call.
 */
package com.cynorix.msdk.core.datareport.database;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.cynorix.msdk.core.util.BaseUtil;

@Database(entities = {ReportEvent.class}, version = 1, exportSchema = false)

public abstract class MSDKReportDatabase extends RoomDatabase {

    private static final String DB_NAME = "msdk_report_events.db";

    public abstract EventDao eventDao();

    public static MSDKReportDatabase getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static MSDKReportDatabase create() {
        // The builder does not allow main-thread queries, so Room throws if this database is used
        // from the main thread.
        return Room.databaseBuilder(BaseUtil.getContext(), MSDKReportDatabase.class,
                DB_NAME).build();
    }

    // The JVM initialises this holder class once, on first use, so concurrent first calls still
    // share one database.
    private static class SingletonHolder {
        private static MSDKReportDatabase INSTANCE = create();
    }
}
