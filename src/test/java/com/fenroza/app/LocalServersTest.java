package com.fenroza.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The app's servers as this machine runs them: the realtime database, in the process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalServersTest {

    @Test
    public void databaseWriteReachesValueListener() {
        DatabaseReference status = FirebaseDatabase.getInstance()
                .getReferenceFromUrl("https://chat-db.example/users/7/status");
        List<Object> seen = new ArrayList<>();
        status.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                seen.add(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Another reference to the same URL writes the value the listener gets.
        FirebaseDatabase.getInstance().getReferenceFromUrl("https://chat-db.example/users").child("7/status").setValue("Online");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, seen.size());
        assertEquals(null, seen.get(0));
        assertEquals("Online", seen.get(1));
    }
}
