/*
 * Room database implementation backing a single table, ReportEvent. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops, opens and validates the schema at version 1, then
 * asks the configured factory for the SQLite helper. createInvalidationTracker registers the same
 * table for change tracking. clearAllTables empties the table and compacts the file, and eventDao
 * hands out one shared EventDao_Impl bound to this database.
 */
package com.cynorix.msdk.core.datareport.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class MSDKReportDatabase_Impl extends MSDKReportDatabase {
  /**
   * Volatile so the double-checked lock in eventDao publishes a fully built DAO to other threads.
   */
  private volatile EventDao _eventDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The two hash strings passed after the delegate are the identity hash and the legacy hash;
    // RoomOpenHelper checks the value stored in room_master_table against them on open, to detect
    // a file whose schema differs from this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column list must match the TableInfo built in onValidateSchema; changing one without
        // the other makes validation fail on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReportEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trace_id` TEXT, `event_time` INTEGER NOT NULL, `event_content` TEXT, `upload` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on key 42 keeps a single identity row, holding the same hash as the
        // first string argument passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '918b795fb8f0af8910cd38c230e10f40')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ReportEvent`");
        // Listeners get onDestructiveMigration only after the table has been dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before listener
        // callbacks run, since both may use the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears Room's FTS sync triggers before any migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Expected schema: id is the non-null primary key at position 1, event_time and upload are
        // non-null, and the text columns are nullable; there are no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsReportEvent = new HashMap<String, TableInfo.Column>(5);
        _columnsReportEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportEvent.put("trace_id", new TableInfo.Column("trace_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportEvent.put("event_time", new TableInfo.Column("event_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportEvent.put("event_content", new TableInfo.Column("event_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportEvent.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReportEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReportEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReportEvent = new TableInfo("ReportEvent", _columnsReportEvent, _foreignKeysReportEvent, _indicesReportEvent);
        // Reads the live table definition and compares it with the expected one; any mismatch in
        // type, nullability, key position, foreign keys or indices gives a false result whose
        // message shows both forms.
        final TableInfo _existingReportEvent = TableInfo.read(_db, "ReportEvent");
        if (! _infoReportEvent.equals(_existingReportEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "ReportEvent(com.cynorix.msdk.core.datareport.database.ReportEvent).\n"
                  + " Expected:\n" + _infoReportEvent + "\n"
                  + " Found:\n" + _existingReportEvent);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "918b795fb8f0af8910cd38c230e10f40", "4d2a7e5cd5b5eca02f567b20dbe5fdb5");
    // The helper takes its file name from the configuration, while the factory decides which
    // SQLite implementation is used.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty shadow-table and view maps, so ReportEvent is the only observed table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ReportEvent");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread, because the delete, checkpoint and VACUUM below block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ReportEvent`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoints the WAL after the transaction so the deletions reach the main file. VACUUM
      // runs only when no outer transaction is open, because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public EventDao eventDao() {
    // Fast path without locking once the DAO is built; the second null check inside synchronized
    // ensures that two racing callers get the same instance.
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        if(_eventDao == null) {
          _eventDao = new EventDao_Impl(this);
        }
        return _eventDao;
      }
    }
  }
}
