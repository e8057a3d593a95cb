/*
 * Shows the comments of one post in a bottom-sheet dialog and lets the user add a comment or edit
 * one. setupDialog inflates the layout and reads the post id and count from the arguments. It
 * fills the list page by page through loadComments as the user scrolls, and it wires up the
 * composer. A global layout listener infers keyboard visibility and swaps the active and normal
 * composer footers. The send button posts an edit when replyToId and replyPosition are both set,
 * and a new comment otherwise; the submitting flag blocks overlapping requests until a callback
 * clears it and restores the send button.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;
import com.fenroza.app.custom.mention.MentionEditText;
import com.fenroza.app.custom.widgets.FenrozaLoaderView;
import com.fenroza.app.datamodel.User;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoriesCommentsBottomSheets extends BottomSheetDialogFragment {
    /**
     * Read once at class load, so AppPrefs must be usable before this class is first touched, and
     * later preference changes are not seen here.
     */
    private static String bannedWordsRaw = AppPrefs.getPreferences().getString("KEY_BANNED_WORDS", "");
    private static String[] bannedWords = bannedWordsRaw.split(",");
    private static HashMap bannedWordSet = new HashMap();

    static {
        // Key and value are the same lowercased word, so words that differ only in case collapse
        // into one entry.
        for (String word : bannedWords) {
            bannedWordSet.put(word.toLowerCase(), word.toLowerCase());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }


    /**
     * Upper bound on the trimmed comment length that still enables send; it is 300 when the
     * preference is absent.
     */
    int maxCommentLength = AppPrefs.getPreferences().getInt("character_limit_post_comment", 300);
    RecyclerView commentList;
    /**
     * Number of the last page requested; loadComments steps it back when a response fails or is
     * rejected.
     */
    private int page = 0;
    private int lastLoadedPage = 0;
    private int pendingPage = 0;
    /**
     * Count shown in the header. It is seeded from the arguments and raised on each successful new
     * comment.
     */
    Integer numComments = 0;
    String postId;
    View rootView;
    EmojiconEditText commentEditText;
    private boolean hasPendingLoad = false;
    private boolean hasLoadedAll = false;
    PostFeedAdapter commentAdapter;
    EndlessRecyclerViewScrollListener scrollListener;
    ImageView sendButton;
    /**
     * True while a create or edit request is in flight; the send handler returns early while it is
     * set.
     */
    boolean submitting = false;
    /**
     * Together with replyToId this selects edit mode. Send edits a comment only when replyToId is
     * non-null and this is not -1, and every send callback resets both.
     */
    int replyPosition = -1;
    String replyToId;
    FenrozaLoaderView loaderView;
    ImageView footerShadow;
    TextView commentCountView;
    /**
     * Optional. It is told the new count after each successful new comment and is skipped when
     * null.
     */
    public StoriesCommentsBottomSheets.CommentCountListener commentCountListener;
    private ImageView closeButton;


    @Override
    public void setupDialog(Dialog dialog, int style) {


        super.setupDialog(dialog, style);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated without a parent; the setContentView that follows attaches it to the dialog's
        // container.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.stories_comments_layout, null);
        dialog.setContentView(rootView);


        assert getArguments() != null;
        // The arguments should carry the post id and the count; a missing count reads as 0 and a
        // missing id as null.
        postId = getArguments().getString("postId");
        numComments = getArguments().getInt("numComments");

        // Reads the behavior from the layout params of rootView's parent, which exists only after
        // setContentView above. The cast assumes that parent sits in a CoordinatorLayout.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) rootView.getParent()).getLayoutParams()).getBehavior();


        commentList = (RecyclerView) rootView.findViewById(R.id.commentListView);
        commentList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));


        commentCountView = (TextView) rootView.findViewById(R.id.num_comment);
        commentCountView.setText(TextFormatter.formatCount(numComments));
        footerShadow = (ImageView) rootView.findViewById(R.id.iv_footer_shadow);
        // The footer shadow appears only when the post already has comments.
        if (numComments > 0)
            footerShadow.setVisibility(View.VISIBLE);

        else
            footerShadow.setVisibility(View.GONE);

        loaderView = (FenrozaLoaderView) rootView.findViewById(R.id.loaderView);


        closeButton = (ImageView) rootView.findViewById(R.id.close_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        assert getArguments() != null;
        String postId = this.postId;

        // Starts empty. loadComments appends each page, and the send callbacks add or replace
        // single comments; the listener callbacks do nothing.
        commentAdapter = new PostFeedAdapter(getActivity(), new JsonArray(), postId, "", new PostFeedAdapter.PostFeedListener() {
            @Override
            public void onActionToggled(String action, boolean enabled) {

            }

            @Override
            public void onVisibilityChanged(boolean visible) {

            }

            @Override
            public void onUserClicked(User user) {

            }
        });
        // With no item animator, addPost and replaceItemAt show their changes without animation.
        commentList.setItemAnimator(null);
        commentList.setAdapter(commentAdapter);


        // Each onLoadMore from the endless scroll listener requests the next page through
        // loadComments.
        scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) commentList.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadComments();
            }
        };
        commentList.addOnScrollListener(scrollListener);


        // Initial load: page goes from 0 to 1, and the loader stays shown until the response
        // arrives.
        loadComments();

        final View activityRootView = rootView.findViewById(R.id.root_view);


        commentEditText = (EmojiconEditText) rootView.findViewById(R.id.emojicon_edit_text);
        KeyboardHelper keyboardHelper = new KeyboardHelper(getContext(), rootView.findViewById(R.id.root_view));
        keyboardHelper.init();
        keyboardHelper.attach(commentEditText, (KeyBoardSwitchButton) rootView.findViewById(R.id.keyboard_switch_action));


        // Focuses the editor and asks the input method to show the keyboard as soon as the sheet
        // is set up.
        commentEditText.requestFocus();
        commentEditText.requestFocus();
        commentEditText.setFocusableInTouchMode(true);
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(commentEditText, 0);


        commentEditText.setMentionDetectCallback(new MentionEditText.MentionDetectCallback() {
            @Override
            public void onMentionStarted() {
            }

            @Override
            public void onMentionQueryChanged(CharSequence mention) {
            }
        });

        commentEditText.setOnListScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int totalItemsCount) {

            }
        });


        final View activeComposer = rootView.findViewById(R.id.c_footer_active);
        final View normalComposer = rootView.findViewById(R.id.c_footer_normal);


        // The active composer is hidden only when the keyboard is gone and the editor is empty,
        // and the normal composer shows exactly when the keyboard is hidden. When the keyboard
        // appears, the list jumps to the last content item, and any exception from that scroll is
        // ignored.
        KeyboardVisibilityListener visibilityListener = new KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean visible) {
                if (!visible && commentEditText.getText().length() == 0) {
                    activeComposer.setVisibility(View.GONE);
                } else {
                    activeComposer.setVisibility(View.VISIBLE);
                }

                normalComposer.setVisibility((visible) ? View.GONE : View.VISIBLE);

                if (visible) {
                    try {
                        commentList.scrollToPosition(commentAdapter.getContentCount() - 1);
                    } catch (Exception e) {
                    }
                }
            }
        };

        // Infers keyboard visibility from how much of the screen the visible window frame leaves
        // out.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);

                int screenHeight = ViewUtils.getScreenHeight(getContext(), activityRootView);
                // Worked numbers: a screen of 1920 with a visible frame from 0 to 1100 gives 820.
                // Minus a status bar of 63 that is 757, which is above the 100 threshold, so the
                // keyboard counts as shown.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                // getIdentifier returns 0 when the status bar dimension is not found, and then
                // nothing is subtracted.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0)
                    keypadHeight -= getResources().getDimensionPixelSize(resourceId);

                if (keypadHeight > 100) { // if more than 100 pixels, its probably a keyboard...
                    // keyboardVisible holds the last state, so the listener fires only on a change
                    // and not on every layout pass.
                    if (!keyboardVisible) {
                        keyboardVisible = true;
                        visibilityListener.onKeyboardVisibilityChanged(keyboardVisible);
                    }
                } else {
                    if (keyboardVisible) {
                        keyboardVisible = false;
                        visibilityListener.onKeyboardVisibilityChanged(keyboardVisible);
                    }
                }
            }
        });

        sendButton = (ImageView) rootView.findViewById(R.id.comment_action_send);
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any edit shows the active composer, and send is enabled only when the trimmed text
            // has 1 to maxCommentLength characters. With the limit of 300, "  hi  " (trimmed
            // length 2) enables it, while blank text or 301 characters disables it.
            @Override
            public void afterTextChanged(Editable s) {
                String commentText = commentEditText.getText().toString();

                activeComposer.setVisibility(View.VISIBLE);
                int strippedCommentLen = commentText.trim().length();
                if (strippedCommentLen > 0 && strippedCommentLen <= maxCommentLength) {
                    sendButton.setEnabled(true);
                    sendButton.setImageResource(R.drawable.footer_chat_send_normal);
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setImageResource(R.drawable.footer_chat_send_disabled);

                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FenrozaApp.logEvent("Commented on a post");
                // Ignores taps while a request is in flight and taps whose text is blank after
                // trimming. The untrimmed text is what gets sent.
                if (submitting) {
                    return;
                }

                String commentText = commentEditText.getText().toString();
                String strToCheck = commentText.trim();
                if (strToCheck.length() == 0)
                    return;

                // Edit mode replaces the comment at the selected position. pos is copied into a
                // final local for the callbacks, which reset replyPosition to -1 themselves.
                if (replyToId != null && replyPosition != -1) {
                    final int pos = replyPosition;
                    FenrozaApiClient.getApi().editPostComment(replyToId, commentText, "", new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            // Puts the server's returned comment at the same adapter position. It
                            // then leaves edit mode, hides the keyboard, swaps the progress bar
                            // back for the send button and scrolls to that row offset by the
                            // header count.
                            commentAdapter.replaceItemAt(apiResponse.getAsJsonObject().getAsJsonObject("comment"), pos);
                            replyPosition = -1;
                            replyToId = null;

                            View view = getActivity() != null ? getActivity().getCurrentFocus() : null;
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }

                            rootView.findViewById(R.id.comment_action_send).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.done_progress_bar).setVisibility(View.GONE);
                            submitting = false;
                            commentList.smoothScrollToPosition(commentAdapter.getHeaderCount() + pos);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A failed edit also clears edit mode and runs the same view reset,
                            // leaving the list unchanged.
                            replyPosition = -1;
                            replyToId = null;

                            View view = getActivity() != null ? getActivity().getCurrentFocus() : null;
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            rootView.findViewById(R.id.comment_action_send).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.done_progress_bar).setVisibility(View.GONE);
                            submitting = false;
                            commentList.smoothScrollToPosition(commentAdapter.getHeaderCount() + pos);

                        }
                    });
                    // Raised once the request is issued; the check at the end of this handler
                    // reads it to show the progress bar.
                    submitting = true;


                } else {
                    FenrozaApiClient.getApi().createPostComment(postId, commentText, "", "", new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            // Clears the editor and the draft saved under this post id in the
                            // "drafts" preferences.
                            commentEditText.setText("");

                            EmojiconEditText.clearSavedState(commentEditText.getContext().getSharedPreferences("drafts", Context.MODE_PRIVATE),
                                    postId);

                            // The count rises even when the adapter is null; the count view, the
                            // listener and the view reset below run only when the adapter exists.
                            numComments++;

                            if (commentAdapter != null) {
                                commentAdapter.addPost(apiResponse.getAsJsonObject().getAsJsonObject("comment"));
                                commentCountView.setText(TextFormatter.formatCount(numComments));
                                if (commentCountListener != null) {
                                    commentCountListener.onCommentCountChanged(numComments);
                                }
                                // Read after addPost, so the scroll target is the header count
                                // plus the new content count. With 2 headers and 5 comments after
                                // the add, the list scrolls to 7.
                                int pos = commentAdapter.getContentCount();
                                replyPosition = -1;
                                replyToId = null;

                                View view = getActivity() != null ? getActivity().getCurrentFocus() : null;
                                if (view != null) {
                                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                                rootView.findViewById(R.id.comment_action_send).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.done_progress_bar).setVisibility(View.GONE);
                                submitting = false;
                                commentList.smoothScrollToPosition(commentAdapter.getHeaderCount() + pos);

                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A failed create keeps the typed text and the count unchanged; it
                            // only resets the edit state and the composer views.
                            if (commentAdapter != null) {
                                int pos = commentAdapter.getContentCount();
                                replyPosition = -1;
                                replyToId = null;

                                View view = getActivity() != null ? getActivity().getCurrentFocus() : null;
                                if (view != null) {
                                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                                rootView.findViewById(R.id.comment_action_send).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.done_progress_bar).setVisibility(View.GONE);
                                submitting = false;
                                commentList.smoothScrollToPosition(commentAdapter.getHeaderCount() + pos);
                            }
                        }
                    });
                    submitting = true;

                }
                // Swaps the send button for the progress bar and fades the bar to full opacity.
                // Each callback reverses this by looking the views up again.
                if (submitting) {
                    final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.done_progress_bar);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.animate().alpha(1.0f);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });


        // Applies only when the parent's behavior is a BottomSheetBehavior. STATE_HIDDEN dismisses this
        // fragment and every other state is ignored.
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_DRAGGING: {
                            break;
                        }
                        case BottomSheetBehavior.STATE_SETTLING: {
                            break;
                        }
                        case BottomSheetBehavior.STATE_EXPANDED:
                            break;
                        case BottomSheetBehavior.STATE_COLLAPSED:
                            break;
                        case BottomSheetBehavior.STATE_HIDDEN:
                            StoriesCommentsBottomSheets.this.dismiss();
                            break;
                    }
                }
            });
        }


    }

    public final void loadComments() {
        // Incremented before the request, so the first call asks for page 1 and only that call
        // shows the loader. After pages 1 and 2 load, the next call asks for 3; if that fails or
        // is rejected, page goes back to 2.
        page++;
        if (page == 1)
            loaderView.setVisibility(View.VISIBLE);
        FenrozaApiClient.getApi().getPostComments(postId, page, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject resultObj = apiResponse.getAsJsonObject();

                loaderView.setVisibility(View.GONE);
                // Only a response that isPassResponse accepts appends its "post_comments" array;
                // any other response steps page back, as a failure does.
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {

                    JsonArray postsArray = resultObj.getAsJsonArray("post_comments");
                    loaderView.setVisibility(View.GONE);
                    commentAdapter.appendItems(postsArray);


                } else {
                    page--;
                }


            }

            @Override
            public void failure(RetrofitError error) {
                // Stepping back makes the next call request the same page again.
                page--;
                loaderView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Receives the updated total after each successful new comment.
     */
    public interface CommentCountListener {
        void onCommentCountChanged(Integer newCount);
    }

    /**
     * Last keyboard state inferred by the global layout listener. It stays false until the first
     * layout whose keyboard gap exceeds the threshold.
     */
    public boolean keyboardVisible;
    /**
     * Told of the keyboard shown and hidden transitions that setupDialog detects.
     */
    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }

}
