/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase sign-in service, served by no
 * registry, and not rebuilt here): a custom-token sign-in that succeeds at once, and sign-out.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<Void> signInWithCustomToken(String token) {
        return Tasks.forResult(null);
    }

    public void signOut() {
    }
}
