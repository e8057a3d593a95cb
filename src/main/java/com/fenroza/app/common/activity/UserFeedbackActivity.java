/*
 * Collects typed feedback and posts it to the server through the Retrofit callback API. onCreate
 * takes the type from the extra, shows it as the header, and loads the e-mail into the static
 * field. The send button trims the text, rejects it if empty, shows the progress bar, then submits
 * the text, device string, type and e-mail. Both callbacks hide the progress bar. Only a reply
 * that FenrozaApiClient.isPassResponse accepts closes the screen; any other outcome leaves it open
 * with the text kept for another try.
 */
package com.fenroza.app.common.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The feedback form: what the user writes goes to the server with the device, the type that the
 * opening screen chose (a rating, a payment issue...) and the user's e-mail.
 */
public class UserFeedbackActivity extends MainActivity {
    /**
     * Intent extra key; the four constants below are rating values a caller can pass, though any
     * string given is used as the type unchanged.
     */
    public static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
    public static final String FEEDBACK_LOVE_IT = "LOVE_IT";
    public static final String FEEDBACK_LIKE_IT = "LIKE_IT";
    public static final String FEEDBACK_OKAY = "OKAY";
    public static final String FEEDBACK_DONT_LIKE = "DONT_LIKE";
    /** The e-mail that feedback is sent with, the signed-in user's. */
    public static String email = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        String type = getIntent().getStringExtra(EXTRA_FEEDBACK_TYPE);
        // With no extra the type is "FEEDBACK_INTENT", and that same string is also the header
        // text.
        final String feedbackType = type == null ? "FEEDBACK_INTENT" : type;
        // Refreshed on each onCreate, so a send uses the e-mail stored when this screen was
        // created.
        email = AppPrefs.getEmail();
        ((TextView) findViewById(R.id.headerTextView)).setText(feedbackType);
        final EditText feedbackText = (EditText) findViewById(R.id.user_feedback_edit_text);
        final View progress = findViewById(R.id.done_progress_bar);
        // Hidden until a request is in flight.
        progress.setVisibility(View.GONE);
        Button sendButton = (Button) findViewById(R.id.send_feedback_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so it is never sent.
                String feedback = feedbackText.getText().toString().trim();
                if (feedback.isEmpty()) {
                    Toast.makeText(UserFeedbackActivity.this, "Please write your feedback", Toast.LENGTH_SHORT).show();
                    return;
                }
                progress.setVisibility(View.VISIBLE);
                // The device string is the manufacturer and model joined by one space.
                FenrozaApiClient.getApi().submitFeedback(feedback, Build.MANUFACTURER + " " + Build.MODEL, feedbackType, email, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        progress.setVisibility(View.GONE);
                        // A delivered reply can still be refused by isPassResponse; the screen
                        // then stays open.
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            Toast.makeText(UserFeedbackActivity.this, "Thanks for the feedback", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(UserFeedbackActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Network and HTTP errors give the same message as a refused reply.
                        progress.setVisibility(View.GONE);
                        Toast.makeText(UserFeedbackActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
