/*
 * Reads user.firebase_token from an API response and, when the token is present, not JSON null and
 * not blank, signs in to Firebase Auth with it as a custom token. A missing user object or an
 * absent, null or whitespace-only token skips sign-in without any notice. apiResponse itself must
 * not be null. Sign-in runs asynchronously: success is ignored and failure is only logged, so the
 * caller gets no result back.
 */
package com.fenroza.app;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.JsonObject;
import com.google.firebase.auth.FirebaseAuth;

public final class FirebaseTokenRegistrar {

    public static void register(ApiResponse apiResponse) {
        JsonObject body = apiResponse.getAsJsonObject();
        JsonObject userInfo = body.getAsJsonObject("user");
        if (userInfo != null && userInfo.has("firebase_token")
                && !userInfo.get("firebase_token").isJsonNull()) {
            String token = userInfo.get("firebase_token").getAsString();
            if (token != null && token.trim().length() > 0) {
                FirebaseAuth.getInstance().signInWithCustomToken(token).
                        addOnSuccessListener(new OnSuccessListener<Object>() {
                            @Override
                            public final void onSuccess(Object o) {
                            }
                        }).
                        addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.e("FirebaseTokenRegistrar", new StringBuilder("Failed: ").append(e.getLocalizedMessage()).toString(), e);
                            }
                        });
            }
        }
    }
}
