/*
 * Stand-in for com.google.firebase.database.ChildEventListener (served by no registry), with the
 * two events the app listens to.
 */
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot);

    void onChildRemoved(DataSnapshot snapshot);
}
