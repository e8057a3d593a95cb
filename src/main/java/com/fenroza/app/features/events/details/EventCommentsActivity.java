/*
 * Shows an event's comments in a paged list and lets the user post or edit a comment from an
 * emoji-capable input. Older pages are prepended above a "show previous" header. onEventLoaded
 * runs after the inherited event load: it copies counts and permissions from the event, wires the
 * input, send button, keyboard toggle and header, then requests the first page through
 * loadNextPage. getCommentsAdapter lazily creates the single PostFeedAdapter and attaches it to
 * guestList, and every list update goes through it. Users who may not participate are sent to a
 * polls screen (request 51) whose result can unlock posting, and onBackPressed hands the updated
 * count and poll state back to the caller.
 */
package com.fenroza.app.features.events.details;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ConfirmAction;
import com.fenroza.app.EventMetaActivity;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.HeaderFooterRecyclerAdapter;
import com.fenroza.app.KeyboardHelper;
import com.fenroza.app.PostFeedAdapter;
import com.fenroza.app.ToggleListener;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.polls.MinTopicPollsActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventCommentsActivity extends EventMetaActivity implements View.OnClickListener {

    PostFeedAdapter commentsAdapter;
    EmojiconEditText commentEditText;
    ImageView sendButton;
    /**
     * Header row inflated in onEventLoaded; loadNextPage and setPreviousLoading dereference it, so
     * both may run only after onEventLoaded.
     */
    View previousCommentsView;

    /**
     * Shown as "<n> Comments"; starts from the event's count and rises by one per created comment,
     * never per edit.
     */
    int commentCount;

    String topicId;

    private View topLinkView;
    private View commentEditHolder;

    /**
     * Together with editingPosition, selects the edit branch of the send handler; both are reset
     * after every send, successful or not.
     */
    String editingCommentId;

    /**
     * Set when an edit screen returns OK so the reload it triggers ends scrolled to the last
     * comment; cleared once used.
     */
    boolean scrollToNewComment = false;

    /**
     * Guards the header's click handler so a second tap while a page is in flight does not advance
     * pageOffset again.
     */
    boolean isLoadingPrevious = false;

    /**
     * Maximum trimmed length accepted by the send button, read from preferences with 300 as the
     * fallback.
     */
    int characterLimit = AppPrefs.getPreferences()
            .getInt("character_limit_post_comment", 300);

    private int editRequestCode = 31;
    private boolean canParticipate = false;
    /**
     * Passed to the polls screen and updated from its result; when it drops to zero or below,
     * canParticipate becomes true.
     */
    int  pollsLeftToAnswer = 0;

    /**
     * Set on send and cleared in every callback, so repeated taps cannot fire a second request
     * before the first one answers.
     */
    boolean isPosting = false;
    /**
     * -1 means no comment is being edited; any other value is the adapter position whose row an
     * edit replaces.
     */
    int editingPosition = -1;

    /**
     * Creates the adapter on first call with an empty list and attaches it to guestList, then
     * returns the same instance on every later call.
     */
    protected final PostFeedAdapter getCommentsAdapter() {
        if (commentsAdapter == null) {
            commentsAdapter = new PostFeedAdapter(this, new JsonArray(), eventId, hostId, new PostFeedAdapter.PostFeedListener() {
                @Override
                public void onUserClicked(User user) {
                    // A mention is only inserted when the user may post. Otherwise a
                    // non-cancelable dialog offers the polls screen, whose result arrives in
                    // onActivityResult with request code 51.
                    if (canParticipate)
                    {
                        commentEditText.mentionUser(user);
                        showKeyboard(commentEditText);
                    }else
                    {
                        ConfirmAction action = new ConfirmAction() {
                            @Override
                            public void onConfirm() {
                                Intent i = new Intent(EventCommentsActivity.this, MinTopicPollsActivity.class);
                                i.putExtra("argTopicID",topicId);
                                i.putExtra("argPollsLeftToAnswer",pollsLeftToAnswer);
                                startActivityForResult(i, 51);
                            }
                        };

                        Dialog alertDialog = new Dialog(EventCommentsActivity.this);
                        alertDialog.setCancelable(false);
                        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertDialog.setContentView(R.layout.popup_cannot_post);
                        Button yes = (Button) alertDialog.findViewById(R.id.button_cannot_post_popup_yes);
                        yes.setOnClickListener(new ConfirmAction.ConfirmPopupListener(action, alertDialog));
                        Button notNow = (Button) alertDialog.findViewById(R.id.button_cannot_post_popup_not_now);
                        notNow.setOnClickListener(new ConfirmAction.ConfirmPopupCancelListener(action, alertDialog));
                        alertDialog.setOnDismissListener(new ConfirmAction.PopupDissmissListener(action));
                        alertDialog.show();
                    }
                }

                @Override
                public void onActionToggled(String id, boolean selected) {
                    // The toggle is sent as a like or unlike request. Both callbacks are empty, so
                    // the request's outcome does not change anything on this screen.
                    if (selected) {
                        FenrozaApiClient.getApi().likeEventComment(id, new Callback() {
                            @Override
                            public void success(Object o, Response response) {

                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                    } else {
                        FenrozaApiClient.getApi().unlikeEventComment(id, new Callback() {
                            @Override
                            public void success(Object o, Response response) {

                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                    }
                }

                @Override
                public void onVisibilityChanged(boolean visible) {
                    // topLinkView is assigned in onEventLoaded; calls arriving before that
                    // are ignored.
                    if (topLinkView == null) return;

                    if (visible) topLinkView.setVisibility(View.VISIBLE);
                    else topLinkView.setVisibility(View.GONE);
                }
            });
            guestList.setAdapter(commentsAdapter);
        }
        return commentsAdapter;
    }

    @Override
    public final String getCountLabel() {
        return " Comments";
    }

    @Override
    public final HeaderFooterRecyclerAdapter getFooterHelper() {
        return getCommentsAdapter();
    }

    @Override
    public final void loadNextPage() {
        // The offset is advanced before the request, and failure steps it back so the next attempt
        // asks for the same page again.
        pageOffset++;
        isLoadingPrevious = true;
        setPreviousLoading(true);
        FenrozaApiClient.getApi().getEventComments(eventId, pageOffset, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse res = (ApiResponse) o;
                JsonObject data = res.getAsJsonObject();

                // The loading state is cleared before the response check so the header stops
                // spinning even when the server rejects the request.
                setPreviousLoading(false);
                isLoadingPrevious = false;

                if (!FenrozaApiClient.isPassResponse(res, response)) {
                    return;
                }

                boolean hasNextPage = data.getAsJsonPrimitive("has_next_page").getAsBoolean();
                int page = data.getAsJsonPrimitive("page").getAsInt();
                // setPreviousLoading(false) has just made the header text visible, and this branch
                // overrides that. On the last page both text and spinner are hidden, leaving an
                // empty header row.
                if (!hasNextPage) {
                    View loader = previousCommentsView.findViewById(R.id.loading);
                    View text = previousCommentsView.findViewById(R.id.show_previous_comments);
                    if (loader != null && text != null) {
                        text.setVisibility(View.GONE);
                        loader.setVisibility(View.GONE);
                    }
                } else {
                    View loader = previousCommentsView.findViewById(R.id.loading);
                    View text = previousCommentsView.findViewById(R.id.show_previous_comments);
                    if (loader != null && text != null) {
                        text.setVisibility(View.VISIBLE);
                        loader.setVisibility(View.GONE);
                    }
                }

                hideProgress();

                showFooterLoader(false);
                JsonArray oldItems = res.getAsJsonObject().get("event_comments").getAsJsonArray();
                PostFeedAdapter adapter = getCommentsAdapter();
                // Fetched pages hold older comments, so they go above what is already listed, just
                // below the header.
                adapter.prependItems(oldItems);
                adapter.notifyDataSetChanged();
                // The footer count check adds the invite card only once, on the first page that
                // returns any comments.
                if (oldItems.size() > 0 && adapter.getFooterCount() == 0) {
                    adapter.addFooter(createInviteCard());
                }
                if (scrollToNewComment) {
                    scrollToNewComment = false;
                    // Position of the last comment row. With one header and 20 comments it is 1 +
                    // 20 - 1 = 20. The scroll is posted so it runs after the list has laid out the
                    // new data.
                    final int position = adapter.getHeaderCount() + adapter.getContentCount() - 1;
                    guestList.post(new Runnable() {
                        @Override
                        public void run() {
                            guestList.scrollToPosition(position);
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Rolls back the increment made above so a retry requests the same page.
                pageOffset--;
                isLoadingPrevious = false;
                setPreviousLoading(false);
                hideProgress();

                showFooterLoader(false);
            }
        });
    }

    @Override
    public final void onEventLoaded() {
        super.onEventLoaded();
        // These event fields drive the rest of the screen: topicId and pollsLeftToAnswer feed the
        // polls screen, and canParticipate decides whether tapping a user mentions them.
        topicId = event.topic.id;
        commentCount = event.commentsCount;
        canParticipate = event.canParticipate;
        pollsLeftToAnswer = event.pollsLeftToAnswer;
        goingCountText.setText(commentCount+" Comments");
        findViewById(R.id.event_attend_button).setVisibility(View.GONE);
        commentEditHolder = findViewById(R.id.comment_edit_text_holder);
        commentEditHolder.setVisibility(View.VISIBLE);
        commentEditText = (EmojiconEditText) findViewById(R.id.comment_edit_text);
        commentEditText.clearFocus();
        final TextView charLimitInfo = (TextView) findViewById(R.id.char_limit_info);
        charLimitInfo.setText(String.valueOf(characterLimit));
        final View sendContainer = findViewById(R.id.c_footer_comment_action_send_container);
        final View inviteButton = findViewById(R.id.invite_friends_button_gray);
        inviteButton.setVisibility(View.VISIBLE);
        inviteButton.setOnClickListener(this);
        final View progr = findViewById(R.id.done_progress_bar);
        sendButton = (ImageView) findViewById(R.id.comment_action_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only text is ignored. The length limit is enforced
                // separately by disabling the button in afterTextChanged.
                if (isPosting) return;
                String text = commentEditText.getText().toString();
                if (text.trim().length() == 0) return;
                isPosting = true;
                if (editingCommentId != null && editingPosition != -1)
                {
                    // The position is copied because editingPosition is reset in the callbacks
                    // before anything else could read it.
                    final int p = editingPosition;
                    FenrozaApiClient.getApi().editEventComment(editingCommentId, text, new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            ApiResponse res = (ApiResponse) o;
                            JsonObject obj = res.getAsJsonObject();

                            commentEditText.setText("");
                            PostFeedAdapter adapter = getCommentsAdapter();
                            // Swaps the edited comment in place, so the comment count is left
                            // unchanged.
                            adapter.replaceItemAt(obj.get("comment"),p);
                            if (guestList.getAdapter() == null)
                            {
                                guestList.setAdapter(adapter);
                            }else
                            {
                                adapter.notifyDataSetChanged();
                            }
                            int size = adapter.getContentCount();
                            editingPosition = -1;
                            editingCommentId = null;
                            hideKeyboard();
                            findViewById(R.id.comment_action_send).setVisibility(View.VISIBLE);
                            findViewById(R.id.done_progress_bar).setVisibility(View.GONE);
                            isPosting = false;
                            // headerCount + size is one past the last comment row: with one header
                            // and 5 comments it scrolls to 6, which is the invite footer slot when
                            // one exists.
                            guestList.smoothScrollToPosition(commentsAdapter.getHeaderCount()+size);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            PostFeedAdapter adapter = getCommentsAdapter();
                            int size = adapter.getContentCount();
                            editingPosition = -1;
                            editingCommentId = null;
                            hideKeyboard();
                            findViewById(R.id.comment_action_send).setVisibility(View.VISIBLE);
                            findViewById(R.id.done_progress_bar).setVisibility(View.GONE);
                            isPosting = false;
                            guestList.smoothScrollToPosition(commentsAdapter.getHeaderCount()+size);
                        }
                    });
                }else
                {
                    FenrozaApiClient.getApi().createEventComment(eventId, text, new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            ApiResponse res = (ApiResponse) o;
                            // A response the API client does not accept goes through
                            // failure(null), so both outcomes share one path that restores the
                            // send button and clears the edit state.
                            if (!FenrozaApiClient.isPassResponse(res, response)) {
                                failure(null);
                                return;
                            }
                            JsonObject obj = res.getAsJsonObject();

                            commentEditText.setText("");
                            PostFeedAdapter adapter = getCommentsAdapter();
                            // The new comment is handed to addPost, and the counter below rises
                            // only in this create branch.
                            adapter.addPost(obj.get("comment").getAsJsonObject());
                            if (guestList.getAdapter() == null)
                            {
                                guestList.setAdapter(adapter);
                            }else
                            {
                                adapter.notifyDataSetChanged();
                            }
                            commentCount++;
                            goingCountText.setText(commentCount+" Comments");
                            int size = adapter.getContentCount();
                            editingPosition = -1;
                            editingCommentId = null;
                            hideKeyboard();
                            findViewById(R.id.comment_action_send).setVisibility(View.VISIBLE);
                            findViewById(R.id.done_progress_bar).setVisibility(View.GONE);
                            isPosting = false;
                            guestList.smoothScrollToPosition(commentsAdapter.getHeaderCount()+size);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            PostFeedAdapter adapter = getCommentsAdapter();
                            int size = adapter.getContentCount();
                            editingPosition = -1;
                            editingCommentId = null;
                            hideKeyboard();
                            findViewById(R.id.comment_action_send).setVisibility(View.VISIBLE);
                            findViewById(R.id.done_progress_bar).setVisibility(View.GONE);
                            isPosting = false;
                            guestList.smoothScrollToPosition(commentsAdapter.getHeaderCount()+size);
                        }
                    });
                }
                // Runs as soon as the request is issued; each callback later hides the spinner and
                // shows the send button again.
                progr.setVisibility(View.VISIBLE);
                progr.animate().alpha(1);
                sendButton.setVisibility(View.GONE);
            }
        });
        // Switches the footer between typing mode (send button and remaining-count label) and
        // browsing mode (invite and back buttons) as the keyboard shows or hides.
        ToggleListener toggleListener = new ToggleListener() {
            @Override
            public void onToggle(boolean showingKeypad) {
                sendContainer.setVisibility(showingKeypad ? View.VISIBLE : View.GONE);
                inviteButton.setVisibility(showingKeypad ? View.GONE : View.VISIBLE);
                findViewById(R.id.footer_back_button).setVisibility(showingKeypad ? View.GONE : View.VISIBLE);
                charLimitInfo.setVisibility(showingKeypad ? View.VISIBLE : View.GONE);
            }
        };
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts trimmed text, so surrounding spaces neither use up the limit nor make an
                // empty comment sendable.
                int len = commentEditText.getText().toString().trim().length();
                // There are three ranges: 0 disables sending, 1 to the limit enables it, and
                // anything above shows red and disables it.
                if (len == 0) {
                    charLimitInfo.setTextColor(Color.parseColor("#ff888888"));
                    sendButton.setEnabled(false);
                    sendButton.setImageResource(R.drawable.footer_chat_send_disabled);
                } else if (len <= characterLimit) {
                    charLimitInfo.setTextColor(Color.parseColor("#ff888888"));
                    sendButton.setEnabled(true);
                    sendButton.setImageResource(R.drawable.footer_chat_send_normal);
                } else {
                    charLimitInfo.setTextColor(Color.RED);
                    sendButton.setEnabled(false);
                    sendButton.setImageResource(R.drawable.footer_chat_send_disabled);
                }
                // Remaining characters may go negative: with a limit of 300 and 305 typed
                // characters the label shows -5 in red.
                int remaining = characterLimit - len;
                charLimitInfo.setText(String.valueOf(remaining));
            }
        });
        // The keyboard helper is given the toggle listener after attach, so the footer mode
        // follows the keyboard from then on.
        KeyboardHelper helper = new KeyboardHelper(this, findViewById(R.id.root_view));
        helper.init();
        helper.attach(commentEditText, (KeyBoardSwitchButton) findViewById(R.id.keyboard_switch_action));
        helper.toggleListener = toggleListener;
        topLinkView = findViewById(R.id.top_link);
        topLinkView.setOnClickListener(this);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the adapter places it as a header row rather than in
        // the layout.
        previousCommentsView = li.inflate(R.layout.view_show_previous_comments, null);
        previousCommentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoadingPrevious) return;
                loadNextPage();
            }
        });
        // The header must be in place before the first loadNextPage, whose callbacks look up its
        // loader and text views.
        getCommentsAdapter().addHeader(previousCommentsView);
        loadNextPage();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Other ids, such as the invite button registered in onEventLoaded, are left to the
        // superclass handler called above.
        if (id == R.id.top_link)
        {
            guestList.post(new Runnable() {
                @Override
                public void run() {
                    guestList.smoothScrollToPosition(0);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == editRequestCode) {
                // Reset to 0 so the loadNextPage call below requests page 1 into the emptied list.
                pageOffset = 0;

                // Only a newly added comment raises the count, not an edit
                boolean commentEdited = data != null ? data.getBooleanExtra("edited", false) : false;
                if (!commentEdited) {
                    commentCount++;
                }
                goingCountText.setText(commentCount+" Comments");

                PostFeedAdapter items = getCommentsAdapter();
                if (items != null) {
                    items.setItems(new JsonArray());
                }
                scrollToNewComment = true;
                loadNextPage();
            }else if (requestCode == 51)
            {
                // Keeps the old count when the polls screen sends none. A result of zero or fewer
                // polls left unlocks mentions and posting for this screen.
                pollsLeftToAnswer = data.getIntExtra("polls_left_to_answer",pollsLeftToAnswer);
                if (pollsLeftToAnswer <= 0)
                {
                    canParticipate = true;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the comment count and poll state so the caller can refresh its own view without
        // reloading the event.
        Intent data = new Intent();
        data.putExtra("comment_count",commentCount);
        data.putExtra("polls_left_to_answer",pollsLeftToAnswer);
        data.putExtra("can_participate",canParticipate);
        setResult(Activity.RESULT_OK,data);
        super.onBackPressed();
    }

    /**
     * Shows the spinner or the "show previous" text in the header, one at a time. Headers lacking
     * either view are left unchanged.
     */
    final void setPreviousLoading(boolean loading) {
        View loader = previousCommentsView.findViewById(R.id.loading);
        View text = previousCommentsView.findViewById(R.id.show_previous_comments);
        if (loader != null && text != null) {
            if (loading) {
                text.setVisibility(View.GONE);
                loader.setVisibility(View.VISIBLE);
            } else {
                text.setVisibility(View.VISIBLE);
                loader.setVisibility(View.GONE);
            }
        }
    }
}
