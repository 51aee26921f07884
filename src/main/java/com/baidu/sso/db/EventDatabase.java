/*
 * SQLite store of StatEvent records in one events table. insertEvent writes a record and gives it
 * its row id, the query methods read records by status (optionally only type 2) in insertion
 * order, and deleteEvents removes records by id. One instance exists per process, and every public
 * method is synchronized on it, so reads and writes never interleave.
 */
package com.baidu.sso.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.sso.model.StatEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Stats records waiting for upload. Records of type 2 may also go over a mobile network.
 */
public class EventDatabase extends SQLiteOpenHelper {
    /**
     * volatile so the double-checked getInstance never hands another thread a partly built helper.
     */
    private static volatile EventDatabase instance;

    private EventDatabase(Context context) {
        // Built on the application context so the singleton keeps no Activity alive.
        super(context.getApplicationContext(), "sso_events.db", null, 1);
    }

    public static EventDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (EventDatabase.class) {
                if (instance == null) {
                    instance = new EventDatabase(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: query reads the cursor by index, from 0 for id to 3 for status.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, content TEXT, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insertEvent(StatEvent event) {
        ContentValues values = new ContentValues();
        values.put("type", event.getEventType());
        values.put("content", event.getContent());
        values.put("status", event.getStatus());
        // The row id from SQLiteDatabase.insert is stored back in the event; insert returns -1 on
        // failure.
        event.setId(getWritableDatabase().insert("events", null, values));
    }

    /** Records whose status is in the comma-separated list, oldest first. */
    public synchronized ArrayList<StatEvent> queryEvents(String statuses) {
        return query(statuses, null);
    }

    /** Like queryEvents, but only the records that may use a mobile network. */
    public synchronized ArrayList<StatEvent> queryMobileEvents(String statuses) {
        return query(statuses, "2");
    }

    public synchronized void deleteEvents(ArrayList<StatEvent> events) {
        SQLiteDatabase db = getWritableDatabase();
        for (StatEvent event : events) {
            // One delete per record, matched by the id that insertEvent or query set.
            db.delete("events", "id = ?", new String[] {String.valueOf(event.getId())});
        }
    }

    private ArrayList<StatEvent> query(String statuses, String type) {
        String[] args = statuses.split(",");
        // One placeholder per status, e.g. "0,1" gives "status IN (?,?)" with args {"0","1"}.
        String where = "status IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")";
        if (type != null) {
            where += " AND type = ?";
            // The type goes last in args to match the placeholder appended to the where clause,
            // e.g. {"0","1","2"}.
            args = Arrays.copyOf(args, args.length + 1);
            args[args.length - 1] = type;
        }
        ArrayList<StatEvent> events = new ArrayList<>();
        // A null column list returns every column in table order, which the index reads below rely
        // on; ordering by id gives oldest first.
        Cursor cursor = getReadableDatabase().query("events", null, where, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                StatEvent event = new StatEvent();
                event.setId(cursor.getLong(0));
                event.setEventType(cursor.getInt(1));
                event.setContent(cursor.getString(2));
                event.setStatus(cursor.getInt(3));
                events.add(event);
            }
        } finally {
            cursor.close();
        }
        return events;
    }
}
