/*
 * Shows the signed-in user's chat summaries in a RecyclerView tab, filling it first from a file
 * cache and then from paged API requests, and keeping it current from socket events. onViewCreated
 * builds the list, adapter, scroll and refresh listeners, then posts loadOfflineSummary, which
 * either shows cached rows and schedules a refresh or calls refreshSummary directly.
 * getMessageSummary fetches one page at a time, guarded by requestPage and currentPage. It
 * rewrites the cache on page 1 and registers the socket listeners after each successful page. The
 * listeners that change rows post their work to the RecyclerView and edit summaryAdapter.items in
 * place, so they share that list with the paging code and the adapter callbacks.
 */
package com.fenroza.app;

import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.features.NewsFeedCardView;
import com.fenroza.app.features.hometabscreens.HomeTabItemView;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.hometabscreens.ChatSummaryCallback;
import com.fenroza.app.features.hometabscreens.NewPostsPromptListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.makefriends.status.video.R;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Its lifecycle hooks tie EventBus registration (onViewCreated to onDetach), the socket listeners
 * (onHidden and each loaded page) and the header socket (connected in onHidden, torn down in
 * onPause) to the tab's life.
 */
public final class GroupChatTabScreen extends BaseTabView {
    /**
     * Assigned only in setOneToOneChatStoriesData and null until then, so the swipe refresh,
     * onHidden and onPause all check it for null before use.
     */
    public OneToOneChatHeaderView chatHeaderView;
    /**
     * Calls onLoadMore near the end of the list; getMessageSummary clears its loading flag when
     * page 1 arrives so paging can start again after a reset.
     */
    EndlessRecyclerViewScrollListener endlessScrollListener;
    /**
     * When true, the next successful load re-applies the empty-state visibility even if it already
     * looks right; that load resets it to false.
     */
    boolean isRefreshPending;
    RecyclerView messageList;
    View noMessagesView;
    MeetupAdapter summaryAdapter;
    /**
     * Set in onViewCreated and appended to OFFLINE_GROUP_SUMMARY to form the cache file name that
     * both the writer and the reader use.
     */
    Integer summaryCacheId;
    FileCache offlineCache;
    /**
     * Last page number confirmed by the server; getMessageSummary starts a request only when
     * requestPage equals it, so at most one page request is in flight.
     */
    int currentPage = 0;
    /**
     * Set true in onShown and false in onResume; typing and stop-typing events redraw a row only
     * while it is true.
     */
    boolean isVisible = false;
    /**
     * Throttle for typing redraws: cleared when a row is redrawn and set back by resetCanAnimate
     * 1000 ms later.
     */
    boolean canAnimate = true;
    /**
     * Page number of the latest request; 0 means nothing has been requested since the last reset,
     * and onLoadMore ignores reaching the end of the list in that state.
     */
    private int requestPage = 0;
    private SwipeRefreshLayout swipeRefresh;
    private LoadingPage loadingPage;
    private Socket socketClient;
    private int unusedCounter = 0;
    /**
     * Becomes true after the first successful API response; the update, new-message and meetup
     * listeners ignore events until then.
     */
    private boolean isInitialized = false;
    private NewsFeedCardView newsFeedCard;
    /**
     * Tracks whether the host activity was told to enter content mode, so enter and exit are each
     * reported once per scroll down and back.
     */
    boolean isScrolledDown = false;
    private Gson gson;
    /**
     * Set by onFeedRefresh; a failed page load stops the online users bar refresh animation only
     * while it is true.
     */
    boolean isRefreshRequested = false;
    /**
     * Read from the key_is_offline preference at creation, focus change, attach and detach;
     * loadOfflineSummary uses it to choose between a delayed refresh and the offline display.
     */
    private boolean isOffline;
    /**
     * Read once in onViewCreated; while false, a cached start schedules one refresh that then
     * writes IS_FEED_REFRESHED as true.
     */
    private boolean isFeedRefreshed;
    /**
     * Socket Events Listeners
     */
    private Emitter.Listener joinSummaryListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Runs on every connect event, so join_summary is sent again with the user id after
            // each reconnect, not only on the first connect.
            socketClient.emit("join_summary", AppPrefs.getUserId());
        }
    };
    /**
     * Empty body; registered for disconnect in registerSocketListeners.
     */
    private Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };
    /**
     * Empty body; registerSocketListeners registers it for both connect_error and connect_timeout.
     */
    private Emitter.Listener connectErrorListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {

        }
    };
    /**
     * Replaces the matching room's summary with the pushed one, re-sorts only when its update
     * timestamp changed, then acknowledges delivery of an incoming message still marked SENT. A
     * room not in the list is not added, though the list is still redrawn.
     */
    private Emitter.Listener updateSummaryListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket events arrive off the UI thread; posting to the list view makes the adapter
            // changes run on the main thread.
            if (messageList == null) return;
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    if (!isInitialized) {
                        return;
                    }
                    // The payload is taken as a JSONObject from args[0]; a null payload ends the
                    // handler before any change.
                    JSONObject messageSummaryJson = (JSONObject) args[0];
                    if (messageSummaryJson == null) {
                        return;
                    }
                    // Zero change duration so the replaced row is redrawn without a cross-fade.
                    messageList.getItemAnimator().setChangeDuration(0L);
                    ChatSummary messageSummary = new ChatSummary(messageSummaryJson);
                    String roomId = messageSummary.getRoomId();
                    List<ChatSummary> versions = summaryAdapter.items;

                    for (int i = 0; i < versions.size(); i++) {
                        ChatSummary summary = versions.get(i);
                        if (roomId.equals(summary.getRoomId())) {
                            versions.set(i, messageSummary);
                            if (!messageSummary.getUpdateAtTS().equals(summary.getUpdateAtTS())) {
                                // Collections.sort uses ChatSummary's own ordering; an update that
                                // keeps the same updateAt timestamp leaves every row where it was.
                                Collections.sort(versions);
                            }
                            break;
                        }
                    }
                    // Full redraw because the sort may have moved any row, not only the replaced
                    // one.
                    summaryAdapter.notifyDataSetChanged();

                    // Delivery is acknowledged only for a last message sent by someone else and
                    // still in SENT status, so the user's own messages and already delivered ones
                    // are not reported.
                    if (messageSummary.getLastMessage() != null) {
                        if (!AppPrefs.isCurrentUserId(messageSummary.getLastMessage().getFromUserId())) {
                            if (MessageStatus.SENT.equals(messageSummary.getLastMessage().getStatus())) {
                                try {
                                    JSONObject messageJson = new JSONObject();
                                    messageJson.put("message_id", messageSummary.getLastMessage().getId());
                                    messageJson.put("user_id", AppPrefs.getUserId());
                                    socketClient.emit("mark_message_delivered", messageJson);
                                } catch (JSONException e) {

                                }
                            }
                        }
                    }
                }
            });
        }
    };
    /**
     * Moves the room of a new message to the top, or inserts it there if absent, posts the summary
     * on EventBus, acknowledges delivery, and keeps the list at the top if the user was already
     * there.
     */
    private Emitter.Listener newMessageListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (messageList == null) return;
            JSONObject messageSummaryJson = (JSONObject) args[0];
            if (messageSummaryJson == null) {
                return;
            }
            // Payloads without partner_user_id are dropped before any work is posted to the list.
            if (!messageSummaryJson.has("partner_user_id")) {
                return;
            }
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    if (!isInitialized) {
                        return;
                    }
                    // A new FadeInDownAnimator with a 250 ms add time animates the row arriving at
                    // the top.
                    FadeInDownAnimator animator = new FadeInDownAnimator();
                    messageList.setItemAnimator(animator);
                    messageList.getItemAnimator().setAddDuration(250L);

                    ChatSummary messageSummary = new ChatSummary(messageSummaryJson);
                    String roomId = messageSummary.getRoomId();
                    List<ChatSummary> versions = summaryAdapter.items;
                    // Stays -1 when the room is not already in the list.
                    int position = -1;
                    for (int i = 0; i < versions.size(); i++) {
                        ChatSummary sm = versions.get(i);
                        if (roomId.equals(sm.getRoomId())) {
                            // The old row is removed from the data first; the notify calls below
                            // then report the move or insert to the adapter.
                            versions.remove(i);
                            position = i;
                            break;
                        }
                    }
                    EventBus.getDefault().post(new MessageSummaryHolder(messageSummary));
                    // A room already on top is redrawn in place; one further down moves to the
                    // top; one that was not in the list (position -1) is inserted at the top.
                    if (position == 0) {
                        messageList.getItemAnimator().setChangeDuration(0L);
                        versions.add(0, messageSummary);
                        // When the stored location preference is empty, every notified adapter
                        // position is one higher than the list index, so index 0 is reported as
                        // position 1.
                        if (AppPrefs.getPreferences().getString("location", "").isEmpty()) {
                            summaryAdapter.notifyItemChanged(position + 1);
                        } else {
                            summaryAdapter.notifyItemChanged(position);
                        }
                    } else {
                        // With position -1 no removal is reported, only the insert; e.g. a room
                        // found at index 3 with an empty location gives notifyItemRemoved(4) then
                        // notifyItemInserted(1).
                        if (position > 0 && AppPrefs.getPreferences().getString("location", "").isEmpty()) {
                            summaryAdapter.notifyItemRemoved(position + 1);
                        } else if (position > 0) {
                            summaryAdapter.notifyItemRemoved(position);
                        }
                        versions.add(0, messageSummary);
                        if (AppPrefs.getPreferences().getString("location", "").isEmpty()) {
                            summaryAdapter.notifyItemInserted(1);
                        } else {
                            summaryAdapter.notifyItemInserted(0);
                        }
                    }

                    if (messageSummary.getLastMessage() != null) {
                        if (!AppPrefs.isCurrentUserId(messageSummary.getLastMessage().getFromUserId())) {
                            if (MessageStatus.SENT.equals(messageSummary.getLastMessage().getStatus())) {
                                try {
                                    JSONObject messageJson = new JSONObject();
                                    messageJson.put("message_id", messageSummary.getLastMessage().getId());
                                    messageJson.put("user_id", AppPrefs.getUserId());
                                    socketClient.emit("mark_message_delivered", messageJson);
                                } catch (JSONException e) {
                                }
                            }
                        }
                    }
                    // findFirstVisibleItemPosition returns 0, or -1 when no row is shown; only
                    // then does the list jump to 0, so a user reading further down keeps their
                    // place.
                    if (((LinearLayoutManager) messageList.getLayoutManager()).findFirstVisibleItemPosition() <= 0) {
                        messageList.scrollToPosition(0);
                    }
                }
            });
        }
    };
    /**
     * Attaches a pushed meetup message to the existing summary of its room; a room not in the list
     * is ignored and no row is added.
     */
    private Emitter.Listener meetupMessageListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (messageList == null) return;
            JSONObject messageJson = (JSONObject) args[0];
            if (messageJson == null) {
                return;
            }
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    if (!isInitialized) {
                        return;
                    }
                    FadeInDownAnimator animator = new FadeInDownAnimator();
                    messageList.setItemAnimator(animator);
                    messageList.getItemAnimator().setAddDuration(250L);

                    ChatSummary messageSummary = null;

                    //find the summary of this room and attach the meetup message to it
                    MeetupMessage messeag = new MeetupMessage(messageJson);
                    String roomId = messeag.getRoomId();
                    List<ChatSummary> versions = summaryAdapter.items;
                    // Starts at 0, but whether a match was found is decided by messageSummary
                    // being non-null, not by this value.
                    int position = 0;
                    for (int i = 0; i < versions.size(); i++) {
                        ChatSummary sm = versions.get(i);
                        if (roomId.equals(sm.getRoomId())) {
                            messageSummary = sm;
                            position = i;
                            break;
                        }
                    }

                    if (messageSummary != null) {
                        messageSummary.setMeetupMessage(messeag);
                        // Unmuted rooms move to the top, gain one unread for a message from
                        // someone else, and are posted on both EventBus and FenrozaApp.bus; muted
                        // rooms keep their place and are only redrawn.
                        if (!messageSummary.isMuted()) {
                            if (!AppPrefs.isCurrentUserId(messageSummary.getMeetupMessage().getFromUserId())) {
                                messageSummary.setUnreadCount(messageSummary.getUnreadCount() + 1);
                            }
                            // Removed before the re-add at index 0, so the row is never listed
                            // twice.
                            versions.remove(position);

                            if (position == 0) {
                                messageList.getItemAnimator().setChangeDuration(0L);
                                versions.add(0, messageSummary);
                                if (AppPrefs.getPreferences().getString("location", "").isEmpty()) {
                                    summaryAdapter.notifyItemChanged(position + 1);
                                } else {
                                    summaryAdapter.notifyItemChanged(position);
                                }
                            } else {
                                if (AppPrefs.getPreferences().getString("location", "").isEmpty()) {
                                    summaryAdapter.notifyItemRemoved(position + 1);
                                } else {
                                    summaryAdapter.notifyItemRemoved(position);
                                }
                                versions.add(0, messageSummary);
                                if (AppPrefs.getPreferences().getString("location", "").isEmpty()) {
                                    summaryAdapter.notifyItemInserted(1);
                                } else {
                                    summaryAdapter.notifyItemInserted(0);
                                }
                            }

                            EventBus.getDefault().post(new MessageSummaryHolder(messageSummary));
                            FenrozaApp.bus.post(new SummaryChangedEvent());
                        } else {
                            // The summary object already holds the new meetup message, so writing
                            // it back at the same index and notifying that row redraws it without
                            // moving it.
                            versions.set(position, messageSummary);
                            summaryAdapter.notifyItemChanged(position);
                        }
                    }

                    if (((LinearLayoutManager) messageList.getLayoutManager()).findFirstVisibleItemPosition() <= 0) {
                        messageList.scrollToPosition(0);
                    }
                }
            });
        }
    };
    /**
     * Removes the room's row only when remove_user_id is the current user; removing another member
     * leaves the list unchanged.
     */
    private Emitter.Listener removeMeetupUserListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        FadeInDownAnimator animator = new FadeInDownAnimator();
                        messageList.setItemAnimator(animator);
                        messageList.getItemAnimator().setAddDuration(250L);

                        JSONObject messageJson = (JSONObject) args[0];
                        // getString throws JSONException when room_id or remove_user_id is
                        // missing; the catch logs it and the list stays as it was.
                        String roomId = messageJson.getString("room_id");
                        List<ChatSummary> versions = summaryAdapter.items;
                        for (int i = 0; i < versions.size(); i++) {
                            ChatSummary sm = versions.get(i);
                            if (roomId.equals(sm.getRoomId())) {
                                if (AppPrefs.isCurrentUserId(messageJson.getString("remove_user_id"))) {
                                    versions.remove(i);
                                    if (i == 0) {
                                        messageList.getItemAnimator().setChangeDuration(0L);
                                    }
                                    summaryAdapter.notifyItemRemoved(i);
                                }
                                break;
                            }
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    };
    /**
     * Marks the room's summary as typing, stores the typing user's name when from_user_name is
     * sent, then redraws that row if the throttle allows.
     */
    private Emitter.Listener typingListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (messageList == null) return;
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject objData = (JSONObject) args[0];
                        String roomId = objData.getString("room_id");
                        List<ChatSummary> versions = summaryAdapter.items;
                        for (int i = 0; i < versions.size(); i++) {
                            ChatSummary sm = versions.get(i);
                            if (roomId.equals(sm.getRoomId())) {
                                // continue keeps scanning instead of stopping, so a muted room's
                                // row gets no typing flag and no redraw.
                                if (sm.isMuted()) {
                                    continue;
                                } else {
                                    sm.setTyping(true);
                                    if (objData.has("from_user_name")) {
                                        sm.setTypingUserName(objData.getString("from_user_name"));
                                    }
                                }
                                // During a running animation the flag is already set on the
                                // summary but no redraw is asked for; the row shows it when it is
                                // next bound.
                                if (messageList.isAnimating()) {
                                    return;
                                }
                                messageList.setItemAnimator(new FadeInAnimator());
                                messageList.getItemAnimator().setChangeDuration(0L);
                                // At most one typing redraw per second: e.g. events at 0 ms and
                                // 400 ms both set the flag, but only the first calls
                                // notifyItemChanged until resetCanAnimate runs at 1000 ms.
                                if (canAnimate && isVisible) {
                                    canAnimate = false;
                                    summaryAdapter.notifyItemChanged(i);
                                    messageList.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetCanAnimate();
                                        }
                                    }, 1000);
                                }
                                break;
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    };
    /**
     * Clears the typing flag with the same mute check, animation check and one-second throttle as
     * typingListener, and shares canAnimate with it.
     */
    private Emitter.Listener stopTypingListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (messageList == null) return;
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject objData = (JSONObject) args[0];
                        String roomId = objData.getString("room_id");
                        List<ChatSummary> versions = summaryAdapter.items;
                        for (int i = 0; i < versions.size(); i++) {
                            ChatSummary sm = versions.get(i);
                            if (roomId.equals(sm.getRoomId())) {
                                if (sm.isMuted()) {
                                    continue;
                                } else {
                                    sm.setTyping(false);
                                }
                                if (messageList.isAnimating()) {
                                    return;
                                }
                                messageList.setItemAnimator(new FadeInAnimator());
                                messageList.getItemAnimator().setChangeDuration(0L);
                                if (canAnimate && isVisible) {
                                    canAnimate = false;
                                    summaryAdapter.notifyItemChanged(i);
                                    messageList.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetCanAnimate();
                                        }
                                    }, 1000);
                                }

                                break;
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    };
    /**
     * Removes the row for the pushed room_id; nothing changes when the room is not listed.
     */
    private Emitter.Listener unFriendListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (messageList == null) return;
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        String roomId = jsonObject.getString("room_id");
                        List<ChatSummary> versions = summaryAdapter.items;
                        for (int i = 0; i < versions.size(); i++) {
                            ChatSummary sm = versions.get(i);
                            if (roomId.equals(sm.getRoomId())) {
                                versions.remove(i);
                                summaryAdapter.notifyItemRemoved(i);
                                break;
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }
    };

    public GroupChatTabScreen(Context context) {
        super(context);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // isOffline is re-read on focus change, attach and detach, so it follows the
        // key_is_offline preference as the view moves through these states.
        isOffline = AppPrefs.getPreferences().getBoolean("key_is_offline", false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isOffline = AppPrefs.getPreferences().getBoolean("key_is_offline", false);
    }

    @Override
    protected void onDetachedFromWindow() {
        isOffline = AppPrefs.getPreferences().getBoolean("key_is_offline", false);
        super.onDetachedFromWindow();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_group_tab_screen;
    }

    /**
     * Sets up the list, cache, scroll and refresh listeners, adapter and optional intro header,
     * and ends by posting loadOfflineSummary so the cached list loads only after setup has
     * finished.
     */
    @Override
    public void onViewCreated(View root) {
        // Registered here and unregistered in onDetach; onFeedRefresh receives FeedRefreshEvent
        // only while registered.
        EventBus.getDefault().register(this);
        messageList = (RecyclerView) findViewById(R.id.msgListView);
        offlineCache = new FileCache(getContext());
        isOffline = AppPrefs.getPreferences().getBoolean("key_is_offline", false);
        isFeedRefreshed = AppPrefs.getPreferences().getBoolean("IS_FEED_REFRESHED", false);
        gson = new Gson();
        // The same id forms the cache file name in getMessageSummary and loadOfflineSummary, so
        // changing it makes an existing cache unreadable.
        summaryCacheId = 324;

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);
        messageList.getItemAnimator().setChangeDuration(0L);

        newsFeedCard = (NewsFeedCardView) findViewById(R.id.news_feed_card);

        this.endlessScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // requestPage 0 means the first page has not been asked for yet or a refresh just
                // reset it, so scroll-driven loading waits for that first request.
                if (requestPage != 0) {
                    getMessageSummary();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                int firstItemPos = (((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
                // The first downward scroll puts the activity in content mode once. The flag resets
                // only after scrolling back up with the first fully visible item at position 2 or
                // less, which then reports exitContentMode.
                if (dy > 0 && !isScrolledDown) {
                    ((HomeTabScreenActivity) getContext()).enterContentMode(true);
                    isScrolledDown = true;
                } else if (firstItemPos <= 2 && dy <= 0) {
                    if (isScrolledDown) {
                        isScrolledDown = false;
                        ((HomeTabScreenActivity) getContext()).exitContentMode(true);
                    }
                }
            }
        };
        messageList.addOnScrollListener(this.endlessScrollListener);

        loadingPage = (LoadingPage) findViewById(R.id.loading_page);
        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                // A retry from the loading page restarts paging from page 1.
                refreshSummary();
            }
        });

        noMessagesView = findViewById(R.id.no_messages_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color_2);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the summaries from page 1 and, when the header exists, its stories too.
                refreshSummary();
                //Refresh stories
                if (chatHeaderView != null) {
                    chatHeaderView.loadSummary(chatHeaderView.adapter, true);
                }
            }
        });
        swipeRefresh.setProgressViewOffset(false, -50, 100);

        summaryAdapter = new MeetupAdapter(getContext(), new MessageSummaryCard.MessageSummaryListener() {
            @Override
            public void onItemMuted(int position, boolean value) {
                // Only muting (value true) clears the selection and redraws the row; unmuting
                // changes nothing here.
                if (summaryAdapter != null && value) {
                    summaryAdapter.selectedPosition = -1;
                    summaryAdapter.notifyItemChanged(position);
                }
            }

            // clicked true clears the selection and false selects this row; e.g. false at position
            // 2 sets selectedPosition to 2, and every row is redrawn.
            @Override
            public void onItemClicked(int position, boolean clicked) {
                if (null != summaryAdapter) {
                    if (clicked) {
                        summaryAdapter.selectedPosition = -1;
                    } else {
                        summaryAdapter.selectedPosition = position;
                    }
                    FenrozaApp.logEvent("Long Press on Group Chat Summary");
                    summaryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChatCleared(int position) {
                summaryAdapter.selectedPosition = -1;
                summaryAdapter.notifyItemChanged(position);
            }

            @Override
            public void onUnfriended(String userId) {
                // Removes only the first row whose partner user id matches, then clears the
                // selection and redraws the whole list.
                List<ChatSummary> versions = summaryAdapter.items;
                for (int i = 0; i < versions.size(); i++) {
                    ChatSummary s = versions.get(i);
                    if (userId.equals(s.getPartnerUserId())) {
                        versions.remove(i);
                        break;
                    }
                }
                summaryAdapter.selectedPosition = -1;
                summaryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGroupDeleted(String roomId) {
                if (summaryAdapter != null) {
                    List<ChatSummary> versions = summaryAdapter.items;
                    for (int i = 0; i < versions.size(); i++) {
                        ChatSummary s = versions.get(i);
                        // Returns after the first matching row; when no row matches, nothing is
                        // redrawn.
                        if (s.getRoomId().equals(roomId)) {
                            versions.remove(i);
                            summaryAdapter.selectedPosition = -1;
                            summaryAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        });

        // The intro header is added only while KEY_SHOWN_TAB_INTRO_HEADER_FRIENDS is unset;
        // onShown writes it, so the header is added at most until the tab has been shown once.
        if (!AppPreferences.getPreferences().getBoolean("KEY_SHOWN_TAB_INTRO_HEADER_FRIENDS", false)) {
            final HomeTabHeaderView header = new HomeTabHeaderView(getContext());
            // headerType is fixed to Content, so only the Content case of the switch runs.
            final HomeTabItemView.TabType headerType = HomeTabItemView.TabType.Content;
            HomeTabHeaderView.HeaderCloseListener closeListener = new HomeTabHeaderView.HeaderCloseListener() {
                @Override
                public void onClose() {
                    summaryAdapter.removeHeader(header);
                }
            };
            switch (headerType) {
                case Chat:
                    header.iconView.setImageResource(R.drawable.tab_intro_icon_home);
                    header.messageView.setText(R.string.tab_intro_msg_home_my_feed);
                    break;
                case Content:
                    header.iconView.setImageResource(R.drawable.tab_intro_icon_friends);
                    header.messageView.setText(R.string.tab_intro_msg_friends);
                    break;
            }
            // The close icon's listener receives closeListener, which takes the header out of the
            // adapter.
            header.findViewById(R.id.close_icon)
                    .setOnClickListener(new CloseHelpClickListener(header, headerType, closeListener));
            summaryAdapter.addHeader(header);
        }

        // The adapter is set after any header is added, so the header is there from the first
        // layout.
        messageList.setAdapter(summaryAdapter);

        final GroupChatTabScreen selfInstance = this;
        // The Handler posts to this thread's looper, so loadOfflineSummary runs in a later pass,
        // after onViewCreated returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                selfInstance.loadOfflineSummary();
            }
        });
    }

    /**
     * Marks the tab visible, writes the intro-header preference once per adRequested cycle, and
     * asks the server to reset its unseen MESSAGES count; both callback bodies are empty, so the
     * result is ignored.
     */
    @Override
    public void onShown() {
        isVisible = true;
        if (!adRequested) {
            AppPreferences.editor.putBoolean("KEY_SHOWN_TAB_INTRO_HEADER_FRIENDS", true);
            AppPreferences.editor.commit();
            adRequested = true;
        }
        FenrozaApiClient.getApi().resetUnseenNotificationNum("MESSAGES", new Callback() {
            @Override
            public void success(Object o, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onResume() {
        // Typing redraws stay off from here until onShown sets isVisible again.
        isVisible = false;
        super.onResume();
    }

    /**
     * Registers this tab's socket listeners and connects, reconnects the header socket, and
     * redraws the whole list.
     */
    @Override
    public void onHidden() {
        super.onHidden();
        registerSocketListeners();
        if (chatHeaderView != null) {
            chatHeaderView.connectSocket();
        }
        if (summaryAdapter != null) {
            summaryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Disconnects this tab's socket and fully tears down the header socket: disconnect, close,
     * then removal of each of its handlers; also stops the news feed card's auto-scroll.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (socketClient != null)
            this.socketClient.disconnect();
        if (chatHeaderView != null) {
            if (chatHeaderView.socket != null) {
                chatHeaderView.socket.disconnect();
                chatHeaderView.socket.close();
                chatHeaderView.socket.off("connect", chatHeaderView.onConnect);
                chatHeaderView.socket.off("disconnect", chatHeaderView.onDisconnect);
                chatHeaderView.socket.off("connect_error", chatHeaderView.onConnectError);
                chatHeaderView.socket.off("connect_timeout", chatHeaderView.onConnectError);
                chatHeaderView.socket.off("update_summary", chatHeaderView.onUpdateSummary);
                chatHeaderView.socket.off("un_friend", chatHeaderView.onUnFriend);
                chatHeaderView.socket.off("new_message", chatHeaderView.onNewMessage);
            }
        }
        if (this.newsFeedCard != null) {
            this.newsFeedCard.stopAutoScroll();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * If the first fully visible row is past 5, selectedPosition is set to 5 before the smooth
     * scroll; e.g. from row 12 it becomes 5, from row 3 it is left as is.
     */
    @Override
    public void onScrollToTop() {
        if (messageList != null) {
            int firstItemPos = (((LinearLayoutManager) messageList.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
            if (firstItemPos > 5) {
                summaryAdapter.selectedPosition = 5;
            }
            messageList.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onDataUpdate(AuthPassEvent update) {
        super.onDataUpdate(update);
        // Any AuthPassEvent reloads the summaries from page 1.
        refreshSummary();
    }

    /**
     * Sent directly after connect() in registerSocketListeners, and again by joinSummaryListener
     * whenever the connect event fires.
     */
    private void sendJoinSummary() {
        socketClient.emit("join_summary", AppPrefs.getUserId());
    }

    private void registerSocketListeners() {
        // Uses the application's shared socket client; listeners are added on each call, which
        // happens after every successful page and in onHidden.
        socketClient = ((FenrozaApp) getContext().getApplicationContext()).getSocketClient();
        socketClient.on("connect", joinSummaryListener);
        socketClient.on("disconnect", disconnectListener);
        socketClient.on("connect_error", connectErrorListener);
        socketClient.on("connect_timeout", connectErrorListener);
        socketClient.on("update_summary", updateSummaryListener);
        socketClient.on("typing", typingListener);
        socketClient.on("stop_typing", stopTypingListener);
        socketClient.on("un_friend", unFriendListener);
        socketClient.on("new_message", newMessageListener);
        socketClient.on("meetup_message", meetupMessageListener);
        socketClient.on("remove_meetup_user", removeMeetupUserListener);
        // join_summary is emitted right after connect() and sent once more from
        // joinSummaryListener when the connect event arrives.
        socketClient.connect();
        sendJoinSummary();
    }

    /**
     * Loads the next page of message summaries
     */

    private void getMessageSummary() {
        // e.g. after refreshSummary both counters are 0, so requestPage becomes 1 and page 1 is
        // fetched; while it is in flight requestPage is 1 and currentPage 0, so further calls
        // return. A failed request leaves currentPage behind, so only refreshSummary restarts
        // paging.
        if (requestPage != currentPage) {
            return;
        }
        requestPage += 1;
        final long startTimMS = System.currentTimeMillis();
        ChatApiClient.getApi().getMessageSummary(AppPrefs.getUserId(), requestPage, new Callback() {
            @Override
            public void success(Object o, Response response) {
                // Hiding the loading page, the activity's online-room calls, the separate USER
                // summary request and the initialized flag all happen before isPassed is checked.
                ApiResponse apiResponse = (ApiResponse) o;
                if (loadingPage != null) {
                    loadingPage.dismissLoading();
                    loadingPage.setVisibility(GONE);
                }
                ((HomeTabScreenActivity) getContext()).joinOnlineRoom();
                ((HomeTabScreenActivity) getContext()).onlineUsersBar.setVisibility(VISIBLE);
                ChatApiClient.getApi().getMessageSummaryByType(AppPrefs.getUserId(), "USER", 1,
                        new ChatSummaryCallback((HomeTabScreenActivity) getContext()));
                ((HomeTabScreenActivity) getContext()).onlineUsersBar.stopRefreshAnimation();

                // From here on the socket listeners apply their updates to the list.
                isInitialized = true;

                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                if (ChatApiClient.isPassed(apiResponse)) {
                    JsonObject data = apiResponse.getAsJsonObject();

                    // The page number comes from the response, not from requestPage; storing it in
                    // currentPage reopens the guard for the next page.
                    int requestedPage = data.get("page").getAsInt();
                    currentPage = requestedPage;

                    // Showing unread message count after loading conversations
                    if (currentPage == 1) {
                        int unreadCount = data.get("unread_conv_count").getAsInt();
                        if (unreadCount > 0) {
                            HomeTabScreenActivity homeActivity = (HomeTabScreenActivity) getContext();
                            // The unread prompt fades in over 500 ms only when the activity's
                            // current tab is not Content and its footer bar is visible; the
                            // pending hide runnable is cancelled before the fade starts.
                            if ((homeActivity.currentTabScreen == null ? null : homeActivity.currentTabScreen.getTab()) != HomeTabItemView.TabType.Content
                                    && homeActivity.footerNavBar.getVisibility() != GONE) {
                                ObjectAnimator animator = ObjectAnimator.ofFloat(homeActivity.msgNotifView, "alpha",
                                        0.0F, 1.0F).setDuration(500L);
                                animator.addListener(new NewPostsPromptListener(homeActivity, unreadCount));
                                homeActivity.uiHandler.removeCallbacks(homeActivity.hideMsgNotifRunnable);
                                animator.start();
                            }
                        }
                    }

                    // Page 1 replaces the list with a new empty one, dropping cached or older rows
                    // before the new ones are appended, and resets the endless scroll loading
                    // flag.
                    if (requestedPage == 1 && summaryAdapter != null) {
                        summaryAdapter.items = new ArrayList<ChatSummary>();
                        summaryAdapter.notifyDataSetChanged();
                        endlessScrollListener.loading = false;
                    }

                    JsonArray jsonArray = data.getAsJsonArray("Summary");

                    // An exception in any row or in the cache write ends this block; rows already
                    // added stay in the list, but the notifyDataSetChanged below is skipped.
                    try {
                        // Each Gson element is serialized back to text and parsed as an org.json
                        // JSONObject, the type ChatSummary is built from.
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).getAsJsonObject().toString());
                            final ChatSummary messageSummary = new ChatSummary(jsonObject);
                            if (summaryAdapter.items != null) {
                                summaryAdapter.items.add(messageSummary);
                            }
                        }
                        // Only page 1 is written to the cache, so a later start shows just the
                        // first page until the server answers.
                        if (requestedPage == 1) {
                            if (!offlineCache.exists("OFFLINE_GROUP_SUMMARY" + summaryCacheId.toString())) {
                                offlineCache.deleteFile("OFFLINE_GROUP_SUMMARY" + summaryCacheId.toString());
                            }
                            // The whole current list is stored as Gson JSON, the same form
                            // loadOfflineSummary reads back with a TypeToken.
                            offlineCache.writeFile("OFFLINE_GROUP_SUMMARY" + summaryCacheId.toString(), gson.toJson(summaryAdapter.items));
                        }
                        summaryAdapter.notifyDataSetChanged();


                    } catch (Exception ex) {
                    }

                    // Listeners are registered after every successful page, including later pages.
                    registerSocketListeners();

                    int count = data.get("total").getAsInt();
                    String.format("{0}", count);
                    FenrozaApp.logSummaryCount();
                    // The empty state follows the server's total, not the loaded rows: e.g. total
                    // 3 shows noMessagesView, while total 12 hides it and shows the list.
                    boolean shouldShowNoMessages = count < 5;
                    boolean isNoMessagesViewVisible = (noMessagesView != null) && (noMessagesView.getVisibility() == VISIBLE);
                    // Visibility is changed only when it differs from what total requires or when
                    // isRefreshPending forces it.
                    if (noMessagesView == null || isNoMessagesViewVisible != shouldShowNoMessages || isRefreshPending) {
                        isRefreshPending = false;
                        if (shouldShowNoMessages) {
                            if (noMessagesView != null) {
                                noMessagesView.setVisibility(VISIBLE);
                            }

                            // With some rows loaded but a total below 5, ll_no_message is hidden
                            // while noMessagesView stays visible.
                            if (summaryAdapter.items.size() > 0) {
                                findViewById(R.id.ll_no_message).setVisibility(GONE);
                            }
                        } else {
                            if (messageList != null) messageList.setVisibility(VISIBLE);
                            if (noMessagesView != null) {
                                noMessagesView.setVisibility(GONE);
                            }
                        }
                    }
                    final long endTimeMS = System.currentTimeMillis();
                    // The elapsed time covers the request plus the processing above and is logged
                    // under NEW_CHAT and MESSAGE_SUMMARY_LOAD.
                    long loadDurationMS = endTimeMS - startTimMS;
                    FenrozaApp.logTiming(getContext(), "NEW_CHAT", "MESSAGE_SUMMARY_LOAD", loadDurationMS);
                }
            }

            // Only the refresh indicators are stopped; requestPage stays one ahead of currentPage,
            // so further page loads wait for refreshSummary.
            @Override
            public void failure(RetrofitError error) {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                if (isRefreshRequested) {
                    ((HomeTabScreenActivity) getContext()).onlineUsersBar.stopRefreshAnimation();
                }
            }
        });
    }

    /**
     * Resetting both counters to 0 reopens the guard in getMessageSummary and makes the next
     * request page 1, which clears the list when it succeeds.
     */
    public void refreshSummary() {
        requestPage = 0;
        currentPage = 0;
        getMessageSummary();
    }

    /**
     * Runs 1000 ms after a typing redraw so the next typing event may redraw a row.
     */
    private void resetCanAnimate() {
        canAnimate = true;
    }

    /**
     * Looks up the header view and hides it for an empty list; otherwise pads the list, builds the
     * horizontal stories list and adapter, sets shared-element transitions on Lollipop and later,
     * and connects the header socket.
     */
    public void setOneToOneChatStoriesData(ArrayList<ChatSummary> stories) {
        chatHeaderView = (OneToOneChatHeaderView) findViewById(R.id.one_to_one_chat_header_view);
        if (stories.size() > 0) {
            chatHeaderView.setVisibility(VISIBLE);
            // pad short lists with empty placeholder entries
            if (stories.size() < 7) {
                // e.g. 3 stories get 4 empty ChatSummary entries for 7 in all, while 7 or more are
                // left as is; the list passed in is itself changed.
                int countToAdd = 7 - stories.size();
                for (int i = 0; i < countToAdd; i++) {
                    stories.add(new ChatSummary());
                }
            }

            Context context = getContext();
            // A new list holds the entries, so the header's summaries are a separate list object
            // from the one passed in.
            chatHeaderView.summaries = new ArrayList<>();
            chatHeaderView.summaries.addAll(stories);
            // The header layout is inflated with chatHeaderView as its parent, and the returned
            // view is kept as rootView.
            chatHeaderView.rootView = LayoutInflater.from(context).inflate(R.layout.one_to_one_chat_header_view, chatHeaderView);
            chatHeaderView.rootView.setOnTouchListener(new StoriesTouchListener(chatHeaderView));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HomeTabScreenActivity activity = (HomeTabScreenActivity) chatHeaderView.getContext();
                activity.getWindow().setSharedElementEnterTransition(TransitionInflater.from(chatHeaderView.getContext())
                        .inflateTransition(R.transition.move_resize_image));
                activity.getWindow().setSharedElementExitTransition(TransitionInflater.from(chatHeaderView.getContext())
                        .inflateTransition(R.transition.move_resize_image));
                activity.getWindow().getSharedElementEnterTransition().setDuration(300L);
                activity.getWindow().getSharedElementReturnTransition().setDuration(300L);
            }
            chatHeaderView.usersList = (RecyclerView) chatHeaderView.rootView.findViewById(R.id.users_list);
            TextView storiesTitle = (TextView) chatHeaderView.findViewById(R.id.stories_title);
            storiesTitle.setTypeface(storiesTitle.getTypeface(), Typeface.BOLD);
            LinearLayoutManager storiesLayoutManager = new LinearLayoutManager(chatHeaderView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            chatHeaderView.usersList.setLayoutManager(storiesLayoutManager);
            chatHeaderView.usersList.setItemAnimator(new FadeInAnimator());
            chatHeaderView.adapter = chatHeaderView.new StoriesAdapter(chatHeaderView.summaries);
            chatHeaderView.usersList.setAdapter(chatHeaderView.adapter);
            chatHeaderView.usersList.setOnScrollListener(new StoriesScrollListener(chatHeaderView, storiesLayoutManager));
            // The header socket is connected only after its adapter exists, and isInitialized is
            // set last.
            chatHeaderView.connectSocket();
            chatHeaderView.isInitialized = true;
        } else {
            chatHeaderView.setVisibility(GONE);
        }

    }

    /**
     * Scrolls to the top at once, then reloads from page 1 five seconds later and records
     * IS_FEED_REFRESHED as true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedRefresh(FeedRefreshEvent eventObject) {
        isRefreshRequested = true;
        messageList.smoothScrollToPosition(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshSummary();
                AppPrefs.editor.putBoolean("IS_FEED_REFRESHED", true).commit();
            }
        }, 5000);
    }

    /**
     * Shows the cached page-1 list when the cache file can be read; otherwise loads from the
     * server.
     */
    private void loadOfflineSummary() {
        String jsonStr;
        jsonStr = offlineCache.readFile("OFFLINE_GROUP_SUMMARY" + summaryCacheId.toString());

        LayoutAnimationController controller1 =
                AnimationUtils.loadLayoutAnimation(
                        getContext(),
                        R.anim.layout_animation_fall_down);
        // The fall-down layout animation plays the next time the list lays out its children,
        // including the cached rows set below.
        messageList.setLayoutAnimation(controller1);

        ((HomeTabScreenActivity) getContext()).onlineUsersBar.setVisibility(VISIBLE);

        // A null read means no cache, so the else branch goes straight to refreshSummary.
        if (jsonStr != null) {
            Type listType = new TypeToken<ArrayList<ChatSummary>>() {
            }.getType();
            // The TypeToken keeps the generic ArrayList<ChatSummary> type, so Gson builds
            // ChatSummary objects rather than maps.
            ArrayList<ChatSummary> summaries = gson.fromJson(jsonStr, listType);
            summaryAdapter.items = new ArrayList<ChatSummary>();
            summaryAdapter.items.addAll(summaries);
            summaryAdapter.notifyDataSetChanged();
            loadingPage.dismissLoading();
            // Online, a 3000 ms delayed refresh runs only if IS_FEED_REFRESHED was false at view
            // creation, and then sets it; offline, the list scrolls to the top and the online
            // users bar starts its refresh animation without a request.
            if (!isOffline) {
                if (!isFeedRefreshed) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshSummary();
                            AppPrefs.editor.putBoolean("IS_FEED_REFRESHED", true).commit();
                        }
                    }, 3000);
                }
            } else {
                messageList.smoothScrollToPosition(0);
                ((HomeTabScreenActivity) getContext()).onlineUsersBar.startRefreshAnimation();
            }
        } else {
            refreshSummary();
        }


    }

}
