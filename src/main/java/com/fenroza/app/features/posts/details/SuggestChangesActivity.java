/*
 * Screen for typing a suggested change to a post, prefilled from the "postText" extra. The send
 * button is enabled only while the field is non-empty. Pressing it hides the button, shows a
 * progress view and submits the text with location info under the type "POST_CHANGE_SUGGESTION".
 * An accepted response shows a toast and closes the screen; anything else restores the button and
 * reports the failure.
 */
package com.fenroza.app.features.posts.details;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.LocationUtils;
import com.fenroza.app.MainActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SuggestChangesActivity extends MainActivity {

    Button sendButton;
    EditText feedbackEditText;
    View progressBar;
    String logTag = "SuggestChangesActivity";

    private String postText;
    String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        // Extras are optional; without them postText and userId stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            postText = extras.getString("postText");
            userId = extras.getString("argUserID");
        }
        feedbackEditText = (EditText) findViewById(R.id.user_feedback_edit_text);
        sendButton = (Button) findViewById(R.id.send_feedback_button);
        sendButton.setBackgroundResource(R.drawable.custom_button_round_corner_grey);

        sendButton.setText("Suggest");
        feedbackEditText.setHint("Start typing your suggestion");

        sendButton.setAlpha(0.5f);
        // The text watcher is added after the prefill below, so prefilled text leaves the button
        // disabled until the user edits the field.
        sendButton.setEnabled(false);

        progressBar = findViewById(R.id.done_progress_bar);

        if (postText != null) {
            feedbackEditText.setText(postText);
            // Places the cursor after the prefilled text.
            feedbackEditText.setSelection(postText.length());
        }
        feedbackEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // value is true when the field is empty. "" gives grey, half alpha and disabled;
                // "a" gives pink, full alpha and enabled.
                boolean value = s.length() > 0 ? false : true;
                if (!value) {
                    sendButton.setBackgroundResource(R.drawable.custom_button_round_corner_pink);
                    sendButton.setAlpha(1.0f);
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setBackgroundResource(R.drawable.custom_button_round_corner_grey);
                    sendButton.setAlpha(0.5f);
                    sendButton.setEnabled(false);
                }
            }
        });

        ((TextView) findViewById(R.id.headerTextView)).setText("Suggest Changes");
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                sendButton.animate().alpha(0.0f);
                // Hiding the button before the request starts stops a second click while it is
                // pending.
                sendButton.setVisibility(View.GONE);
                progressBar.animate().alpha(1.0f);
                progressBar.setVisibility(View.VISIBLE);

                // With userId "42" and the text "Fix typo", this gives "Post id - 42 \n\nFix
                // typo". A null userId is written as "null".
                String feedback = "Post id - " + userId + " \n\n" + feedbackEditText.getText().toString();

                String locationInfo = LocationUtils.getLocationInfo();
                FenrozaApiClient.getApi().submitFeedback(feedback, locationInfo, "POST_CHANGE_SUGGESTION",
                        "", new Callback<ApiResponse>() {
                            @Override
                            public void success(ApiResponse apiResponse, Response response) {
                                // The screen closes only on a response that FenrozaApiClient accepts
                                // as a pass.
                                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                    Toast.makeText(SuggestChangesActivity.this, "Change has been suggested", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    // A response that is not a pass is handled the same way as a
                                    // network failure.
                                    showSendFailed();
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                showSendFailed();
                            }
                        });
            }
        });
        markHeaderFragmentVisible();
    }

    /**
     * Reverses the sending state and keeps the typed text, so the user can press send again.
     */
    private void showSendFailed() {
        progressBar.animate().alpha(0.0f);
        progressBar.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.animate().alpha(1.0f);
        Toast.makeText(this, "Could not send suggestion, please try again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of calling the superclass handler.
        finish();
    }

}
