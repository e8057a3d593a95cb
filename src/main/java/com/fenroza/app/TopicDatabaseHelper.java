/*
 * Keeps topics in a single SQLite table, "topics", in the file "fenroza.db". It inserts new
 * topics, reads all topics or only the followed ones, and updates rows matched by topic_id. Reads
 * take cursor columns by position from SELECT *, so the COLUMNS order, the CREATE TABLE order and
 * the indexes 1 to 7 must change together. Every public method is synchronized on the one
 * instance, and each opens the database and closes it before returning.
 */
package com.fenroza.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenroza.app.datamodel.Topic;

import java.util.ArrayList;
import java.util.List;

public final class TopicDatabaseHelper
        extends SQLiteOpenHelper {

    private static TopicDatabaseHelper instance;

    /**
     * The first call creates the instance from the application context, so it does not hold on to
     * the caller's context.
     */
    public static TopicDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TopicDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Index 0 is the autoincrement row id, which no method writes; indexes 1 to 7 match Topic
     * fields.
     */
    private static final String[] COLUMNS = {"id",
            "topic_id",
            "topic_title",
            "topic_image_url",
            "topic_color_code",
            "topic_unique_id",
            "topic_is_following",
            "topic_image_path"};

    private TopicDatabaseHelper(Context context) {
        // Schema version 1; onUpgrade does nothing, so raising the version leaves an existing
        // table unchanged.
        super(context, "fenroza.db", null, 1);
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase database) {
        // topic_is_following is stored as an INTEGER 0 or 1.
        database.execSQL("CREATE TABLE topics(" + COLUMNS[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMNS[1] + " TEXT," + COLUMNS[2] + " TEXT," + COLUMNS[3] + " TEXT," + COLUMNS[4] + " TEXT," + COLUMNS[5] + " TEXT," + COLUMNS[6] + " INTEGER," + COLUMNS[7] + " TEXT);");
    }

    /**
     * Inserts only topics whose topic_id is not yet stored; existing rows are left as they are,
     * and updateTopics changes them. A repeated id later in the same list is skipped because the
     * earlier one is already inserted.
     */
    public synchronized void saveTopics(List<Topic> topics) {
        SQLiteDatabase dbHelper = this.getWritableDatabase();
        ContentValues values;
        for (Topic topic : topics) {
            // Runs one lookup query per topic; existsTopic is synchronized on the same instance,
            // and Java locks are reentrant.
            if (!this.existsTopic(topic)) {
                values = new ContentValues();
                values.put(COLUMNS[1], topic.id);
                values.put(COLUMNS[2], topic.title);
                values.put(COLUMNS[3], topic.imageUrl);
                values.put(COLUMNS[4], topic.colorCode);
                values.put(COLUMNS[5], topic.uniqueId);
                values.put(COLUMNS[6], topic.isFollowing ? 1 : 0);
                values.put(COLUMNS[7], topic.storedImagePath);
                dbHelper.insert("topics", null, values);
            }
        }
        dbHelper.close();
    }

    public synchronized List<Topic> getAllTopics() {
        ArrayList<Topic> list = new ArrayList<Topic>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM topics", null);
        // moveToFirst is false for an empty table, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Topic item = new Topic();
                item.id = cursor.getString(1);
                item.title = cursor.getString(2);
                item.imageUrl = cursor.getString(3);
                item.colorCode = cursor.getString(4);
                item.uniqueId = cursor.getString(5);
                // Any stored value other than 1 reads back as not following.
                item.isFollowing = cursor.getInt(6) == 1;
                item.storedImagePath = cursor.getString(7);
                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    public synchronized List<Topic> getFollowedTopics() {
        ArrayList<Topic> list = new ArrayList<Topic>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM topics", null);
        if (cursor.moveToFirst()) {
            do {
                // Inside a do-while, continue jumps to the moveToNext condition, so unfollowed
                // rows are skipped without ending the loop.
                if (cursor.getInt(6) != 1) continue;
                Topic item = new Topic();
                item.isFollowing = true;
                item.id = cursor.getString(1);
                item.title = cursor.getString(2);
                item.imageUrl = cursor.getString(3);
                item.colorCode = cursor.getString(4);
                item.uniqueId = cursor.getString(5);
                item.storedImagePath = cursor.getString(7);
                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Changes only the following flag, image URL and title; colour, unique id and image path keep
     * their stored values. A topic with no matching row updates nothing.
     */
    public synchronized void updateTopics(List<Topic> topics) {
        SQLiteDatabase database = this.getWritableDatabase();
        for (Topic topic : topics) {
            ContentValues values = new ContentValues();
            values.put(COLUMNS[6], topic.isFollowing ? 1 : 0);
            values.put(COLUMNS[3], topic.imageUrl);
            values.put(COLUMNS[2], topic.title);
            database.update("topics", values, COLUMNS[1] + "= ?", new String[]{topic.id});
        }
        database.close();
    }

    /**
     * Writes only the following flag of the row with this topic_id.
     */
    public synchronized void updateFollowing(Topic topic) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMNS[6], topic.isFollowing ? 1 : 0);
        database.update("topics", values, COLUMNS[1] + "= ?", new String[]{topic.id});
        database.close();
    }

    private synchronized boolean existsTopic(Topic topic) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM topics WHERE " + COLUMNS[1] + " = ?", new String[]{String.valueOf(topic.id)});
        // Reports false when no cursor is returned; otherwise any matching row counts as existing.
        if (cursor == null) return false;
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

}
