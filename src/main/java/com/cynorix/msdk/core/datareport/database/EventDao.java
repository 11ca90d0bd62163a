/*
 * Declares the Room queries over the reportevent table, whose integer upload column splits the
 * rows: getEvents and getLocalEventsCache read only rows with upload 0, updatePendingEvents turns
 * 2 back into 0, and the three counts cover all rows, rows with 0 and rows with 1.
 */
package com.cynorix.msdk.core.datareport.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface EventDao {

    @Insert
    long insertEvent(ReportEvent event);

    @Delete
    void deleteEvent(ReportEvent event);

    @Delete
    void deleteEvents(List<ReportEvent> events);

    @Update
    int updateEvent(ReportEvent event);

    /**
     * Moves every row marked 2 back to 0, so the upload=0 reads return those rows again.
     */
    @Query("UPDATE reportevent SET upload = 0 WHERE upload = 2")
    void updatePendingEvents();

    @Query("SELECT COUNT(*) FROM reportevent")
    int getAllSize();

    @Query("SELECT COUNT(*) FROM reportevent WHERE upload=0")
    int getAllSizeOfUnUpLoad();

    @Query("SELECT COUNT(*) FROM reportevent WHERE upload=1")
    int getAllSizeOfUpLoaded();

    @Query("SELECT * FROM reportevent WHERE upload=0 ORDER BY id DESC LIMIT :limit")
    List<ReportEvent> getEvents(int limit);

    @Query("SELECT * FROM reportevent WHERE upload=0 ORDER BY id  LIMIT :limit")
    List<ReportEvent> getLocalEventsCache(int limit);

    @Query("SELECT * FROM reportevent ORDER BY id LIMIT :limit")
    List<ReportEvent> getHalf(int limit);

}
