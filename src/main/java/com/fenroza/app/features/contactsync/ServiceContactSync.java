package com.fenroza.app.features.contactsync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.BaseIntentService;
import com.fenroza.app.FenrozaApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends the phone's contacts (name and number) to the server in the background, so that friends
 * already on the app can be found.
 */
public class ServiceContactSync extends BaseIntentService {

    public static void start(Context context) {
        enqueueWork(context, ServiceContactSync.class, 1009, new Intent(context, ServiceContactSync.class));
    }

    @Override
    public void handleIntent(Intent intent) {
        JSONArray contacts = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
        } catch (SecurityException e) {
            return;
        }
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                contacts.put(new JSONObject().put("name", cursor.getString(0)).put("number", cursor.getString(1)));
            }
        } catch (JSONException e) {
            return;
        } finally {
            cursor.close();
        }
        if (contacts.length() == 0) {
            return;
        }
        FenrozaApiClient.getApi().updateContacts(contacts.toString(), new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
