/*
 * Local SQLite store for queued analytics events plus one row of tracker state. Events are saved
 * with no metrics_id, which marks them pending, and assignMetricsId stamps all pending rows with a
 * batch id. drainEventsJson joins head_metrics and events rows into one string and bumps the retry
 * count of batched events; on a later drain it first deletes those already drained three times.
 * clearMetrics removes every batched event and head row. The information table holds one row
 * created in onCreate, and every setter updates it without a WHERE clause.
 */
package com.netease.mobidroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Logger;

public class MetricsDatabase {

  private static final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade. onCreate writes 5 into scheme_version
     * directly, so the two values must move together.
     */
    private static final int DATABASE_VERSION = 5;

    public DatabaseHelper(final Context context) {
      super(context, "mobidroid.sqlite", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
      // auto_vacuum only takes effect when set before any table exists, so it comes first.
      db.execSQL("PRAGMA auto_vacuum = FULL;");
      db.execSQL("PRAGMA foreign_keys = ON;");

      db.execSQL(
          "CREATE TABLE head_metrics ("
              + "metrics_id INTEGER PRIMARY KEY AUTOINCREMENT, "
              + "upload_num INTEGER, "
              + "json_str TEXT"
              + ")");
      db.execSQL(
          "CREATE TABLE events ("
              + "event_id INTEGER PRIMARY KEY AUTOINCREMENT, "
              + "metrics_id INTEGER, "
              + "json_str TEXT NOT NULL, "
              + "upload_times INTEGER DEFAULT 0"
              + ")");
      // Single-row table for counters and flags; no code here adds rows after onCreate.
      db.execSQL(
          "CREATE TABLE information ("
              + "scheme_version INTEGER PRIMARY KEY, "
              + "last_upload_num INTEGER, "
              + "last_session_num INTEGER, "
              + "last_session_start INTEGER, "
              + "last_close_event_id INTEGER, "
              + "last_close_event_json TEXT, "
              + "app_key CHAR(64), "
              + "opt_out BOOLEAN, "
              + "persisted_time INTEGER, "
              + "activated BOOLEAN, "
              + "super_properties TEXT , "
              + "user_id TEXT , "
              + "app_activated BOOLEAN)");
      // Seeds the one row: counters at 0, flags off, super properties "{}" and an empty user id.
      // last_session_start, the last_close columns and app_key start as NULL.
      db.execSQL(
          "INSERT INTO information ("
              + "scheme_version, last_upload_num, last_session_num, opt_out, "
              + "persisted_time, activated, super_properties, user_id , app_activated"
              + ") values (5, 0, 0, 0, 0, 0, " + "'{}','', 0)");
      final ContentValues cv = new ContentValues();
      // Stores the creation time in whole seconds, as milliseconds divided by 1000.
      cv.put("persisted_time", System.currentTimeMillis() / 1000l);
      db.update("information", cv, null, null);
    }

    @Override
    public void onUpgrade(
        final SQLiteDatabase db, final int oldVersion, final int newVersion) {
      Logger.logVerbose(
          DatabaseHelper.class.getName(),
          "Upgrading database from version " + oldVersion + " to " + newVersion + "...");
      // The steps are cumulative: a version-1 database runs all four in order, and each sets
      // scheme_version. This first step has no catch, so a failure rolls back and the exception
      // leaves onUpgrade. The later steps log a failure and move on, with that step rolled back.
      if (oldVersion < 2) {
        try {
          db.beginTransaction();
          db.execSQL("ALTER TABLE information ADD activated BOOLEAN");
          db.execSQL("UPDATE information set activated = 0");
          db.execSQL("UPDATE information set scheme_version = 2");
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }
      }
      if (oldVersion < 3) {
        try {
          db.beginTransaction();
          db.execSQL("ALTER TABLE information ADD super_properties TEXT");
          db.execSQL("ALTER TABLE information ADD app_activated BOOLEAN");
          db.execSQL("UPDATE information set app_activated=0,super_properties='{}'");
          db.execSQL("UPDATE information set scheme_version = 3");
          db.setTransactionSuccessful();
        } catch (Exception e) {
          Logger.logVerbose("DA.DatabaseHelper", "Upgrading abort: " + e.getLocalizedMessage());
        } finally {
          db.endTransaction();
        }
      }
      if (oldVersion < 4) {
        try {
          db.beginTransaction();
          db.execSQL("ALTER TABLE information ADD user_id TEXT");
          db.execSQL("UPDATE information set user_id=''");
          db.execSQL("UPDATE information set scheme_version = 4");
          db.setTransactionSuccessful();
        } catch (Exception e) {
          Logger.logVerbose("DA.DatabaseHelper", "Upgrading abort: " + e.getLocalizedMessage());
        } finally {
          db.endTransaction();
        }
      }
      if (oldVersion < 5) {
        try {
          db.beginTransaction();
          // Existing events get upload_times 0 from the column default.
          db.execSQL("ALTER TABLE events ADD upload_times INTEGER DEFAULT 0");
          db.execSQL("UPDATE information set scheme_version = 5");
          db.setTransactionSuccessful();
        } catch (Exception e) {
          Logger.logVerbose("DA.DatabaseHelper", "Upgrading abort: " + e.getLocalizedMessage());
        } finally {
          db.endTransaction();
        }
      }
    }
  }

  /**
   * The first context passed builds the connection; later contexts are ignored.
   */
  public static synchronized MetricsDatabase getInstance(final Context context) {
    if (instance == null) {
      synchronized (MetricsDatabase.class) {
        if (instance == null) {
          instance = new MetricsDatabase(context);
        }
      }
    }
    return instance;
  }

  private static volatile MetricsDatabase instance;

  private SQLiteDatabase database;

  private MetricsDatabase(final Context context) {
    final DatabaseHelper helper = new DatabaseHelper(context);
    // Opening may run onCreate or onUpgrade here, on the calling thread.
    database = helper.getWritableDatabase();
  }

  /**
   * Deletes batched events already drained three or more times; pending rows are kept whatever
   * their count.
   */
  private void deleteExpiredEvents() {
    database.beginTransaction();
    try {
      database.delete(
          "events", "metrics_id IS NOT NULL AND upload_times >= 3",
          null);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
  /**
   * Only batched rows count attempts; pending rows stay at 0.
   */
  private void incrementUploadTimes() {
    database.beginTransaction();
    try {
      database.execSQL("UPDATE events SET upload_times = (upload_times + 1) WHERE metrics_id IS NOT NULL");
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Pending means not yet stamped with a batch id.
   */
  long getPendingEventCount() {
    final Cursor cursor = database.rawQuery(
        "select count(*) from events where metrics_id is NULL", null
    );
    long count = 0;
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        count = cursor.getLong(0);
      }
      cursor.close();
    }
    return count;
  }

  /**
   * These three methods expose a transaction to callers. Each begin needs a matching end, and only
   * a mark made before the end commits; otherwise the work rolls back.
   */
  void beginTransaction() {
    database.beginTransaction();
  }

  void markTransactionSuccessful() {
    database.setTransactionSuccessful();
  }

  /**
   * Deletes batched events and all head rows in one transaction; pending events are kept.
   */
  boolean clearMetrics() {
    database.beginTransaction();
    try {
      database.delete("events", "metrics_id IS NOT NULL", null);
      database.delete("head_metrics", null, null);
      database.setTransactionSuccessful();
      return true;
    } finally {
      database.endTransaction();
    }
  }

  void endTransaction() {
    database.endTransaction();
  }

  /**
   * Counts all events, pending and batched alike.
   */
  long getEventCount() {
    final long rows = DatabaseUtils.queryNumEntries(database, "events");
    return rows;
  }

  /**
   * Returns 0 when the information table has no row.
   */
  long getLastSessionStart() {
    long time = 0l;

    final Cursor cursor =
        database.query(
            "information",
            new String[] {"last_session_start"},
            null,
            null,
            null,
            null,
            null);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        time = cursor.getLong(0);
      }

      cursor.close();
    }

    return time;
  }

  long getPersistedTime() {
    long time = 0l;

    final Cursor cursor =
        database.query(
            "information", new String[] {"persisted_time"}, null, null, null, null, null);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        time = cursor.getLong(0);
      }

      cursor.close();
    }

    return time;
  }

  /**
   * Returns null when no row exists; a freshly created database holds an empty string.
   */
  String getUserId(){
    String user_id = null;

    final Cursor cursor =
            database.query("information", new String[] {"user_id"}, null, null, null, null, null);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        user_id = cursor.getString(0);
      }

      cursor.close();
    }

    return user_id;
  }

  /**
   * The activation flags are stored as integers, and only 1 counts as true.
   */
  boolean isAppActivated() {
    int act = 0;

    final Cursor cursor =
        database.query(
            "information", new String[] {"app_activated"}, null, null, null, null, null);

    if (cursor != null) {
      cursor.moveToFirst();
      act = cursor.getInt(0);

      cursor.close();
    }

    return act == 1;
  }

  boolean isActivated() {
    int act = 0;

    final Cursor cursor =
        database.query("information", new String[] {"activated"}, null, null, null, null, null);

    if (cursor != null) {
      cursor.moveToFirst();
      act = cursor.getInt(0);

      cursor.close();
    }

    return act == 1;
  }


  /**
   * Increment and read happen in one transaction, so the number returned is the one stored. On a
   * fresh database the first call returns 1.
   */
  long nextSessionNum() {
    long lastSessionNum = 0l;

    database.beginTransaction();
    try {
      database.execSQL("UPDATE information SET last_session_num = (last_session_num + 1)");
      final Cursor cursor =
          database.query(
              "information",
              new String[] {"last_session_num"},
              null,
              null,
              null,
              null,
              null);

      if (cursor != null) {
        if (cursor.moveToFirst()) {
          lastSessionNum = cursor.getLong(0);
        }

        cursor.close();
      }
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }

    return lastSessionNum;
  }

  /**
   * Same increment-then-read pattern as nextSessionNum, for upload numbers.
   */
  long nextUploadNum() {
    long lastUploadNum = 0l;

    database.beginTransaction();
    try {
      database.execSQL("UPDATE information SET last_upload_num = (last_upload_num + 1)");
      final Cursor cursor =
          database.query(
              "information",
              new String[] {"last_upload_num"},
              null,
              null,
              null,
              null,
              null);

      if (cursor != null) {
        if (cursor.moveToFirst()) {
          lastUploadNum = cursor.getLong(0);
        }

        cursor.close();
      }
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }

    return lastUploadNum;
  }

  /**
   * Expired rows are deleted first, so they are left out of the string. Rows are sorted by id, and
   * within one id the head row (third column 0) comes before its events (1): head 7 first, then
   * each event with id 7. SQLite sorts NULL lowest, so pending events come before every batch.
   * Rows are appended with no separator, and retry counts of batched rows rise afterwards.
   */
  String drainEventsJson() {
    this.deleteExpiredEvents();

    final String unionQuerySql =
        "SELECT * FROM ("
            + "SELECT h.json_str As 'json', h.metrics_id as 'id', 0 FROM head_metrics h "
            + "UNION ALL "
            + "SELECT e.json_str as 'json', e.metrics_id as 'id', 1 FROM events e"
            + ") ORDER BY 2, 3";

    final Cursor cursor = database.rawQuery(unionQuerySql, null);

    final StringBuilder eventString = new StringBuilder();

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          eventString.append(cursor.getString(0));
        } while (cursor.moveToNext());
      }
      cursor.close();
    }

    incrementUploadTimes();

    return eventString.toString();
  }

  /**
   * Returns true when the information row was updated.
   */
  boolean setAppActivated() {
    final ContentValues cv = new ContentValues();
    cv.put("app_activated", 1);
    long updates = database.update("information", cv, null, null);

    return updates > 0;
  }

  boolean setActivated() {
    final ContentValues cv = new ContentValues();
    cv.put("activated", 1);
    long updates = database.update("information", cv, null, null);

    return updates > 0;
  }

  /**
   * Stamps every pending event with the batch id. The result is true even when no row was pending,
   * since 0 rows still passes the >= 0 test.
   */
  boolean assignMetricsId(final long metricsId) {
    final ContentValues cv = new ContentValues();
    cv.put("metrics_id", metricsId);
    final long rowsAffected = database.update("events", cv, "metrics_id is NULL", null);

    return rowsAffected >= 0;
  }

  /**
   * Falls back to "{}" when the stored text is null or empty.
   */
  public String getSuperProperties() {
    String superProperties = "{}";

    final Cursor cursor =
        database.query(
            "information",
            new String[] {"super_properties"},
            null,
            null,
            null,
            null,
            null);

    if (cursor != null) {
      cursor.moveToFirst();
      superProperties = cursor.getString(0);
      cursor.close();
    }

    if (superProperties == null || "".equals(superProperties)) {
      superProperties = "{}";
    }
    return superProperties;
  }

  /**
   * New rows get a NULL metrics_id and upload_times 0, so they start out pending. insert returns
   * -1 on failure, which gives false.
   */
  boolean saveEvent(final String eventJson) {
    Logger.logDebug("Da.DB", "save to db: " + eventJson);
    final ContentValues cv = new ContentValues();
    cv.put("json_str", eventJson);
    final long id = database.insert("events", null, cv);
    return id != -1;
  }

  /**
   * Returns the new row id, or -1 when the insert fails; upload_num is stored as given.
   */
  long saveHeadMetrics(final String headJson, final long upload_num) {
    final ContentValues cv = new ContentValues();
    cv.put("json_str", headJson);
    cv.put("upload_num", upload_num);
    final long id = database.insert("head_metrics", null, cv);
    return id;
  }

  /**
   * This setter and the ones below return true when the single information row was updated.
   */
  boolean setAppKey(final String appKey) {
    ContentValues cv = new ContentValues();
    cv.put("app_key", appKey);
    final long updates = database.update("information", cv, null, null);
    return updates > 0;
  }

  boolean setLastSessionStart(final long tm) {
    ContentValues cv = new ContentValues();
    cv.put("last_session_start", tm);
    final long updates = database.update("information", cv, null, null);
    return updates > 0;
  }

  boolean setSuperProperties(final String superProperties) {
    ContentValues cv = new ContentValues();
    cv.put("super_properties", superProperties);
    final long updates = database.update("information", cv, null, null);
    return updates > 0;
  }

  boolean setUserId(final String user_id) {
    ContentValues cv = new ContentValues();
    cv.put("user_id", user_id);
    final long updates = database.update("information", cv, null, null);
    return updates > 0;
  }
}
