/*
 * Plays a YouTube video from the "youTubeLink" extra and, when a post id is also passed, shows
 * that post with like, share and comment actions under the player. onCreate reads the extras,
 * fetches the post, extracts the video id and starts player initialization; the player callbacks
 * then cue and load the video. Post data arrives asynchronously, so like and share do nothing
 * until postData is set, and updatePostViews redraws the views from it. A layout listener swaps
 * the footer between keyboard and metadata states, and a text watcher gates the send button by
 * comment length.
 */
package com.fenroza.app.common.activity;

import com.google.gson.JsonArray;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.BaseYouTubeActivity;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.KeyboardHelper;
import com.fenroza.app.PostSharePopup;
import com.fenroza.app.PostType;
import com.fenroza.app.ApiResponse;
import com.google.android.youtube.player.YouTubePlayer;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.YouTubeErrorStrings;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.fenroza.app.YouTubeErrorDialogClickListener;
import com.fenroza.app.YouTubeServiceUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;
import com.fenroza.app.datamodel.PostData;
import com.google.android.youtube.player.YouTubePlayerView;
import com.makefriends.status.video.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class YouTubePlayerActivity extends BaseYouTubeActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * The lookbehind accepts the id after "youtu.be/", "watch?v=", "/videos/" or "embed/" and
     * stops at the first '#', '&' or '?', so "watch?v=abc123&t=10" yields "abc123". A null link or
     * a link with no match gives "".
     */
    public static String extractVideoId(String youTubeLink){
        if(youTubeLink == null) return "";
        Pattern pattern = Pattern.compile("(?<=youtu.be/|watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
        Matcher matcher = pattern.matcher(youTubeLink);
        if (matcher.find()){
            return matcher.group();
        }
        return "";
    }

    private YouTubePlayerView playerView;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Set from the fullscreen extra; onInitializationSuccess switches the player to fullscreen
     * when true.
     */
    boolean fullscreenMode;
    /**
     * Starts at -1 from the constructor, so the video plays from the beginning unless the resume
     * extra holds a value above zero.
     */
    long resumePosition;

    private String videoId;

    String postId;
    /**
     * Null until getSinglePostById succeeds; the like and share handlers return early while it is
     * null.
     */
    PostData postData;

    TextView titleTextView;
    TextView numLikesTextView;
    TextView numCommentsTextView;
    ImageView likeIconImageView;
    View likeActionView;
    View shareActionView;

    /**
     * Read once when the activity object is created; with no stored "character_limit_post_comment"
     * value, comments may have up to 300 trimmed characters.
     */
    int characterLimit = AppPrefs.getPreferences().getInt("character_limit_post_comment", 300);
    EmojiconEditText commentEditText;
    ImageView sendCommentButton;
    /**
     * True from the moment a comment request is queued until its reply is handled, so repeated
     * taps on send can't queue a second request.
     */
    boolean isCommentPosting;

    /**
     * Remembers the last keyboard state seen by the layout listener, so footer changes happen only
     * when that state flips, not on every layout pass.
     */
    boolean isKeyboardVisible;

    public YouTubePlayerActivity(){
        resumePosition = -1;
    }

    /**
     * onActivityResult retries player initialization only for results that come back with this
     * request code.
     */
    final int youTubeRequestCode = 141;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_you_tube_player);
        String youTubeLink = getIntent().getStringExtra("youTubeLink");
        if (youTubeLink == null) {
            finish();
        }

        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };

        Bundle args = getIntent().getExtras();
        if (args != null) {
            if (args.containsKey("KEY_ARG_POST_ID")) {
                postId = args.getString("KEY_ARG_POST_ID");
            }
            if (args.containsKey("KEY_ARG_FULLSCREEN_MODE")) {
                fullscreenMode = args.getBoolean("KEY_ARG_FULLSCREEN_MODE");
            }
            if (args.containsKey("KEY_ARG_RESUME_POSITION")) {
                resumePosition = args.getLong("KEY_ARG_RESUME_POSITION");
            }
        }

        // Without a post id only the player and a close button are shown; with one, the header and
        // post details are shown and the post is fetched.
        if (postId == null || postId.length() <= 0) {
            findViewById(R.id.close_player).setVisibility(View.VISIBLE);

            findViewById(R.id.ll_header).setVisibility(View.GONE);
            findViewById(R.id.ll_post_details).setVisibility(View.GONE);
        } else {
            findViewById(R.id.close_player).setVisibility(View.GONE);

            findViewById(R.id.ll_header).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_post_details).setVisibility(View.VISIBLE);

            // Call api to get current post
            FenrozaApiClient.getApi().getSinglePostById(postId,
                    new Callback() {
                        /**
                         * Successful HTTP response.
                         */
                        @Override
                        public void success(Object o, Response response) {
                            ApiResponse apiResponse = (ApiResponse) o;
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                JsonArray posts = apiResponse.getAsJsonObject().getAsJsonArray("posts");
                                // Only the first element of the "posts" array is used; postData
                                // must be set before updatePostViews runs, since that method reads
                                // its fields directly.
                                postData = new PostData(posts.get(0).getAsJsonObject());

                                updatePostViews();
                            }
                        }

                        /**
                         * Unsuccessful HTTP response due to network failure, non-2XX status code, or unexpected
                         * exception.
                         */
                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
        }

        // An empty id results when the link can't be parsed; that empty id is still handed to the
        // player later.
        videoId = extractVideoId(youTubeLink);
        playerView = (YouTubePlayerView) findViewById(R.id.YouTubePlayerView);
        // Initialization is asynchronous; the outcome arrives in onInitializationSuccess or
        // onInitializationFailure on this activity.
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YouTubePlayerActivity.this.onBackPressed();
            }
        });

        findViewById(R.id.close_player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YouTubePlayerActivity.this.onBackPressed();
            }
        });


        titleTextView = (TextView) findViewById(R.id.tv_title);
        numLikesTextView = (TextView) findViewById(R.id.tv_num_likes);
        numCommentsTextView = (TextView) findViewById(R.id.tv_num_comments);

        likeIconImageView = (ImageView) findViewById(R.id.iv_like_icon);

        likeActionView = findViewById(R.id.ll_like_action);
        shareActionView = findViewById(R.id.ll_share_action);

        likeActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postData == null) {
                    return;
                }
                // The like state and count change locally before the request is sent, and the
                // empty callbacks leave them as they are whatever the server replies. For example,
                // a liked post with 5 likes shows 4 and a grey heart right after the tap.
                if (postData != null && postData.isLiked) {
                    FenrozaApp.getInstance();
                    postData.isLiked = false;
                    postData.numLikes--;
                    FenrozaApiClient.getApi().unlikePost(postData.id,
                            new Callback() {
                                @Override
                                public void success(Object o, Response response) {

                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });
                } else {
                    FenrozaApp.getInstance();
                    if (postData != null) {
                        postData.isLiked = true;
                        postData.numLikes++;
                    }
                    FenrozaApiClient.getApi().likePost(postData.id,
                            new Callback() {
                                @Override
                                public void success(Object o, Response response) {

                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });
                }

                updatePostViews();

                ViewUtils.bounce(likeIconImageView);
            }
        });


        shareActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postData == null) {
                    return;
                }
                // The popup is anchored to the send button view, and its title text depends on
                // whether the post is a question.
                PostSharePopup sharePopup = new PostSharePopup(YouTubePlayerActivity.this, sendCommentButton) {
                    @Override
                    public void onDismissed() {

                    }
                };
                sharePopup.post = postData;
                if (PostType.question.equals(postData.postType)) {
                    sharePopup.titleView.setText(R.string.fenroza_share_popup_ask_answer_from);
                } else {
                    sharePopup.titleView.setText(R.string.fenroza_Share_Popup_share_post_with_friends);
                }
                sharePopup.show();
            }
        });

        // EditText keyboard changer begin
        commentEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);

        final View rootView = findViewById(R.id.root_view);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                // Keyboard height is estimated as screen height minus the visible frame height
                // minus the status bar. With a 1920 pixel screen, a 1000 pixel visible frame and a
                // 60 pixel status bar, that gives 860, which is over 100, so the keyboard counts
                // as shown.
                int screenHeight = ViewUtils.getScreenHeight(getBaseContext(), rootView);
                int keypadHeight = screenHeight - (r.bottom - r.top);

                int statusBarHeight = 0;
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                }

                // make sure our calculation ignores the top status bar if present
                keypadHeight -= statusBarHeight;

                // Anything up to 100 pixels counts as no keyboard, so small differences in the
                // frame don't flip the state.
                if (keypadHeight > 100) {
                    if (!isKeyboardVisible) {
                        isKeyboardVisible = true;
                        findViewById(R.id.ll_post_metadata).setVisibility(View.GONE);
                        findViewById(R.id.footer_option).setVisibility(View.VISIBLE);

                        findViewById(R.id.post_detail_footer).setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                } else {
                    if (isKeyboardVisible) {
                        isKeyboardVisible = false;
                        // When the keyboard closes, the footer options stay visible only if a
                        // comment draft remains in the field.
                        if (commentEditText.getText().length() == 0)
                            findViewById(R.id.footer_option).setVisibility(View.GONE);
                        else
                            findViewById(R.id.footer_option).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_post_metadata).setVisibility(View.VISIBLE);

                        findViewById(R.id.post_detail_footer).setBackgroundColor(Color.parseColor("#50000000"));
                    }
                }
            }
        });
        // EditText keyboard changer ends
        commentEditText = (EmojiconEditText)findViewById(R.id.emojicon_edit_text);
        KeyboardHelper keyboardHelper = new KeyboardHelper(this, findViewById(R.id.root_view));
        KeyBoardSwitchButton keyboardSwitchButton = (KeyBoardSwitchButton) findViewById(R.id.keyboard_switch_action);
        keyboardHelper.init();
        // The helper is set up with the root view and then tied to the comment field and its
        // switch button; focus is cleared afterwards so the field isn't active when the screen
        // opens.
        keyboardHelper.attach(commentEditText, keyboardSwitchButton);
        commentEditText.clearFocus();

        final TextView charLimitInfo = (TextView) findViewById(R.id.char_limit_info);
        sendCommentButton = (ImageView)findViewById(R.id.comment_action_send);
        commentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String comment = commentEditText.getText().toString();
                findViewById(R.id.footer_option).setVisibility(View.VISIBLE);
                int commentLength = comment.trim().length();
                if(commentLength <= 3) {
                    charLimitInfo.setTextColor(Color.parseColor("#ff888888"));
                    sendCommentButton.setEnabled(false);
                    sendCommentButton.setImageResource(R.drawable.footer_chat_send_disabled);
                }else if(commentLength <= characterLimit) {
                    charLimitInfo.setTextColor(Color.parseColor("#ff888888"));
                    sendCommentButton.setEnabled(true);
                    sendCommentButton.setImageResource(R.drawable.footer_chat_send_normal);
                }else {
                    charLimitInfo.setTextColor(Color.RED);
                    sendCommentButton.setEnabled(false);
                    sendCommentButton.setImageResource(R.drawable.footer_chat_send_disabled);
                }
                charLimitInfo.setText(String.valueOf(characterLimit - commentLength));
            }
        });
        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored while a request is in flight or when the trimmed text is
                // empty.
                if (isCommentPosting) return;
                String comment = commentEditText.getText().toString();
                if (comment.trim().length() == 0) {
                    return;
                }
                isCommentPosting = true;
                FenrozaApp.getInstance();
                FenrozaApp.attachContext(getApplicationContext());
                FenrozaApiClient.getApi().createPostComment(postId, comment, "YOUTUBE", "[]", new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        ApiResponse apiResponse = (ApiResponse) o;
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            FenrozaApp.showToast(YouTubePlayerActivity.this, "Comment added successfully");
                            ProgressBar doneProgressBar = (ProgressBar) findViewById(R.id.done_progress_bar);
                            doneProgressBar.animate().alpha(0);
                            sendCommentButton.setVisibility(View.VISIBLE);
                            commentEditText.setText("");
                            // A running total of the user's comments is kept in preferences and
                            // raised by one on each accepted comment.
                            int numComments = AppPrefs.getPreferences().getInt("KEY_NUM_COMMENTS", 0);
                            AppPrefs.editor.putInt("KEY_NUM_COMMENTS", numComments + 1).commit();
                            if (postData != null) {
                                postData.numComments++;

                                updatePostViews();
                            }
                            // The flag is cleared here rather than through endCommentPosting,
                            // because this path also clears the field, updates counts and hides
                            // the keyboard.
                            isCommentPosting = false;
                            View view = YouTubePlayerActivity.this.getCurrentFocus();
                            if (view != null) {
                                InputMethodManager inputMethodManager = (InputMethodManager)YouTubePlayerActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        } else {
                            // A reply the API client does not accept as passed is handled like a
                            // network failure: the flag is reset and the send button comes back
                            // with the text kept.
                            endCommentPosting();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        endCommentPosting();
                    }
                });
                // These run right after the request is queued: the spinner appears and the send
                // button hides. Every reply to the request reverses both.
                ProgressBar doneProgressBar = (ProgressBar) findViewById(R.id.done_progress_bar);
                doneProgressBar.setVisibility(View.VISIBLE);
                doneProgressBar.animate().alpha(1);
                sendCommentButton.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onInitializationSuccess(YouTubePlayer player, boolean wasRestored) {
        // The player is prepared, given this activity as its listener and configured before any
        // video is requested.
        player.prepare();
        player.setListener(this);
        player.configure();
        if (fullscreenMode) {
            player.enterFullscreen();
        }
        // A restored player keeps its own video and position, so cueing and loading happen only on
        // a fresh start.
        if (!wasRestored) {
            if (resumePosition > 0) {
                // The long resume position is cast to int because the player takes an int start
                // time.
                player.cueVideo(videoId, (int)resumePosition);
            } else {
                player.cueVideo(videoId);
            }
        }
        // On a fresh start, loading happens whenever the player isn't already playing, including
        // right after the cue above.
        if (!wasRestored && !player.isPlaying()) {
            if (resumePosition > 0) {
                player.loadVideo(videoId, (int)resumePosition);
            } else {
                player.loadVideo(videoId);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubeInitializationResult errorReason) {
        // Only these three reasons get a dialog with a positive button that opens a target screen;
        // any other reason produces a toast.
        boolean errorDialogCanBeDisplayed
                = (errorReason == YouTubeInitializationResult.SERVICE_MISSING
                || errorReason == YouTubeInitializationResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorReason == YouTubeInitializationResult.SERVICE_DISABLED);
        if (errorDialogCanBeDisplayed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            Intent targetIntent = null;
            // Missing or outdated service leads to an install screen for the service package,
            // while a disabled service leads to its settings screen.
            switch (errorReason) {
                case SERVICE_MISSING:
                case SERVICE_VERSION_UPDATE_REQUIRED:
                    targetIntent = YouTubeServiceUtils.createInstallIntent(YouTubeServiceUtils.getServicePackage(this));
                    break;
                case SERVICE_DISABLED:
                    targetIntent = YouTubeServiceUtils.createSettingsIntent(YouTubeServiceUtils.getServicePackage(this));
                    break;
                default:
                    break;
            }
            YouTubeErrorDialogClickListener clickListener =
                    new YouTubeErrorDialogClickListener(this, targetIntent);
            YouTubeErrorStrings errorStrings = new YouTubeErrorStrings(this);
            switch (errorReason) {
                case SERVICE_MISSING:
                    builder.setTitle(errorStrings.serviceMissingTitle).setMessage(errorStrings.serviceMissingMessage)
                            .setPositiveButton(errorStrings.serviceMissingAction, clickListener);
                    break;
                case SERVICE_DISABLED:
                    builder.setTitle(errorStrings.serviceDisabledTitle).setMessage(errorStrings.serviceDisabledMessage)
                            .setPositiveButton(errorStrings.serviceDisabledAction, clickListener);
                    break;
                case SERVICE_VERSION_UPDATE_REQUIRED:
                    builder.setTitle(errorStrings.updateRequiredTitle).setMessage(errorStrings.updateRequiredMessage)
                            .setPositiveButton(errorStrings.updateRequiredAction, clickListener);
                    break;
                default:
                    throw new IllegalArgumentException(
                            String.valueOf(errorReason.name()).length() != 0 ?
                                    "Unexpected errorReason: ".concat(
                                            String.valueOf(errorReason.name()))
                                    : new String("Unexpected errorReason: "));
            }
            builder.create().show();
        } else {
            // The error_player string is formatted with the reason's name, so it must contain one
            // string placeholder.
            Toast.makeText(this, String.format(getString(R.string.error_player),
                    errorReason.toString()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called when a launched screen returns; for this request code the same initialization as
        // in onCreate is repeated so the player can start after the service was installed or
        // enabled.
        if (requestCode == youTubeRequestCode) {
            playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    /**
     * Must only be called once postData is set; each caller checks this first. The title is
     * preferred, the post text is used when the title is empty, and when both are empty the
     * previous title text is left unchanged.
     */
    final void updatePostViews() {
        if (postData.title != null && postData.title.length() > 0) {
            titleTextView.setText(postData.title);
        } else if (postData.text != null && postData.text.length() > 0) {
            titleTextView.setText(postData.text);
        }
        numLikesTextView.setText(String.valueOf(postData.numLikes));
        numCommentsTextView.setText(String.valueOf(postData.numComments));
        // The heart icon reflects the local like state, which the like handler changes before the
        // server replies.
        likeIconImageView.setImageResource((postData.isLiked ? R.drawable.heart_new_pink : R.drawable.heart_new_grey));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Used when a comment request fails or is not accepted: it clears the in-flight flag so send
     * works again, fades the spinner out and shows the send button, but keeps the typed text.
     */
    private void endCommentPosting() {
        isCommentPosting = false;
        ((ProgressBar) findViewById(R.id.done_progress_bar)).animate().alpha(0);
        sendCommentButton.setVisibility(View.VISIBLE);
    }
}
