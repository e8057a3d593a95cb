/*
 * Lets the user rewrite the text of an existing post whose id arrives in the "argPostId" extra.
 * onCreate wires the views, attaches a text watcher that drives the remaining-character counter
 * and whether the post action is enabled, and requests the post from the API so its topic, preview
 * title, source, thumbnail and video flag fill a read-only card. Tapping the post action sends the
 * edited text under the same post id. On a passing response it starts the home tab screen with
 * "app_start_flag" and finishes this activity. The load and save callbacks are independent, so
 * saving works even if the preview card never filled.
 */
package com.fenroza.app.features.mcp;

import com.fenroza.app.ApiResponse;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.MainActivity;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditMCPActivity extends MainActivity {

    /**
     * Read once from the intent extras and used by both the load request and the save request;
     * stays null when the activity starts without extras.
     */
    private String postId;
    private TextView charCountView;
    /**
     * Starting value of the counter, which shows this budget minus the trimmed text length; for
     * example, 12 trimmed characters show 138.
     */
    private int maxLength = 150;
    private EditText postTextEdit;
    private View textHeaderLayout;
    private View postActionView;
    /**
     * First element of the "posts" array once a load passes; null until then.
     */
    JsonObject postData;
    TextView interestView;
    TextView titleView;
    TextView sourceView;
    ImageView thumbnailView;
    ImageView videoIconView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mcp);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            postId = bundle.getString("argPostId");
        }
        interestView = (TextView) findViewById(R.id.textview_editmcp_interest);
        titleView = (TextView) findViewById(R.id.textview_editmcp_title);
        sourceView = (TextView) findViewById(R.id.textview_editmcp_source);
        thumbnailView = (ImageView) findViewById(R.id.imageview_editmcp_thumbnail);
        videoIconView = (ImageView) findViewById(R.id.imageview_editmcp_video_icon);
        charCountView = (TextView) findViewById(R.id.textview_editmcp_desc_char_count);
        textHeaderLayout = findViewById(R.id.linearlayout_editmcp_post_text_header);
        // The header starts invisible, and the text watcher reveals it on the first non-blank
        // input.
        textHeaderLayout.setAlpha(0.0f);
        // Shows the full budget before anything is typed, because the watcher only runs on a
        // change.
        charCountView.setText(Integer.toString(maxLength));
        postTextEdit = (EditText) findViewById(R.id.edittext_editmcp_post_text);
        postTextEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means spaces alone neither count toward the total nor enable posting; "
                // hi " leaves 150 - 2 = 148.
                String currentText = s.toString().trim();
                int remaining = maxLength - currentText.length();
                charCountView.setText(Integer.toString(remaining));
                // Revealing the header and clearing the hint only happen in one direction:
                // deleting the text later neither hides the header nor restores the hint.
                if (currentText.length() > 0) {
                    textHeaderLayout.setAlpha(1.0f);
                    postTextEdit.setHint("");
                }
                // The post action is enabled only while the trimmed text is non-empty, so blank or
                // whitespace-only text cannot be submitted.
                if (currentText.length() > 0) {
                    postActionView.setEnabled(true);
                } else {
                    postActionView.setEnabled(false);
                }
            }
        });
        postActionView = findViewById(R.id.linearlayout_editmcp_post_action);
        // Starts disabled so the initial empty field cannot be submitted before the watcher has
        // seen any text.
        postActionView.setEnabled(false);
        postActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The untrimmed text is sent, although the counter and the enable check both work
                // on the trimmed text.
                String postText = postTextEdit.getText().toString();
                FenrozaApiClient.getApi().mandatoryEditPost(postId, postText, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        // A response that arrives but does not pass gets the same toast as a
                        // network failure.
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            Toast.makeText(EditMCPActivity.this, "Successfully updated post", Toast.LENGTH_SHORT).show();
                            // On success the home tab screen is started with the flag, and finish
                            // removes this editor from the back stack.
                            Intent i = new Intent(EditMCPActivity.this, HomeTabScreenActivity.class);
                            i.putExtra("app_start_flag", true);
                            startActivity(i);
                            finish();
                        } else {
                            Toast.makeText(EditMCPActivity.this, "Could not update post", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Toast.makeText(EditMCPActivity.this, "Could not update post", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // The load starts immediately, without waiting for input, and fills the card
        // asynchronously on the main callback.
        FenrozaApiClient.getApi().getSinglePostById(postId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject jsonObject = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray postArray = jsonObject.getAsJsonArray("posts");
                    // An empty "posts" array leaves the card unfilled and shows no message.
                    if (postArray.size() == 0) {
                        return;
                    }
                    postData = postArray.get(0).getAsJsonObject();
                    // If any preview field is absent or JSON null, the card is left blank with no
                    // message; isMissing covers both cases.
                    if (isMissing(postData, "preview_link") || isMissing(postData, "preview_image")
                            || isMissing(postData, "preview_title") || isMissing(postData, "preview_source")) {
                        return;
                    }
                    JsonObject topic = postData.getAsJsonObject("topic");
                    String topicName = topic.get("topic").getAsString();
                    String colorCode = topic.get("color_code").getAsString();
                    postData.get("preview_link").getAsString();
                    String previewImage = postData.get("preview_image").getAsString();
                    String previewTitle = postData.get("preview_title").getAsString();
                    String previewSource = postData.get("preview_source").getAsString();
                    Boolean isVideo = postData.get("is_video").getAsBoolean();
                    interestView.setText(topicName);
                    // color_code is expected as hex digits without '#', so the prefix is added
                    // before parsing; "FF8800" becomes "#FF8800".
                    interestView.setTextColor(Color.parseColor("#" + colorCode));
                    titleView.setText(previewTitle);
                    sourceView.setText(previewSource);
                    ImageUtils.loadUrlSafe(EditMCPActivity.this, previewImage, thumbnailView);
                    // Both branches are set explicitly, so the icon reflects only this post's
                    // is_video flag.
                    if (isVideo) {
                        videoIconView.setVisibility(View.VISIBLE);
                    } else {
                        videoIconView.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(EditMCPActivity.this, "Could not load post", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Toast.makeText(EditMCPActivity.this, "Could not load post", Toast.LENGTH_SHORT).show();
            }
        });

        TextView header = (TextView) findViewById(R.id.headerTextView);
        header.setText("Edit Post");
        ImageView fenrozaLogo = (ImageView) findViewById(R.id.fenroza_logo);
        // The header logo doubles as a back button, and tapping it goes through the normal back
        // handling.
        fenrozaLogo.setImageResource(R.drawable.fenroza_header_logo_with_back);
        fenrozaLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * True when the key is absent or holds JSON null, the two cases in which the getAsString calls
     * after the check would throw instead of giving a value.
     */
    private static boolean isMissing(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull();
    }
}
