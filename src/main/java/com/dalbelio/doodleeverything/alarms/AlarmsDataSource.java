/*
 * Keeps AlarmRow values in one SQLite table whose id column is the primary key, so writeRow can
 * upsert by id and reads find at most one row per id. The database opens in the constructor,
 * read-write or read-only as asked, and stays open until close; query is the shared reader that
 * turns cursor rows back into AlarmRow objects.
 */
package com.dalbelio.doodleeverything.alarms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The SQLite store of scheduled local notifications.
 */
public class AlarmsDataSource {
    private static final String DATABASE_NAME = "alarms.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "alarms";
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String TEXT = "text";
    private static final String TICKER = "ticker";
    private static final String TRIGGER_AT = "trigger_at";
    private static final String STATE = "state";
    /**
     * The order here fixes the cursor indexes 0 to 5 that query reads.
     */
    private static final String[] COLUMNS = {ID, TITLE, TEXT, TICKER, TRIGGER_AT, STATE};

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created; ID as INTEGER PRIMARY KEY is what
            // makes writeRow's replace key on id.
            db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY, " + TITLE + " TEXT, " + TEXT + " TEXT, "
                    + TICKER + " TEXT, " + TRIGGER_AT + " INTEGER, " + STATE + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final Helper mHelper;
    private final SQLiteDatabase mDatabase;

    public AlarmsDataSource(Context context, boolean writable) {
        mHelper = new Helper(context);
        // The first open creates the file and calls onCreate.
        mDatabase = writable ? mHelper.getWritableDatabase() : mHelper.getReadableDatabase();
    }

    public void close() {
        mHelper.close();
    }

    /**
     * Inserts the row, or replaces the one with the same id.
     */
    public void writeRow(AlarmRow row) {
        ContentValues values = new ContentValues();
        values.put(ID, row.id);
        values.put(TITLE, row.title);
        values.put(TEXT, row.text);
        values.put(TICKER, row.ticker);
        values.put(TRIGGER_AT, row.triggerAtTimeMillis);
        values.put(STATE, row.state);
        // On a matching id the old row is deleted and this one inserted, so every column takes the
        // new values.
        mDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public AlarmRow readRowById(int id) {
        ArrayList<AlarmRow> rows = query(ID + " = ?", id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public ArrayList<AlarmRow> getAllRows(int state) {
        return query(STATE + " = ?", state);
    }

    public void deleteRows(int state) {
        mDatabase.delete(TABLE, STATE + " = ?", new String[]{String.valueOf(state)});
    }

    private ArrayList<AlarmRow> query(String selection, int value) {
        ArrayList<AlarmRow> rows = new ArrayList<AlarmRow>();
        // The value is bound as text, as selection arguments must be; the columns' INTEGER type
        // makes SQLite compare it as a number.
        Cursor cursor = mDatabase.query(TABLE, COLUMNS, selection, new String[]{String.valueOf(value)}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                rows.add(new AlarmRow(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getLong(4), cursor.getInt(5)));
            }
        } finally {
            // In finally so the cursor is closed even if reading a row throws.
            cursor.close();
        }
        return rows;
    }
}
