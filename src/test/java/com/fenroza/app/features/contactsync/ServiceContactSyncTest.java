/*
 * Checks that opening the home screen schedules a contact-sync job and that running
 * ServiceContactSync uploads the phone's contacts to the server. PhoneContacts is registered under
 * the contacts authority and answers every query with the same two rows. The test opens
 * HomeTabScreenActivity and expects job 1009, naming ServiceContactSync, to be pending in the
 * JobScheduler. It then runs the service itself and waits for the signed-in user's JSON to gain a
 * "contacts" array.
 */
package com.fenroza.app.features.contactsync;

import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceContactSyncTest {

    /** The phone's address book: two people with their numbers. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes whatever projection the caller asks for. MatrixCursor.addRow throws
            // unless that projection has exactly two columns, and the values fill the columns in
            // order, name first and then number.
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[]{"Ravi Kumar", "+91 98450 12345"});
            rows.addRow(new Object[]{"Priya Shah", "+91 99000 54321"});
            return rows;
        }

        /**
         * Only query matters to the sync. The other overrides return null or 0, so inserts,
         * deletes and updates change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void openingHomeSyncsThePhonesContactsToTheServer() {
        // Registering under ContactsContract.AUTHORITY sends content-resolver queries for contacts
        // to PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        JsonObject me = signIn("Asha", "female", true);
        Robolectric.buildActivity(HomeTabScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeTabScreenActivity.class).putExtra("keyWhichTab", 2)).setup();
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling happens asynchronously, so the test polls for the pending job under id 1009,
        // then checks that the job targets ServiceContactSync.
        waitFor(() -> jobs.getPendingJob(1009) != null);
        assertEquals(ServiceContactSync.class.getName(), jobs.getPendingJob(1009).getService().getClassName());

        // The scheduler does not run the job here; the test calls handleIntent on the service
        // directly with an empty intent.
        Robolectric.setupService(ServiceContactSync.class).handleIntent(new Intent());
        waitFor(() -> me.has("contacts"));
        JsonArray contacts = me.getAsJsonArray("contacts");
        // Both provider rows must arrive in query order, so index 1 is the second row's name and
        // number.
        assertEquals(2, contacts.size());
        assertEquals("Priya Shah", contacts.get(1).getAsJsonObject().get("name").getAsString());
        assertEquals("+91 99000 54321", contacts.get(1).getAsJsonObject().get("number").getAsString());
    }
}
