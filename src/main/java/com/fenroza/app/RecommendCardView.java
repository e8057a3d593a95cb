/*
 * Feed card that lets the user repost a post with their own text. The edit box is capped at the
 * character_limit_post_comment preference, 300 by default. A text watcher shows the post-now
 * button and a swaying highlight while the box is empty, and a send icon once it has text. Both
 * click paths call repost, which sends recreatePostReco, then fetches the new post by id and gives
 * it to the listener as a FEED_POST item for this card's position. The card needs a MainActivity
 * context for keyboard handling and a cardData that holds an integer id.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.widgets.FenrozaLoaderView;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class RecommendCardView extends RelativeLayout implements View.OnClickListener {
    public Context context;
    /**
     * Receives the root view and position on focus, and the new feed item after a repost; it is
     * set through setRecommendCardListener.
     */
    ItemEventListener listener;
    public TextView titleTextView;
    TextView postNowButton;
    private ImageView postActionSend;
    private ImageView closeIcon;
    private FenrozaLoaderView progressBar;
    private TextView messageTextView;
    private TextView inTextView;
    public TextView interestNameTextView;
    EmojiconEditText descriptionEditText;
    private RelativeLayout rootView;
    private ImageView descriptionHighlight;
    public ImageView postImage;
    public int position;
    public JsonObject cardData;
    public SuggestionToMeet suggestion;
    /**
     * Starts true, turns false once any repost response or failure arrives, and returns to true
     * when the box is emptied; the post-now click reposts only while it is false.
     */
    private boolean canPost = true;
    /**
     * Field initialisers run before the constructor body, so the LengthFilter below already sees
     * the stored limit.
     */
    int characterLimit = AppPrefs.getPreferences().getInt("character_limit_post_comment", 300);

    public RecommendCardView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.cardview_recommend_liked_post, this);
        rootView = (RelativeLayout) view.findViewById(R.id.root_view);
        closeIcon = (ImageView) view.findViewById(R.id.close_icon);
        messageTextView = (TextView) view.findViewById(R.id.message_text_view);
        // Keeps the existing typeface and only adds bold.
        messageTextView.setTypeface(messageTextView.getTypeface(), Typeface.BOLD);
        postImage = (ImageView) view.findViewById(R.id.post_image);
        titleTextView = (TextView) view.findViewById(R.id.recommend_post_title);
        interestNameTextView = (TextView) view.findViewById(R.id.interest_name);
        progressBar = (FenrozaLoaderView) view.findViewById(com.facebook.R.id.progress_bar);
        inTextView = (TextView) view.findViewById(R.id.in_text);
        descriptionEditText = (EmojiconEditText) view.findViewById(R.id.description_edit_text);
        descriptionEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(characterLimit)});
        descriptionHighlight = (ImageView) view.findViewById(R.id.imageview_description_highlight);
        // The highlight runs from the start because the box begins empty.
        startHighlightAnimation();
        postNowButton = (TextView) view.findViewById(R.id.post_now_button);
        postActionSend = (ImageView) view.findViewById(R.id.post_action_send);
        descriptionEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the keyboard and reports the root view and position; losing
                // focus hides the keyboard. Any context other than MainActivity throws
                // UnsupportedOperationException in both cases.
                if (hasFocus) {
                    if (RecommendCardView.this.getContext() instanceof MainActivity) {
                        ((MainActivity) RecommendCardView.this.getContext()).showKeyboard(descriptionEditText);
                        if (RecommendCardView.this.listener != null) {
                            RecommendCardView.this.listener.onViewClicked(rootView, position);
                        }
                    } else throw new UnsupportedOperationException("Unable to show keyboard");
                } else {
                    if (RecommendCardView.this.getContext() instanceof MainActivity) {
                        ((MainActivity) RecommendCardView.this.getContext()).hideKeyboard();
                    } else throw new UnsupportedOperationException("Unable to hide keyboard");
                }
            }
        });
        postNowButton.setOnClickListener(this);
        postActionSend.setOnClickListener(this);
        descriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text in the box shows the send icon and stops the highlight. Clearing the box
                // brings back the post-now button and the highlight and sets canPost to true, so
                // typing "a" and then deleting it ends with canPost true.
                if (descriptionEditText.getText().toString().length() > 0) {
                    postActionSend.setVisibility(VISIBLE);
                    postNowButton.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                    descriptionHighlight.clearAnimation();
                    descriptionHighlight.setVisibility(GONE);
                } else {
                    postActionSend.setVisibility(GONE);
                    postNowButton.setVisibility(VISIBLE);
                    descriptionHighlight.setVisibility(VISIBLE);
                    startHighlightAnimation();
                    progressBar.setVisibility(GONE);
                    canPost = true;
                }
            }
        });
    }

    private void startHighlightAnimation() {
        // Restores full opacity, because the end callback below fades the image to 0 and a restart
        // would otherwise be invisible.
        descriptionHighlight.setAlpha(1.0f);
        // Moves the image horizontally from -5 to 2 pixels with no vertical change; 600 ms each
        // way with REVERSE repeat makes it sway back and forth until cleared.
        Animation animation = new TranslateAnimation(
                Animation.ABSOLUTE, -5.0f,
                Animation.ABSOLUTE, 2.0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f);
        animation.setDuration(600);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                descriptionHighlight.animate().alpha(0).start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Drops any animation still attached before the new one starts.
        descriptionHighlight.setAnimation(null);
        descriptionHighlight.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Send icon: shows progress, hides both buttons and the keyboard, then reposts the
            // typed text under the integer id from cardData.
            case R.id.post_action_send:
                FenrozaApp.getInstance().logEvent("PinkPost_OnFeed");
                progressBar.setVisibility(VISIBLE);
                postActionSend.setVisibility(GONE);
                postNowButton.setVisibility(GONE);
                ((MainActivity) context).hideKeyboard();
                repost(cardData.get("id").getAsInt(), descriptionEditText.getText().toString());
                break;
            case R.id.post_now_button:
                FenrozaApp.getInstance().logEvent("PostNow_OnFeed");
                // With canPost false this reposts the current text like the send icon does; with
                // canPost true and an empty box it only focuses the box and shows the send icon.
                if (!canPost) {
                    progressBar.setVisibility(VISIBLE);
                    postActionSend.setVisibility(GONE);
                    ((MainActivity) context).hideKeyboard();
                    postNowButton.setVisibility(GONE);
                    repost(cardData.get("id").getAsInt(), descriptionEditText.getText().toString());
                } else if (canPost && descriptionEditText.getText().toString().length() == 0) {
                    descriptionEditText.requestFocus();
                    postActionSend.setVisibility(VISIBLE);
                    postNowButton.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                }
                break;
        }
    }

    public void setRecommendCardListener(ItemEventListener listener) {
        this.listener = listener;
    }

    private void repost(int postId, String message) {
        // Both callbacks change canPost and the button states, and a passing response also starts
        // a second request for the new post.
        FenrozaApiClient.getApi().recreatePostReco(postId, message, "", "RepostFromFeed", new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse baseResponse, Response response) {
                // Set before the pass check, so a rejected response also turns canPost off.
                canPost = false;
                if (FenrozaApiClient.isPassResponse(baseResponse, response)) {
                    progressBar.setVisibility(GONE);
                    Intent detailsIntent = new Intent(context, PostDetailActivity.class);
                    FenrozaApp.getInstance().logEvent("Liked_Post_Repost");
                    FenrozaApp.showToast(context, "Posted successfully!");
                    JsonObject responseObject = baseResponse.getAsJsonObject();
                    // The new post's id is read as a string and used for the follow-up fetch.
                    String id = responseObject.getAsJsonPrimitive("post_id").getAsString();
                    // Fetch the new post and hand it to the listener as a feed item
                    FenrozaApiClient.getApi().getSinglePostById(id, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse basResponse2, Response response) {
                            JsonObject responseJson = basResponse2.getAsJsonObject();
                            if (FenrozaApiClient.isPassResponse(basResponse2, response)) {
                                JsonArray posts = responseJson.getAsJsonArray("posts");
                                FenrozaApp.showToast(context, "Posted successfully!");
                                // Only the first entry of posts is used, wrapped as {type:
                                // FEED_POST, post} for the listener.
                                JsonObject post = posts.get(0).getAsJsonObject();
                                JsonObject posData = new JsonObject();
                                posData.addProperty("type", "FEED_POST");
                                posData.add("post", post);
                                listener.onItemLoaded(position, posData);
                                // Clearing the box fires the text watcher's empty branch, which
                                // sets canPost back to true and restarts the highlight.
                                descriptionEditText.setText("");
                                postNowButton.setVisibility(VISIBLE);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            FenrozaApp.showToast(context, "Something went wrong!");
                        }
                    });

                } else {
                    // A rejected repost hides the progress and shows the send icon again, so the
                    // same text can be resent.
                    Toast.makeText(context, getResources().getString(R.string.cannot_post), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(GONE);
                    postActionSend.setVisibility(VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request leaves the send icon as the only visible action.
                progressBar.setVisibility(GONE);
                canPost = false;
                FenrozaApp.showToast(context, "Something went wrong!");
                postNowButton.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                postActionSend.setVisibility(VISIBLE);
            }
        });
    }
}
