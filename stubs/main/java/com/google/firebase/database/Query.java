/*
 * Stand-in for com.google.firebase.database.Query (Firebase Realtime Database, served by no
 * registry): listening at a path of the in-memory tree that FirebaseDatabase keeps.
 */
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase database;
    /** Segments joined by "/", without leading or trailing slash; "" is the root. */
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = String.join("/", DatabaseReference.segments(path));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(path, listener);
    }

    /** The tree keeps children in key order already. */
    public Query orderByKey() {
        return this;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }
}
