/*
 * Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, served
 * by no registry): a path in the in-memory tree that FirebaseDatabase keeps for one database URL.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseReference extends Query {
    private static long pushCount;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    static String[] segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments.toArray(new String[0]);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path + "/" + path);
    }

    /** A child under a new key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            return child(String.format(Locale.US, "-%013d%06d", System.currentTimeMillis(), pushCount++));
        }
    }

    public Task<Void> setValue(Object value) {
        database.write(path, CustomClassMapper.convertToPlainJavaTypes(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }

    /** The in-process tree has no connection to drop or restore. */
    public static void goOffline() {
    }

    public static void goOnline() {
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(database, path.substring(0, Math.max(0, path.lastIndexOf('/'))));
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return database.url + "/" + path;
    }
}
