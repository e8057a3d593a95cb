/*
 * Stand-in for com.google.firebase.database.OnDisconnect (Firebase Realtime Database, served by no
 * registry). The in-memory tree lives in this process, whose one client never disconnects, so a
 * write set here never comes due.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    OnDisconnect() {
    }

    public Task<Void> setValue(Object value) {
        return Tasks.forResult(null);
    }
}
