/*
 * Implements EventDao against a RoomDatabase. Writes go through prebuilt adapters or a shared
 * statement inside a begin/success/end transaction, so a throw before setTransactionSuccessful
 * rolls the change back. Reads borrow a pooled RoomSQLiteQuery, bind the limit, walk the cursor
 * into new ReportEvent objects, and close the cursor and release the query in finally. All state
 * is the database handle and the adapters built once in the constructor, which methods reuse on
 * every call.
 */
package com.cynorix.msdk.core.datareport.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventDao_Impl implements EventDao {
  // Every adapter and statement below is bound to this same database, and each method opens its
  // transactions on it.
  private final RoomDatabase __db;

  // Produces the row id returned by insertEvent.
  private final EntityInsertionAdapter<ReportEvent> __insertionAdapterOfReportEvent;

  // Deletes by id alone, so the other fields of the passed event do not affect which row goes.
  private final EntityDeletionOrUpdateAdapter<ReportEvent> __deletionAdapterOfReportEvent;

  // Writes every column of the matching row and reports how many rows changed.
  private final EntityDeletionOrUpdateAdapter<ReportEvent> __updateAdapterOfReportEvent;

  // Holds one compiled UPDATE that updatePendingEvents acquires and releases on each call instead
  // of compiling it again.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePendingEvents;

  public EventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReportEvent = new EntityInsertionAdapter<ReportEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so the database picks the key, while a nonzero id is
        // inserted as given and a clash with an existing id aborts the insert.
        return "INSERT OR ABORT INTO `ReportEvent` (`id`,`trace_id`,`event_time`,`event_content`,`upload`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportEvent value) {
        // Bind indexes follow the column order in the INSERT text: 1 id, 2 trace_id, 3 event_time,
        // 4 event_content, 5 upload.
        stmt.bindLong(1, value.id);
        // Null strings must be bound with bindNull, since bindString does not take null.
        if (value.traceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.traceId);
        }
        stmt.bindLong(3, value.eventTime);
        if (value.eventContent == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.eventContent);
        }
        stmt.bindLong(5, value.upload);
      }
    };
    this.__deletionAdapterOfReportEvent = new EntityDeletionOrUpdateAdapter<ReportEvent>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ReportEvent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportEvent value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfReportEvent = new EntityDeletionOrUpdateAdapter<ReportEvent>(__db) {
      @Override
      public String createQuery() {
        // The id appears both in SET and in WHERE, so a row keeps its id and only its other
        // columns change.
        return "UPDATE OR ABORT `ReportEvent` SET `id` = ?,`trace_id` = ?,`event_time` = ?,`event_content` = ?,`upload` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportEvent value) {
        stmt.bindLong(1, value.id);
        if (value.traceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.traceId);
        }
        stmt.bindLong(3, value.eventTime);
        if (value.eventContent == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.eventContent);
        }
        stmt.bindLong(5, value.upload);
        // Index 6 fills the WHERE clause; an event whose id is not in the table updates nothing
        // and yields 0.
        stmt.bindLong(6, value.id);
      }
    };
    this.__preparedStmtOfUpdatePendingEvents = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE reportevent SET upload = 0 WHERE upload = 2";
        return _query;
      }
    };
  }

  @Override
  public long insertEvent(ReportEvent event) {
    // Throws if called while a suspending Room transaction is running on this thread, before any
    // transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, for example 7 when the table's largest id was 6 and the event's id
      // was 0.
      long _result = __insertionAdapterOfReportEvent.insertAndReturnId(event);
      // Only marked successful after the insert returns; if it throws, endTransaction in finally
      // rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEvent(ReportEvent event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfReportEvent.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEvents(List<ReportEvent> events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All deletions of the list share one transaction, so a failure partway leaves every row of
      // the list in place.
      __deletionAdapterOfReportEvent.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateEvent(ReportEvent event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Only one entity is handled, so the total equals that single row count, 0 or 1.
      _total += __updateAdapterOfReportEvent.handle(event);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePendingEvents() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is handed back even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePendingEvents.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePendingEvents.release(_stmt);
    }
  }

  @Override
  public int getAllSize() {
    final String _sql = "SELECT COUNT(*) FROM reportevent";
    // A pooled query with zero bind arguments; release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row, and the 0 branch only covers a cursor with no first row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getAllSizeOfUnUpLoad() {
    final String _sql = "SELECT COUNT(*) FROM reportevent WHERE upload=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getAllSizeOfUpLoaded() {
    final String _sql = "SELECT COUNT(*) FROM reportevent WHERE upload=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReportEvent> getEvents(int limit) {
    // DESC returns the newest ids first: with upload-0 ids 1 to 10 and limit 3, the result is 10,
    // 9, 8.
    final String _sql = "SELECT * FROM reportevent WHERE upload=0 ORDER BY id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is bound as a long into the single placeholder; SQLite returns no rows for 0 and
    // all matching rows for a negative limit.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and a missing column throws
      // instead of reading wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTraceId = CursorUtil.getColumnIndexOrThrow(_cursor, "trace_id");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfEventContent = CursorUtil.getColumnIndexOrThrow(_cursor, "event_content");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      // Sized from the cursor's row count so the list does not grow while filling; an empty result
      // gives an empty list, never null.
      final List<ReportEvent> _result = new ArrayList<ReportEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReportEvent _item;
        _item = new ReportEvent();
        // id is read as an int, while event_time keeps its full long value.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.traceId = _cursor.getString(_cursorIndexOfTraceId);
        _item.eventTime = _cursor.getLong(_cursorIndexOfEventTime);
        _item.eventContent = _cursor.getString(_cursorIndexOfEventContent);
        _item.upload = _cursor.getInt(_cursorIndexOfUpload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReportEvent> getLocalEventsCache(int limit) {
    // Ascending order returns the oldest upload-0 rows first: with ids 1 to 10 and limit 3, the
    // result is 1, 2, 3.
    final String _sql = "SELECT * FROM reportevent WHERE upload=0 ORDER BY id  LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTraceId = CursorUtil.getColumnIndexOrThrow(_cursor, "trace_id");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfEventContent = CursorUtil.getColumnIndexOrThrow(_cursor, "event_content");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final List<ReportEvent> _result = new ArrayList<ReportEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReportEvent _item;
        _item = new ReportEvent();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.traceId = _cursor.getString(_cursorIndexOfTraceId);
        _item.eventTime = _cursor.getLong(_cursorIndexOfEventTime);
        _item.eventContent = _cursor.getString(_cursorIndexOfEventContent);
        _item.upload = _cursor.getInt(_cursorIndexOfUpload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReportEvent> getHalf(int limit) {
    // No upload filter: rows in every upload state are returned oldest id first, up to the limit.
    final String _sql = "SELECT * FROM reportevent ORDER BY id LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTraceId = CursorUtil.getColumnIndexOrThrow(_cursor, "trace_id");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfEventContent = CursorUtil.getColumnIndexOrThrow(_cursor, "event_content");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final List<ReportEvent> _result = new ArrayList<ReportEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReportEvent _item;
        _item = new ReportEvent();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.traceId = _cursor.getString(_cursorIndexOfTraceId);
        _item.eventTime = _cursor.getLong(_cursorIndexOfEventTime);
        _item.eventContent = _cursor.getString(_cursorIndexOfEventContent);
        _item.upload = _cursor.getInt(_cursorIndexOfUpload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
