/*
 * Shows a screen that asks the user to update the app and that the back key cannot close. On
 * create it sets up the views, then asks the server for the text keyed p_force_update_app_text. It
 * copies that text's title, message and action fields onto the title, message and button. A failed
 * request or a missing field leaves the layout's own text. Tapping the button logs and flushes an
 * event, then opens the app's store page in another activity.
 */
package com.fenroza.app.features.login;

import com.fenroza.app.ApiResponse;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForceUpdateActivity extends Activity implements View.OnClickListener {
    Button updateNowButton;
    TextView titleView;
    TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
        updateNowButton = findViewById(R.id.update_now_btn);
        titleView = findViewById(R.id.update_title);
        messageView = findViewById(R.id.update_msg);
        updateNowButton.setOnClickListener(this);
        FenrozaApiClient.getApi().getUserMessage("p_force_update_app_text", new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject data = apiResponse.getAsJsonObject();
                setTextIfPresent(titleView, data, "title");
                setTextIfPresent(messageView, data, "message");
                setTextIfPresent(updateNowButton, data, "action");
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Sets the text only when the key holds a JSON primitive. A missing key, JSON null, object or
     * array leaves the view as it is. Numbers and booleans arrive as text through getAsString; for
     * example, 5 shows as "5".
     */
    private static void setTextIfPresent(TextView view, JsonObject data, String key) {
        JsonElement value = data.get(key);
        if (value != null && value.isJsonPrimitive()) {
            view.setText(value.getAsString());
        }
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == R.id.update_now_btn) {
            FenrozaApp.logEvent("FORCE_UPDATE_EVENT");
            // The event is flushed straight after it is logged, before this activity hands over to
            // the store view.
            FenrozaApp.flushEvents();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.makefriends.status.video")));

        }
    }

    /**
     * Left empty, so back never finishes the activity and the button is the only way on.
     */
    @Override
    public void onBackPressed() {
        // No-Op
    }
}
