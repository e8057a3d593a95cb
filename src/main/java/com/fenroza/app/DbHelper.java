/*
 * Wraps one SQLiteOpenHelper over "smartech.db" per instance, and the three tables are created the
 * first time the file is opened. Inserts go through the writable database and reads through the
 * readable one, with no transaction around them. getPendingRequests flattens the stored requests
 * into one delimited string.
 */
package com.fenroza.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The push SDK's database: the device token (smt_token), the notifications it showed
 * (smt_notification) and the requests kept to be sent again (storeForward).
 */
public class DbHelper {
    public final SQLiteOpenHelper openHelper;

    public DbHelper(Context context) {
        // Version 1 with an empty onUpgrade: a schema change needs a higher version and upgrade
        // code, or existing installs keep the old tables.
        openHelper = new SQLiteOpenHelper(context, "smartech.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // No keys or constraints are declared, so duplicate rows, such as the same tr_id
                // stored twice, are all kept.
                db.execSQL("CREATE TABLE smt_token (token TEXT, old_token TEXT)");
                db.execSQL("CREATE TABLE smt_notification (tr_id TEXT, status TEXT, identity TEXT, payload TEXT)");
                db.execSQL("CREATE TABLE storeForward (Url TEXT, Params TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Stored requests as "url|||params" entries joined by "///", or "" when none. */
    public String getPendingRequests() {
        StringBuilder sb = new StringBuilder();
        // No ORDER BY is given, so entries come in whatever order SQLite returns. Rows (a,b) and
        // (c,d) give "a|||b///c|||d". A null column is appended as the text "null".
        Cursor cursor = openHelper.getReadableDatabase().query("storeForward", new String[]{"Url", "Params"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            if (sb.length() > 0) sb.append("///");
            sb.append(cursor.getString(0)).append("|||").append(cursor.getString(1));
        }
        cursor.close();
        return sb.toString();
    }

    public void storeRequest(String url, String params) {
        ContentValues values = new ContentValues();
        values.put("Url", url);
        values.put("Params", params);
        openHelper.getWritableDatabase().insert("storeForward", null, values);
    }

    public void storeNotification(String trid, String identity, String payload) {
        ContentValues values = new ContentValues();
        values.put("tr_id", trid);
        // Every new row starts as "unread"; nothing shown here changes that status.
        values.put("status", "unread");
        values.put("identity", identity);
        values.put("payload", payload);
        openHelper.getWritableDatabase().insert("smt_notification", null, values);
    }
}
