/*
 * Lets the user whose id is stored in AppPrefs edit and submit their status text. onCreate fills
 * the edit field with the current status fetched by getUserDetails. A TextWatcher then keeps a
 * remaining-characters counter and enables the update button only for non-empty text within
 * characterLimit. Clicking the button swaps it for a progress bar and sends updateUserStatus. A
 * passing response shows a toast and closes the screen, while a rejected or failed one goes
 * through restoreUpdateButton to bring the button back.
 */
package com.fenroza.app.features.account;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.KeyboardHelper;
import com.fenroza.app.MainActivity;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateUserStatusActivity extends MainActivity {

    EmojiconEditText statusEditText;
    Button updateButton;
    String tag = "UpdateUserStatusActivity";

    /**
     * Read when the activity object is constructed, before onCreate. The map value must be an
     * Integer: a missing entry fails on unboxing and another type fails the cast.
     */
    int characterLimit = ((Integer) AppPrefs.getUserInfoMap().get("character_limit_status"));
    TextView characterLimitText;
    View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FenrozaApp.init(getApplicationContext());
        setContentView(R.layout.activity_update_user_status);

        statusEditText = (EmojiconEditText) findViewById(R.id.user_status_edit_text);
        updateButton = (Button) findViewById(R.id.user_status_update_button);
        // Starts dimmed and disabled until the watcher sees valid text.
        updateButton.setAlpha(0.5f);
        updateButton.setEnabled(false);

        progressBar = findViewById(R.id.done_progress_bar);

        String userId = AppPrefs.getUserInfoMap().get("id").toString();

        FenrozaApiClient.getApi().getUserDetails(userId, new Callback<ApiResponse>(){
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject data = apiResponse.getAsJsonObject();

                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {

                    JsonArray userArray = data.getAsJsonArray("users");

                    // show the current status from the server
                    if (userArray.size() > 0) {
                        JsonObject userObject = userArray.get(0).getAsJsonObject();
                        // Puts the cursor at the end of the loaded text. setText also fires the
                        // watcher registered below, so the counter and button state follow the
                        // server value.
                        String status = userObject.getAsJsonPrimitive("status").getAsString();

                        statusEditText.setText(status);
                        statusEditText.setSelection(status.length());
                    }
                }
            }

            // On failure the field is left untouched.
            @Override
            public void failure(RetrofitError error) {

            }
        });

        characterLimitText = (TextView) findViewById(R.id.user_status_character_limit);
        characterLimitText.setText(Integer.toString(characterLimit));
        statusEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example with a limit of 150: empty text gives 150 and disables the button, 140
                // characters gives 10 and enables it, and 160 gives -10, which disables it and
                // switches the counter colour.
                int remaining = characterLimit - s.length();
                characterLimitText.setText(Integer.toString(remaining));
                boolean reachedLimit = false;
                // remaining equals the limit only when the text is empty.
                if (remaining == characterLimit) {
                    reachedLimit = true;
                }
                else {
                    if (remaining < 0) {
                        reachedLimit = true;
                        characterLimitText.setTextColor(-65536);
                    }
                    else
                        characterLimitText.setTextColor(Color.parseColor("#ff888888"));

                }

                if (reachedLimit) {
                    updateButton.setAlpha(0.5f);
                    updateButton.setSelected(false);
                    updateButton.setEnabled(false);
                }
                else {
                    updateButton.setAlpha(1f);
                    updateButton.setEnabled(true);
                    updateButton.setSelected(true);
                    updateButton.setEnabled(true);
                }
            }
        });
        ((TextView) findViewById(R.id.headerTextView)).setText(getString(R.string.title_activity_update_status));
        // KeyboardHelper is built on the root view, initialised, and then attached to the edit
        // field and the keyboard switch button, in that order.
        KeyboardHelper keyboardHelper = new KeyboardHelper(this, findViewById(R.id.root_view));
        keyboardHelper.init();
        keyboardHelper.attach(statusEditText, ((KeyBoardSwitchButton) findViewById(R.id.keyboard_switch_action)));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext();
                String status = statusEditText.getText().toString();
                // Hides the button so it cannot be pressed again while the request is pending;
                // restoreUpdateButton reverses this.
                updateButton.animate().alpha(0.0f);
                updateButton.setVisibility(View.GONE);
                progressBar.animate().alpha(1.0f);
                progressBar.setVisibility(View.VISIBLE);
                FenrozaApp.logEvent("Add_Status");
                FenrozaApiClient.getApi().updateUserStatus(status, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        // A response that fails the pass check is handled the same way as a
                        // network failure.
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            Toast.makeText(UpdateUserStatusActivity.this, "Successfully updated status", Toast.LENGTH_SHORT).show();
                            UpdateUserStatusActivity.this.finish();
                        } else {
                            restoreUpdateButton();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        restoreUpdateButton();
                    }
                });
            }
        });

        bindBackButton();
    }

    /**
     * Undoes the click's button and progress-bar swap and shows a failure toast. It is used for
     * both rejected and failed updates, and the typed text is kept so the user can retry.
     */
    private void restoreUpdateButton() {
        progressBar.animate().alpha(0.0f);
        progressBar.setVisibility(View.GONE);
        updateButton.animate().alpha(1.0f);
        updateButton.setVisibility(View.VISIBLE);
        Toast.makeText(UpdateUserStatusActivity.this, "Could not update status", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {

        // Closes the screen directly instead of calling super.onBackPressed().
        finish();
    }
}
