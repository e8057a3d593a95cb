/*
 * Lets the user write a new comment, or edit an existing one, on a post or an event, and sends it
 * through the shared API client. The launching intent picks the mode: commentType chooses post or
 * event endpoints, a non-empty commentId switches to editing, and argReplyUsername prefills a
 * mention. A text watcher recomputes the remaining character count and gates the submit button.
 * The submitting flag and restoreSubmitButton coordinate the button, progress bar and error toast
 * around each asynchronous request. On success the activity returns RESULT_OK, adding an edited
 * flag for edits, and closes.
 */
package com.fenroza.app.features.comments;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.GsonBuilder;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.KeyboardHelper;
import com.fenroza.app.MainActivity;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;
import com.makefriends.status.video.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateCommentActivity extends MainActivity {
    EmojiconEditText commentEditText;
    TextView characterLimitText;
    Button submitButton;
    View progressBar;
    String referenceId;
    String replyUsername;
    String commentId;
    String commentText;
    String logTag = "CreateCommentActivity";
    /**
     * Read from the cached user info map when the instance is built, before onCreate runs. Every
     * counter value and button check below compares against it.
     */
    int characterLimit = ((Integer) AppPrefs.getUserInfoMap().get("character_limit_post_comment")).intValue();
    /**
     * Set on the first submit tap and cleared only by restoreSubmitButton after a failed request,
     * so taps while a request is in flight are ignored.
     */
    boolean submitting = false;
    /**
     * A value of 22 routes submissions to the event endpoints, and any other value uses the post
     * endpoints. Only 21 loads the post preview.
     */
    int commentType = 21;
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_create_comment);
        this.commentType = getIntent().getIntExtra("commentType", 21);
        this.commentEditText = (EmojiconEditText) findViewById(R.id.activity_post_create_comment_edit_text);
        this.characterLimitText = (TextView) findViewById(R.id.activity_post_create_comment_character_limit);
        this.submitButton = (Button) findViewById(R.id.activity_post_create_comment_button);
        this.submitButton.setTransformationMethod(null);
        // Starts dimmed and disabled until the text watcher sees acceptable input.
        this.submitButton.setAlpha(0.5f);
        this.submitButton.setEnabled(false);
        this.progressBar = findViewById(R.id.done_progress_bar);
        Bundle extras = getIntent().getExtras();
        // getExtras is used without a null check, so the launching intent must carry extras.
        // referenceId names the post or event a new comment attaches to.
        this.referenceId = extras.getString("referenceId");
        this.replyUsername = extras.getString("argReplyUsername");
        this.commentId = extras.getString("commentId");
        this.commentText = extras.getString("commentText");
        findViewById(R.id.status_bar_header).setVisibility(View.GONE);
        if (this.replyUsername != null) {
            this.commentEditText.setText("@" + this.replyUsername + ",");
            // Places the cursor after the prefix: for username "bob" the text is "@bob," and the
            // selection is 3 + 2 = 5, its end.
            this.commentEditText.setSelection(this.replyUsername.length() + 2);
        }
        this.characterLimitText.setText(Integer.toString(this.characterLimit));
        if (this.commentType == 21) {
            // Fetches the post so its text can be shown above the editor. A failed request leaves
            // the preview as the layout defines it.
            FenrozaApiClient.getApi().getSinglePostById(this.referenceId, new Callback() {
                public final void success(Object reply, Response response) {
                    ApiResponse apiResponse = (ApiResponse) reply;
                    JsonObject jsonObject = apiResponse.getAsJsonObject();
                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        // Takes urlized_text from the first element of the posts array, so the
                        // response must hold at least one post.
                        String urlizedText = jsonObject.getAsJsonArray("posts").get(0).getAsJsonObject().getAsJsonPrimitive("urlized_text").getAsString();
                        TextView textView = (TextView) CreateCommentActivity.this.findViewById(R.id.activity_post_create_comment_post_text);
                        textView.setText(TextFormatter.fromHtml(urlizedText));
                        // LinkMovementMethod makes the links produced by the HTML conversion
                        // clickable.
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
                public final void failure(RetrofitError retrofitError) {
                }
            });
        }
        this.commentEditText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Resizing the window when the editor is tapped keeps the editor and submit button
                // above the soft keyboard.
                CreateCommentActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
        final View rootView = findViewById(R.id.activityRoot);
        // collapse the post preview to a single line while the soft keyboard takes up the screen
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public final void onGlobalLayout() {
                // The gap between the window's root height and this layout's height estimates the
                // keyboard size. Above 100 dp it counts as open, for example more than 200 px at
                // density 2.0.
                if (rootView.getRootView().getHeight() - rootView.getHeight() > ((int) (CreateCommentActivity.this.getResources().getDisplayMetrics().density * 100.0f))) {
                    TextView textView = (TextView) CreateCommentActivity.this.findViewById(R.id.activity_post_create_comment_post_text);
                    textView.setSingleLine(true);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    return;
                }
                TextView textView = (TextView) CreateCommentActivity.this.findViewById(R.id.activity_post_create_comment_post_text);
                // Restores the full multi-line preview once the keyboard is closed.
                textView.setSingleLine(false);
            }
        });
        this.commentEditText.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
            public final void afterTextChanged(Editable editable) {
                // The pattern is compiled on every edit and matches http, https, ftp and file
                // URLs. A match must end on a character other than trailing punctuation such as a
                // period, comma or question mark.
                Matcher matcher = Pattern.compile("\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]", Pattern.CASE_INSENSITIVE).matcher(editable);
                Boolean hasLink = Boolean.FALSE;
                int length = editable.length();
                // the first link in the text does not count toward the limit
                if (matcher.find()) {
                    length -= matcher.end() - matcher.start();
                    hasLink = Boolean.TRUE;
                }
                int remaining = CreateCommentActivity.this.characterLimit - length;
                CreateCommentActivity.this.characterLimitText.setText(Integer.toString(remaining));
                Boolean disabled;
                // An empty editor leaves remaining equal to the limit and disables submitting.
                // Text consisting only of a link also leaves the full count, but stays submittable
                // because hasLink is true.
                if (remaining == CreateCommentActivity.this.characterLimit && !hasLink.booleanValue()) {
                    disabled = Boolean.TRUE;
                } else if (remaining < 0) {
                    disabled = Boolean.TRUE;
                    CreateCommentActivity.this.characterLimitText.setTextColor(Color.RED);
                } else {
                    disabled = Boolean.FALSE;
                    CreateCommentActivity.this.characterLimitText.setTextColor(Color.parseColor("#ff888888"));
                }
                ViewUtils.animateEnabled(CreateCommentActivity.this.submitButton, !disabled.booleanValue());
            }
        });
        TextView textView = (TextView) findViewById(R.id.headerTextView);
        textView.setText(getString(R.string.title_activity_create_comment));
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (!CreateCommentActivity.this.submitting) {
                    CreateCommentActivity.this.submitting = true;
                    // The body is sent untrimmed, exactly as typed.
                    String commentBody = CreateCommentActivity.this.commentEditText.getText().toString();
                    // The submit button stays hidden and the progress bar shown until a callback
                    // either finishes the activity or restores the button.
                    CreateCommentActivity.this.submitButton.animate().alpha(0.0f);
                    CreateCommentActivity.this.submitButton.setVisibility(View.GONE);
                    CreateCommentActivity.this.progressBar.animate().alpha(1.0f);
                    CreateCommentActivity.this.progressBar.setVisibility(View.VISIBLE);
                    if (CreateCommentActivity.this.commentType == 22) {
                        // A null or empty commentId means a new comment; otherwise the existing
                        // comment with that id is edited.
                        if (CreateCommentActivity.this.commentId == null || CreateCommentActivity.this.commentId.length() <= 0) {
                            // Event comments are sent without the mention data that post comments
                            // carry.
                            FenrozaApiClient.getApi().createEventComment(CreateCommentActivity.this.referenceId, commentBody, new Callback() {
                                public final void success(Object obj, Response response) {
                                    CreateCommentActivity.this.setResult(RESULT_OK);
                                    CreateCommentActivity.this.finish();
                                }
                                public final void failure(RetrofitError retrofitError) {
                                    CreateCommentActivity.this.restoreSubmitButton();
                                }
                            });
                            return;
                        }
                        FenrozaApiClient.getApi().editEventComment(CreateCommentActivity.this.commentId, commentBody, new Callback() {
                            public final void success(Object obj, Response response) {
                                Intent intent = new Intent();
                                // The edited extra lets the caller tell an edit from a new
                                // comment, since both return RESULT_OK.
                                intent.putExtra("edited", true);
                                CreateCommentActivity.this.setResult(RESULT_OK, intent);
                                CreateCommentActivity.this.finish();
                            }
                            public final void failure(RetrofitError retrofitError) {
                                CreateCommentActivity.this.restoreSubmitButton();
                            }
                        });
                        return;
                    }
                    // Gson serialises the editor's mention list to JSON, which both post endpoints
                    // receive.
                    String mentionsJson = new GsonBuilder().create().toJson(CreateCommentActivity.this.commentEditText.getMentions());
                    if (CreateCommentActivity.this.commentId == null || CreateCommentActivity.this.commentId.length() <= 0) {
                        // The third argument is always an empty string here.
                        FenrozaApiClient.getApi().createPostComment(CreateCommentActivity.this.referenceId, commentBody, "", mentionsJson, new Callback() {
                            public final void success(Object obj, Response response) {
                                CreateCommentActivity.this.setResult(RESULT_OK);
                                CreateCommentActivity.this.finish();
                            }
                            public final void failure(RetrofitError retrofitError) {
                                CreateCommentActivity.this.restoreSubmitButton();
                            }
                        });
                        return;
                    }
                    FenrozaApiClient.getApi().editPostComment(CreateCommentActivity.this.commentId, commentBody, mentionsJson, new Callback() {
                        public final void success(Object obj, Response response) {
                            CreateCommentActivity.this.setResult(RESULT_OK, new Intent().putExtra("edited", true));
                            CreateCommentActivity.this.finish();
                        }
                        public final void failure(RetrofitError retrofitError) {
                            CreateCommentActivity.this.restoreSubmitButton();
                        }
                    });
                }
            }
        });
        KeyboardHelper keyboardHelper = new KeyboardHelper(this, findViewById(R.id.activityRoot));
        keyboardHelper.init();
        keyboardHelper.attach(this.commentEditText, (KeyBoardSwitchButton) findViewById(R.id.keyboard_switch_action));
        View backButton = findViewById(R.id.back_button);
        // The null check allows layouts that have no back button.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    CreateCommentActivity.this.onBackPressed();
                }
            });
        }
        // Runs after the text watcher is attached, so setting the existing text also updates the
        // counter and enables the button. commentText must be non-null here because its length is
        // read.
        if (this.commentId != null && this.commentId.length() > 0) {
            // This literal header replaces the title set earlier for edit mode.
            textView.setText("Edit Comment");
            this.commentEditText.setText(this.commentText);
            this.commentEditText.setSelection(this.commentText.length());
        }
    }
    /**
     * Called from every failure callback. It clears the submitting guard so the user can retry,
     * swaps the progress bar back for the submit button and shows the generic error toast.
     */
    private void restoreSubmitButton() {
        this.submitting = false;
        this.progressBar.animate().alpha(0.0f);
        this.progressBar.setVisibility(View.GONE);
        this.submitButton.setVisibility(View.VISIBLE);
        this.submitButton.animate().alpha(1.0f);
        FenrozaApp.showToast(this, R.string.error_occured);
    }
}
