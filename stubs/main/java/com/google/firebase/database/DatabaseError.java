/*
 * Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, served by no
 * registry). The in-memory tree has no rules or connection to fail, so it never cancels a listener.
 */
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
