/*
 * Exercises the two backends the app talks to, both running inside the test process. One case
 * makes a Retrofit call to the API against a StubServer that is started before each test. The
 * other writes through one Firebase realtime database reference and watches the value arrive at a
 * listener on another reference. Both cases idle the main looper so that posted callbacks run
 * before the asserts.
 */
package com.fenroza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenroza.stubserver.StubServer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The app's servers as this machine runs them: the local API server, and the realtime database in the process. */
@RunWith(RobolectricTestRunner.class)
public class LocalServersTest {
    /**
     * Kept so the test can compare the answer with the server store's own language list.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Runs before each test so the API client has a server to call; if the start throws, the
        // test fails before its body runs.
        server = StubServer.start();
    }

    @Test
    public void languageListComesFromServer() throws Exception {
        List<ApiResponse> answers = new ArrayList<>();
        // The call is asynchronous: success adds the answer to a list that the loop below polls,
        // and failure rethrows the error instead of leaving the list empty.
        FenrozaApiClient.getApi().getLanguages(new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                answers.add(apiResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        // Polls at most 200 times, 25 ms apart, which is about five seconds, idling the main
        // looper each time so the callback can run; the loop stops as soon as an answer arrives.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        // Gson's array equality compares element by element, so the response must match the
        // store's list exactly.
        assertEquals(server.store.languages, answers.get(0).getAsJsonObject().getAsJsonArray("languages"));
    }

    @Test
    public void databaseWriteReachesValueListener() {
        DatabaseReference status = FirebaseDatabase.getInstance()
                .getReferenceFromUrl("https://chat-db.example/users/7/status");
        List<Object> seen = new ArrayList<>();
        // A value listener reports the current value first, which is null at a path never written,
        // and then each change after that.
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
        // Idling delivers both the initial null and the written value, which is why exactly two
        // entries are expected, in that order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, seen.size());
        assertEquals(null, seen.get(0));
        assertEquals("Online", seen.get(1));
    }
}
