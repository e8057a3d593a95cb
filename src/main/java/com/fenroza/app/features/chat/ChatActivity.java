/*
 * Runs a one-on-one chat screen that merges three sources into one list adapter: paged REST
 * history, socket events for new, synced, typing, seen and delivered messages, and Firebase value
 * listeners for the room's blocked flag and the other user's online status. A sent message is
 * added to the list at once with a random uuid, and the local copy is replaced when a new_message
 * event carries that uuid. Ids of incoming messages from the other user collect in a set that is
 * reported as seen while the screen is resumed and as delivered otherwise. The fields
 * blockedByUserId and otherUserOnline, filled from the user-details response and from presence
 * events, decide whether input is enabled, whether presence is sent and whether the other user is
 * asked to be notified. History paging depends on requestedPage and currentPage being equal
 * between requests.
 */
package com.fenroza.app.features.chat;

import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.AuthPassEvent;
import com.fenroza.app.ChatApiClient;
import com.fenroza.app.ChatMessage;
import com.fenroza.app.ChatMessageAdapter;
import com.fenroza.app.ConnectionState;
import com.fenroza.app.EndlessScrollListenerBase;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.JoinRequestStatus;
import com.fenroza.app.KeyboardHelper;
import com.fenroza.app.MainActivity;
import com.fenroza.app.MessageStatus;
import com.fenroza.app.AdsManager;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.TypefaceHelper;
import com.fenroza.app.TypingFooterView;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.YesNoDialog;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.ChatUserModel;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.rose.SendRosesActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.app.SocketClient;
import com.fenroza.app.SocketEvents;
import com.fenroza.app.service.FCMService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One-on-one chat screen. History is paged over REST, and live room events arrive on the shared
 * socket, on which onResume registers this screen's listeners and onPause takes them off.
 */
public class ChatActivity extends MainActivity {
    private static String logTag = "CHAT_ACTIVITY";

    private ChatUserModel chatUserModel;
    private TextView userNameView, detailsView;
    CircularImageView userPictureView;
    private Typeface typeface;
    View chatFooter;
    EmojiconEditText chatEditText;
    ImageView sendButton;
    TextView percentageMatchView;
    ImageView onlineStatusImage;
    private View backDrop;
    SocketClient chatSocket;
    String roomId;
    String otherUserId;
    User user;
    JsonObject userObject;
    ListView messageListView;
    TypingFooterView footerView;
    private View loaderFooter;
    private NativeBannerAdView bannerAdView;
    private RelativeLayout emptyChatLayout;
    private ImageView sendRoseImage;

    String pendingChatKey = null;
    Long pendingTimestamp = null;
    String pendingMessage = null;
    /**
     * Time in milliseconds of the last emitted new_message. The value 1 means no delivery timing
     * is pending, and handleNewMessage sets it back to 1 after logging one measurement.
     */
    long messageSentTime = 1;

    private boolean showAcceptMessage = false;
    String userFirstName;
    boolean isGeneratedContent = false;

    /**
     * Message id passed in the intent. loadMessages sets historyLoaded when a loaded message has
     * this id, and an empty value turns that check off.
     */
    private String messageId = "";
    private String summaryMessageId = "";
    private boolean historyLoaded = false;

    /**
     * Whether the other user is in this room, fed by join_chat and user_room_presence events.
     * While it is false and the chat isn't blocked, sent messages ask the server to notify the
     * other user.
     */
    boolean otherUserOnline = false;
    /**
     * Id of the user who blocked the chat. It comes from the blocked_by field of the user details,
     * or is set to this user's id after a successful block call. Empty means not blocked, which is
     * all isBlocked tests.
     */
    String blockedByUserId = "";
    String onlineStatusText = "Offline";

    private int messageOffset = 0;
    private int pageSize = 20;
    private boolean hasMorePages = true;
    /**
     * Paging counters: requestedPage is the page last asked for and currentPage the page last
     * returned. loadMessages starts a request only while the two are equal, so no more than one
     * history request is pending at a time.
     */
    int requestedPage = 0;
    private int totalPages = 0;
    private int currentPage = 0;
    /**
     * Set by the first history response that reaches success. sync_new_message events are dropped
     * until then.
     */
    private boolean initialHistoryDone = false;
    /**
     * Ids of the other user's messages not yet reported as seen. Being a set, it keeps one entry
     * when the same id arrives from both history and a socket event.
     */
    private SortedSet<String> unreadMessageIds = new TreeSet<>();
    private DatabaseReference blockedRef;
    private ValueEventListener blockedListener;
    private ImageView blockUserButton;
    private ImageView deleteChatButton;
    private DatabaseReference otherUserStatusRef;
    private ValueEventListener statusListener;
    private LoadingPage loadingPage;
    /**
     * Lets a run of typing events show the footer once; stop_typing clears it.
     */
    private boolean isTyping = false;
    boolean actionPending = false;

    private EndlessScrollListenerBase scrollListener;

    /**
     * The listeners are kept in fields so onPause can pass off the same instances that onResume
     * passed to on. Each one moves the work to the UI thread before it touches views or the
     * adapter.
     */
    private SocketEvents.EventCallback newMessageListener = args -> ChatActivity.this.onNewMessage(args);
    private SocketEvents.EventCallback joinChatListener = args -> ChatActivity.this.onJoinChat(args);
    private SocketEvents.EventCallback presenceListener = args -> ChatActivity.this.onPresence(args);
    private SocketEvents.EventCallback connectListener = args -> ChatActivity.this.onConnect(args);
    private SocketEvents.EventCallback disconnectListener = args -> ChatActivity.this.onDisconnect(args);
    private SocketEvents.EventCallback connectErrorListener = args -> ChatActivity.this.onConnectError(args);
    private SocketEvents.EventCallback typingListener = args -> ChatActivity.this.onTypingStart(args);
    private SocketEvents.EventCallback stopTypingListener = args -> ChatActivity.this.onStopTyping(args);
    private SocketEvents.EventCallback messageSeenListener = args -> ChatActivity.this.onMessageSeen(args);
    private SocketEvents.EventCallback messageDeliveredListener = args -> ChatActivity.this.onMessageDelivered(args);
    private SocketEvents.EventCallback syncMessageListener = args -> ChatActivity.this.onSyncMessage(args);

    private void onNewMessage(final Object[] args) {
        ChatActivity.this.runOnUiThread(() -> ChatActivity.this.handleNewMessage(args));
    }

    /**
     * Handles a new_message event. The payload is parsed into a ChatMessage, filtered by room, and
     * then either replaces the optimistic local copy made by sendMessage or is appended.
     */
    private void handleNewMessage(final Object[] args) {
        final JSONObject message = (JSONObject) args[0];
        final ChatMessage chatMessage = new ChatMessage(message);
        // Every room's events arrive on the shared socket, so events for other rooms are ignored.
        if (!roomId.equals(chatMessage.getRoomId())) {
            return;
        }
        // A message with an empty uuid is neither matched nor appended.
        if (chatMessage.getUuid().length() > 0) {
            // Replace a recent local copy of the message, matched by its uuid.
            boolean isUnknownMessage = true;
            final ChatMessageAdapter currentAdapter = getMessageAdapter();
            int index = currentAdapter.messages.size() - 1;
            // Scans backwards over at most the 49 newest entries. With 100 messages the bound is
            // max(-1, 50) = 50, so i runs from 99 down to 51. With 10 messages the bound is -1 and
            // every entry is checked.
            for (int i = index; i > Math.max(-1, currentAdapter.messages.size() - 50); i--) {
                ChatMessage message1 = currentAdapter.messages.get(i);
                if (message1.getUuid().equals(chatMessage.getUuid())) {
                    currentAdapter.messages.set(i, chatMessage);
                    currentAdapter.notifyDataSetChanged();
                    isUnknownMessage = false;
                    break;
                }
            }
            // No recent entry had this uuid, so the message is added at the end as a new one,
            // which also queues it as unread when it is from the other user.
            if (isUnknownMessage) {
                appendMessage(chatMessage);
            } else {
                // A match with the uuid that sendMessage saved for this room ends the pending
                // timing: the time since the emit is logged once and the sentinel is restored.
                if (messageSentTime != 1) {
                    String uuid = AppPrefs.getChatMessageUuid(roomId);
                    if (uuid.equals(chatMessage.getUuid())) {
                        long timeDifference = System.currentTimeMillis() - messageSentTime;

                        FenrozaApp.logTiming(this, "NEW_CHAT", "NEW_MESSAGE_DELIVERY", timeDifference);
                        messageSentTime = 1;
                    }
                }
            }
        }
    }

    private void onJoinChat(final Object[] args) {
        ChatActivity.this.runOnUiThread(() -> ChatActivity.this.handleJoinChat(args));
    }

    /**
     * Handles join_chat for this room. The method reacts only when the joining user is the other
     * user, and only while the chat isn't blocked.
     */
    private void handleJoinChat(final Object[] args) {
        try {
            JSONObject message = (JSONObject) args[0];
            String messageRoomId = message.getString("room_id");
            if (!roomId.equals(messageRoomId)) {
                return;
            }
            String userId = message.getString("user_id");
            if (!AppPrefs.isCurrentUserId(userId)) {
                if (otherUserId.equals(userId)) {
                    if (!isBlocked()) {
                        otherUserOnline = true;
                        if (isResumed) {
                            // Replying with this user's presence tells the user who just joined
                            // that this screen is open. The reply is skipped while the screen is
                            // paused.
                            sendPresence(true);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    private void onPresence(final Object[] args) {
        ChatActivity.this.runOnUiThread(() -> ChatActivity.this.handlePresence(args));
    }

    private void handlePresence(final Object[] args) {
        try {
            JSONObject message = (JSONObject) args[0];
            String messageRoomId = message.getString("room_id");
            if (!roomId.equals(messageRoomId)) {
                return;
            }
            String userId = message.getString("user_id");
            if (!AppPrefs.isCurrentUserId(userId)) {
                if (otherUserId.equals(userId)) {
                    if (!isBlocked()) {
                        // A missing is_online field throws JSONException, which is logged and
                        // leaves the previous value in place.
                        otherUserOnline = message.getBoolean("is_online");
                    }
                }
            }

        } catch (JSONException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }

    private void onConnect(final Object[] args) {
        // On every connect event the room is joined again, so a reconnect re-enters the room
        // without waiting for onResume.
        ChatActivity.this.runOnUiThread(this::joinRoomOnConnect);
    }

    private void joinRoomOnConnect() {
        sendJoinChat();
    }

    private void onDisconnect(final Object[] args) {
        // A dropped connection hides the typing footer, since no stop_typing event can follow over
        // it.
        ChatActivity.this.runOnUiThread(this::hideFooterLoader);
    }

    private void hideFooterLoader() {
        setFooterLoaderVisible(false);
    }

    private void onConnectError(final Object[] args) {
        ChatActivity.this.runOnUiThread(ChatActivity::resetAppState);
    }

    /**
     * Only writes a debug log entry. Both connect_error and connect_timeout end here.
     */
    private static void resetAppState() {
        FenrozaApp.logDebug();
    }

    private void onTypingStart(final Object[] args) {
        ChatActivity.this.runOnUiThread(() -> ChatActivity.this.handleTypingStart(args));
    }

    private void handleTypingStart(final Object[] args) {
        try {
            JSONObject message = (JSONObject) args[0];
            String messageRoomId = message.getString("room_id");
            if (!roomId.equals(messageRoomId)) {
                return;
            }
            // The footer is shown once per typing run. Later typing events change nothing until
            // stop_typing resets the flag.
            if (!isTyping) {
                isTyping = true;
                setFooterLoaderVisible(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onStopTyping(final Object[] args) {
        ChatActivity.this.runOnUiThread(() -> ChatActivity.this.handleStopTyping(args));
    }

    private void handleStopTyping(final Object[] args) {
        try {
            JSONObject message = (JSONObject) args[0];
            String messageRoomId = message.getString("room_id");
            if (!roomId.equals(messageRoomId)) {
                return;
            }
            isTyping = false;
            setFooterLoaderVisible(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onMessageSeen(final Object[] args) {
        ChatActivity.this.runOnUiThread(() -> ChatActivity.this.handleMessageSeen(args));
    }

    /**
     * Marks the newest list entry with the event's message id as SEEN. The adapter is redrawn even
     * when no entry matched.
     */
    private void handleMessageSeen(final Object[] args) {
        JSONObject message = (JSONObject) args[0];
        ChatMessage chatMessage = new ChatMessage(message);
        if (!roomId.equals(chatMessage.getRoomId())) {
            return;
        }
        ChatMessageAdapter currentAdapter = getMessageAdapter();
        for (int i = currentAdapter.messages.size() - 1; i >= 0; i--) {
            ChatMessage message1 = currentAdapter.messages.get(i);
            if (message1.getId().equals(chatMessage.getId())) {
                message1.setStatus(ChatMessage.SEEN);
                break;
            }
        }
        currentAdapter.notifyDataSetChanged();
    }

    private void onMessageDelivered(final Object[] args) {
        ChatActivity.this.runOnUiThread(() -> ChatActivity.this.handleMessageDelivered(args));
    }

    /**
     * Marks the newest entry with this id as DELIVERED unless it is already SEEN, so a late
     * delivered event can't move a message back from seen.
     */
    private void handleMessageDelivered(final Object[] args) {
        JSONObject message = (JSONObject) args[0];
        ChatMessage chatMessage = new ChatMessage(message);
        if (!chatMessage.getRoomId().equals(roomId)) {
            return;
        }

        ChatMessageAdapter currentAdapter = getMessageAdapter();
        for (int i = currentAdapter.messages.size() - 1; i >= 0; i--) {
            ChatMessage message1 = currentAdapter.messages.get(i);
            if (message1.getId().equals(chatMessage.getId())
                    && !ChatMessage.SEEN.equals(message1.getStatus())) {
                message1.setStatus(ChatMessage.DELIVERED);
                break;
            }
        }
        currentAdapter.notifyDataSetChanged();
    }

    private void onSyncMessage(final Object[] args) {
        ChatActivity.this.runOnUiThread(() -> ChatActivity.this.handleSyncMessage(args));
    }

    /**
     * Adds a message pushed by sync_new_message if its id isn't among the 49 newest entries, using
     * the same bound as handleNewMessage. This handler matches by id rather than uuid, and it
     * drops events until the first history response has arrived.
     */
    private void handleSyncMessage(final Object[] args) {
        JSONObject message = (JSONObject) args[0];
        ChatMessage chatMessage = new ChatMessage(message);
        if (!chatMessage.getRoomId().equals(roomId)) {
            return;
        }
        if (!initialHistoryDone)
            return;

        boolean isUnknownMessage = true;
        final ChatMessageAdapter currentAdapter = getMessageAdapter();
        int index = currentAdapter.messages.size() - 1;
        for (int i = index; i > Math.max(-1, currentAdapter.messages.size() - 50); i--) {
            ChatMessage message1 = currentAdapter.messages.get(i);
            if (message1.getId().equals(chatMessage.getId())) {
                isUnknownMessage = false;
                break;
            }
        }
        if (isUnknownMessage) {
            appendMessage(chatMessage);
        }
    }

    /**
     * Cleared in onPause when set, which drops any callbacks still queued on it.
     */
    private Handler handler;

    /**
     * Builds the views and listeners, then starts the first history page, the user-details load
     * and two REST calls whose results are ignored. roomId and the Firebase blocked reference are
     * derived from the argUserID extra, and the socket handlers compare every event against
     * roomId.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FenrozaApp.initContext(getApplicationContext());
        setContentView(R.layout.activity_chat);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            otherUserId = extras.getString("argUserID");
            if (extras.containsKey("SHOW_ACCEPT_MESSAGE")) {
                showAcceptMessage = extras.getBoolean("SHOW_ACCEPT_MESSAGE");
            }
            if (extras.containsKey("ARG_MESSAGE_ID")) {
                messageId = extras.getString("ARG_MESSAGE_ID");
            }

            if (extras.containsKey("ARG__SUMMARY_MESSAGE_ID")) {
                summaryMessageId = extras.getString("ARG__SUMMARY_MESSAGE_ID");
            }

            if (getIntent().getParcelableExtra("user_obj") != null)
                user = (User) extras.get("user_obj");

            if (getIntent().getParcelableExtra("ARG_CHAT_USER_MODEL") != null)
                chatUserModel = (ChatUserModel) extras.get("ARG_CHAT_USER_MODEL");

            // The room id is derived from the other user's id. Every socket payload, REST call and
            // draft key on this screen uses it.
            roomId = TextFormatter.getRoomId(otherUserId);
            blockedRef = FirebaseDatabase.getInstance()
                    .getReferenceFromUrl("https://chat-db.example/rooms/" + roomId + "/blocked");

            // Swaps the block icon whenever the room's blocked value changes, reading the value as
            // a boolean. A null value leaves the icon unchanged. The listener doesn't touch
            // blockedByUserId, so enabling or disabling the input still follows
            // updateBlockedState.
            blockedListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        boolean blocked = (boolean) snapshot.getValue();
                        if (blocked) {
                            blockUserButton.setImageResource(R.drawable.unblock_icon_green);
                        } else {
                            blockUserButton.setImageResource(R.drawable.unblock_icon);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {
                }
            };
            blockedRef.addValueEventListener(blockedListener);
        }
        // Clears message notifications on open; onResume clears them again.
        FCMService.clearMessageNotification(this);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        backDrop = findViewById(R.id.back_drop);
        backDrop.setVisibility(View.GONE);
        messageListView = (ListView) findViewById(R.id.messageListView);

        // Initialize the header of the message list.
        final View header = LayoutInflater.from(this).inflate(R.layout.view_all_empty, null);
        // Runs after the first layout, when heights are known. The header's minimum height becomes
        // its height minus the banner's height and 16dp. Example: at density 2, a 900px header and
        // a 120px banner give 900 - (120 + 32) = 748.
        header.post(new Runnable() {
            @Override
            public void run() {
                header.setMinimumHeight(header.getHeight() - (bannerAdView.getHeight() + (int) (16 * getResources().getDisplayMetrics().density)));
            }
        });
        messageListView.addHeaderView(header);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The paging spinner is added as a second header, above the messages, because older pages
        // are inserted at the top. It starts hidden, onLoadMore shows it, and every history
        // response hides it.
        loaderFooter = mInflater.inflate(R.layout.view_listview_loader_footer, null);
        ProgressBar progressBar = (ProgressBar) loaderFooter.findViewById(R.id.progressBar2);
        ViewUtils.tintProgressBar(this, progressBar);
        loaderFooter.setVisibility(View.GONE);
        messageListView.addHeaderView(loaderFooter);

        sendRoseImage = (ImageView) findViewById(R.id.imageview_send_rose);
        emptyChatLayout = (RelativeLayout) findViewById(R.id.empty_chat_layout_container);
        bannerAdView = findViewById(R.id.bannerAdView);
        // onLoadMore shows the spinner and calls loadMessages, which ignores the call while an
        // earlier page request is still pending.
        scrollListener = new EndlessScrollListenerBase() {
            @Override
            public void onLoadMore() {
                loaderFooter.setVisibility(View.VISIBLE);
                loadMessages();
            }
        };
        loadingPage = (LoadingPage) findViewById(R.id.loading_page);
        // The loading page's retry action goes to LoadMessageHandler, which resets the paging
        // guard and requests again.
        loadingPage.setLoadingListener(new LoadMessageHandler());
        chatEditText = (EmojiconEditText) findViewById(R.id.chat_edit_text);
        chatEditText.setTypeface(typeface);
        chatEditText.setEnabled(true);
        chatEditText.setClickable(true);
        chatEditText.setFocusable(true);
        chatEditText.setFocusableInTouchMode(true);
        final View rootView = findViewById(R.id.root_view);
        final View activeFooter = findViewById(R.id.c_footer_active);
        // Opening the keyboard shows the active footer. Closing it leaves the footer as it is; the
        // text watcher below hides the footer only when the text becomes empty.
        registerKeyboardListener(rootView, new MainActivity.KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean opened) {
                if (opened) {
                    activeFooter.setVisibility(View.VISIBLE);
                }
            }
        });
        sendButton = (ImageView) findViewById(R.id.sendBtn);

        chatEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(final Editable s) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
                if (s.length() > 0) {
                    activeFooter.setVisibility(View.VISIBLE);
                } else {
                    activeFooter.setVisibility(View.GONE);
                }

            }

        });
        // When the screen is opened after a request is accepted, the input is prefilled with a
        // greeting, the cursor is put at its end and the keyboard is shown.
        if (showAcceptMessage) {
            chatEditText.setText(getResources().getString(R.string.thanks_for_friend_request_whats_up));
            chatEditText.setSelectAllOnFocus(true);
            chatEditText.setSelection(chatEditText.getText().length());
            chatEditText.clearFocus();
            showKeyboard(chatEditText);
        }
        chatFooter = findViewById(R.id.chat_footer);
        // When the footer's bottom edge moves down, the list is scrolled to the bottom.
        // getMessageAdapter creates the adapter if it is still missing.
        chatFooter.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom > oldBottom) {
                    if (!isFinishing()) {
                        messageListView.dispatchConfigurationChanged(messageListView.getResources().getConfiguration());
                        ChatMessageAdapter currentAdapter = getMessageAdapter();
                        if (currentAdapter.messages != null)
                            messageListView.setSelection(currentAdapter.messages.size() - 1);
                    }
                }
            }
        });
        sendButton.setOnClickListener(v -> {
            sendMessage();
        });

        // The editor action handler sends on an Enter key press. It returns false, so the default
        // handling of the action still runs.
        chatEditText.setOnEditorActionListener(this::onEditorAction);
        chatEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(final Editable s) {
                // Every edit emits stop_typing. That includes the clear done by sendMessage and
                // the draft restored in onResume.
                sendStopTyping();
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
            }
        });
        chatEditText.setOnClickListener(this::onChatTextClicked);
        userNameView = (TextView) findViewById(R.id.chat_user_name);
        userNameView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/LATO-MEDIUM.ttf"));
        userPictureView = (CircularImageView) findViewById(R.id.chat_user_picture);
        // Tapping the picture opens the other user's profile and finishes this chat.
        userPictureView.setOnClickListener(this::onOpenProfile);
        detailsView = (TextView) findViewById(R.id.details);
        detailsView.setTypeface(typeface);
        percentageMatchView = (TextView) findViewById(R.id.percentage_match);
        percentageMatchView.setTypeface(typeface);

        onlineStatusImage = (ImageView) findViewById(R.id.imageview_online_status);
        onlineStatusImage.setVisibility(View.GONE);
        blockUserButton = (ImageView) findViewById(R.id.imageview_block_user);
        deleteChatButton = (ImageView) findViewById(R.id.imageview_delete_chat);

        deleteChatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                showClearChatDialog();
            }
        });
        // Blocking needs the user details: the handler does nothing until loadOtherUser has filled
        // userObject.
        blockUserButton.setOnClickListener(this::onBlockClicked);

        // Initialize the keyboard helper for the chat.
        KeyboardHelper keyboardHelper = new KeyboardHelper(this, findViewById(R.id.root_view));
        keyboardHelper.init();
        KeyBoardSwitchButton switcher = findViewById(R.id.keyboard_switch_action);
        keyboardHelper.attach(chatEditText, switcher);

        // Initialize the back button.
        View backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this::onBackClicked);

        //Send rose Views
        crossIconSendRose = (ImageView) findViewById(R.id.cross_icon_send_rose);
        directMessageLayout = (RelativeLayout) findViewById(R.id.direct_message_layout);
        sendRoseText = (TextView) findViewById(R.id.textview_send_rose);
        sendRoseLayout = (LinearLayout) findViewById(R.id.linearlayout_send_rose);
        TypefaceHelper.applyFont(this, sendRoseText, "LATO_BOLD");
        crossIconSendRose.setOnClickListener(this::hideSendRose);
        // Loads the native banner. Every listener callback is empty, so a failed ad changes
        // nothing on this screen.
        bannerAdView.load(getResources().getString(R.string.native_banner_ad_unit_chat_activity), new AdsManager.AdEventListener() {
            @Override
            public void onBannerLoaded() {
            }

            @Override
            public void onInterstitialShown() {
            }

            @Override
            public void onInterstitialFinished() {
            }

            @Override
            public void onAdFailed() {
            }
        }, "1 -on- 1");
        // First history request. With both counters at 0 it asks for page 1.
        loadMessages();
        bindBackButton();

        // The results of both calls are ignored. setMessagesSeen covers the whole room over REST,
        // while markMessagesRead reports single ids over the socket.
        FenrozaApiClient.getApi().verifyChat(otherUserId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        FenrozaApiClient.getApi().setMessagesSeen(roomId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        loadOtherUser();

        // The header is first filled from the User or ChatUserModel in the intent. loadOtherUser
        // refreshes it when its response arrives.
        if (user != null) {
            populateUserHeader();
        }

        if (chatUserModel != null) {
            // Builds the header from the ChatUserModel: the name is first plus last name, and the
            // details are the gender label plus age, both trimmed. An unknown gender leaves only
            // the age, e.g. " 31" trimmed to "31".
            if (chatUserModel != null) {
                userFirstName = chatUserModel.getFirstName();
                String name = chatUserModel.getFirstName() + " " + chatUserModel.getLastName();
                String age;
                age = "";
                if ("male".equals(chatUserModel.getGender()))
                    age += getResources().getString(R.string.male_gender);

                else if ("female".equals(chatUserModel.getGender()))
                    age += getResources().getString(R.string.female_gender);

                age += " " + chatUserModel.getAge();
                userNameView.setText(name.trim());
                detailsView.setText(age.trim());
                userPictureView.setTag(R.id.chat_user_picture, chatUserModel.getProfilePic());
                ImageUtils.loadUrlSafe(this, chatUserModel.getProfilePic(), userPictureView);


                // Passes the picture URL to the adapter, creating the adapter first if the list
                // has none yet.
                ChatMessageAdapter adapter = getMessageAdapter();
                if (adapter != null)
                    adapter.profileImageUrl = chatUserModel.getProfilePic();
            }
        }

        // This counter is read by updateBlockedState to decide between the rose banner and the
        // rose icon. It is incremented before the user-details response can arrive, so the value
        // read there already counts this screen.
        AppPrefs.incrementChatScreenCount();

        // The typing indicator is the list's footer, hidden until a typing event arrives.
        footerView = new TypingFooterView(getBaseContext());
        messageListView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // onPause, onStop, onDestroy and onBackPressed all call leaveChat, so stop_typing and an
        // offline presence can be emitted more than once as the screen closes.
        leaveChat();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        leaveChat();
        // The status listener exists only if startOnlineStatusListener registered it, which is why
        // it is checked for null. Both Firebase listeners are removed here so they stop writing to
        // this screen's views.
        if (otherUserStatusRef != null) {
            if (statusListener != null) {
                otherUserStatusRef.removeEventListener(statusListener);
            }
        }
        if (blockedRef != null) {
            if (blockedListener != null) {
                blockedRef.removeEventListener(blockedListener);
            }
        }
    }

    @Override
    public void onBackPressed() {
        leaveChat();
        // When shouldNavigateBack is set, the home screen is opened on tab 2 before this screen
        // finishes.
        if (shouldNavigateBack) {
            Intent intent = new Intent(this, HomeTabScreenActivity.class);
            intent.putExtra("keyWhichTab", 2);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        leaveChat();
        // Unregisters the same listener instances that onResume registered. While paused, this
        // screen gets no socket events, including new messages.
        if (chatSocket != null) {
            chatSocket.off("connect", connectListener);
            chatSocket.off("disconnect", disconnectListener);
            chatSocket.off("connect_error", connectErrorListener);
            chatSocket.off("connect_timeout", connectErrorListener);
            chatSocket.off("join_chat", joinChatListener);
            chatSocket.off("new_message", newMessageListener);
            chatSocket.off("sync_new_message", syncMessageListener);
            chatSocket.off("typing", typingListener);
            chatSocket.off("stop_typing", stopTypingListener);
            chatSocket.off("mark_message_seen", messageSeenListener);
            chatSocket.off("mark_message_delivered", messageDeliveredListener);
            chatSocket.off("user_room_presence", presenceListener);
            // The disconnect listener, taken off above, would have hidden the typing footer.
            hideFooterLoader();
        }
        // Saves the unsent text as this room's draft. onResume restores it, and a successful
        // postMessage removes it.
        AppPrefs.saveChatDraft(roomId, chatEditText.getText().toString());
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The socket client is shared through the application object. Listeners are registered
        // before connect is called, so the connect event that follows reaches connectListener and
        // rejoins the room.
        chatSocket = ((FenrozaApp) getApplication()).getSocketClient();
        chatSocket.on("connect", connectListener);
        chatSocket.on("disconnect", disconnectListener);
        chatSocket.on("connect_error", connectErrorListener);
        chatSocket.on("connect_timeout", connectErrorListener);
        chatSocket.on("join_chat", joinChatListener);
        chatSocket.on("new_message", newMessageListener);
        chatSocket.on("sync_new_message", syncMessageListener);
        chatSocket.on("typing", typingListener);
        chatSocket.on("stop_typing", stopTypingListener);
        chatSocket.on("mark_message_seen", messageSeenListener);
        chatSocket.on("mark_message_delivered", messageDeliveredListener);
        chatSocket.on("user_room_presence", presenceListener);
        chatSocket.connect();
        // The join is also emitted right away, in addition to the one the connect listener sends.
        sendJoinChat();
        FenrozaApiClient.getApi().verifyChat(otherUserId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        // A draft that is blank or only whitespace is not restored.
        String chatText = AppPrefs.getChatDraft(roomId);
        if (chatText != null && chatText.trim().length() > 0) {
            chatEditText.setText(chatText);
            FenrozaApp.logDebug();
        }
        sendPresence(true);
        // Runs after super.onResume. If the isResumed flag is set by then, ids collected while
        // paused are now sent as seen and removed from the set.
        markMessagesRead();
        FCMService.clearMessageNotification(this);
    }

    /**
     * Emits stop_typing with both user ids and the block state. Nothing is sent until onResume has
     * fetched the socket.
     */
    final void sendStopTyping() {
        JSONObject json = new JSONObject();
        try {
            json.put("room_id", roomId);
            json.put("from_user_id", AppPrefs.getUserId());
            json.put("to_user_id", otherUserId);
            json.put("blocked", isBlocked());
            if (chatSocket != null)
                chatSocket.emit("stop_typing", json);
        } catch (JSONException e) {
            CrashlyticsCore.getInstance().logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Tells the room whether this user is present in the chat.
     */
    private void sendPresence(boolean isOnline) {
        // The whole body runs only when the chat isn't blocked, so the blocked field sent here is
        // false.
        if (!isBlocked()) {
            JSONObject json = new JSONObject();
            try {
                json.put("room_id", roomId);
                json.put("user_id", AppPrefs.getUserId());
                json.put("blocked", isBlocked());
                json.put("is_online", isOnline);
                if (chatSocket != null)
                    chatSocket.emit("user_room_presence", json);
            } catch (JSONException e) {
                CrashlyticsCore.getInstance().logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells the socket server that this user is in roomId. A JSON failure is logged and nothing is
     * emitted.
     */
    private void sendJoinChat() {
        try {
            JSONObject message = new JSONObject();
            message.put("room_id", roomId);
            message.put("user_id", AppPrefs.getUserId());

            if (chatSocket != null)
                chatSocket.emit("join_chat", message);

        } catch (JSONException e) {
            CrashlyticsCore.getInstance().logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Adds a message at the end of the list. A message from the other user is queued as unread and
     * reported at once, while for this user's own message the list jumps to the end instead.
     */
    private void appendMessage(final ChatMessage chatMessage) {
        FenrozaApp.logDebug();
        ChatMessageAdapter currentAdapter = getMessageAdapter();
        currentAdapter.messages.add(chatMessage);
        currentAdapter.notifyDataSetChanged();
        if (!AppPrefs.isCurrentUserId(chatMessage.getFromUserId())) {
            unreadMessageIds.add(chatMessage.getId());
            markMessagesRead();
        } else {
            int index = currentAdapter.messages.size();
            messageListView.setSelection(index);
        }
    }

    /* * * * * * * * * * * * * * Chat callbacks * * * * * * * * * * * * */

    private boolean onEditorAction(final TextView v, final int actionId,
                                   final KeyEvent event) {
        // Check if the action was enter key
        if ((actionId == EditorInfo.IME_NULL) && event != null
                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            // Only an Enter key-down delivered as IME_NULL sends. Other editor actions do nothing
            // here.
            sendMessage();
        }
        return false;
    }

    private void onChatTextClicked(final View v) {
        // Focus is requested 100 ms after the tap instead of during the click.
        chatEditText.postDelayed(() -> requestEditFocus(), 100);
    }

    /**
     * Executed shortly after the chat box is clicked.
     */
    private void requestEditFocus() {
        chatEditText.requestFocus();
    }

    private void onOpenProfile(final View v) {
        // Start activity for the other user's profile.
        Intent intent = new Intent(this, ProfileActivity.class);
        // The profile opens in a new task and this chat finishes, so going back from the profile
        // doesn't return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("argUserID", otherUserId);
        startActivity(intent);
        finish();
    }

    /**
     * Returns the id of the other user, or an empty string if it is unknown.
     */
    final String getOtherUserId() {
        // Prefers the ChatUserModel id, then the loaded User id. This can differ from the
        // otherUserId field, which comes from the argUserID extra.
        if (chatUserModel != null) {
            return chatUserModel.getUserId();
        } else if (user != null) {
            return user.id;
        }
        return "";
    }

    /**
     * Initializes or recovers the message list adapter for the listview.
     *
     * @return the current list adapter
     */
    final ChatMessageAdapter getMessageAdapter() {
        // Creates the adapter lazily over an empty list and attaches the paging scroll listener at
        // the same time, so a list without an adapter never pages.
        if (messageListView.getAdapter() == null) {
            ArrayList<ChatMessage> chatMessageList = new ArrayList<>();
            ChatMessageAdapter chatMessageAdapter = new ChatMessageAdapter(this, roomId, chatMessageList, "");
            messageListView.setAdapter(chatMessageAdapter);
            messageListView.setOnScrollListener(scrollListener);
        }
        Object currentAdapterObj = messageListView.getAdapter();
        // Once header or footer views exist, ListView wraps the adapter in a
        // HeaderViewListAdapter, so the inner ChatMessageAdapter is unwrapped before the cast.
        if (currentAdapterObj instanceof HeaderViewListAdapter) {
            currentAdapterObj = ((HeaderViewListAdapter) currentAdapterObj).getWrappedAdapter();
        }
        return (ChatMessageAdapter) currentAdapterObj;
    }

    private void populateUserHeader() {
        // Fills the header from the loaded User. The details are the gender label, the age and,
        // for non-admin users, the location.
        if (user == null) {
            return;
        }
        userFirstName = user.firstName;
        String name = user.firstName + " " + user.lastName;

        String age;
        age = "";
        if ("male".equals(user.gender))
            age += getResources().getString(R.string.male_gender);

        else if ("female".equals(user.gender))
            age += getResources().getString(R.string.female_gender);


        // A null age or "0" is left out of the details.
        if (user.age == null || user.age.equals("0")) {
        } else {
            age += " " + user.age;
        }

        // Add the location label to the sub title.
        if (!user.isAdmin && user.location != null) {
            age += ", " + user.location;
        }
        // Example: female, age 24, location Paris gives the female label followed by " 24, Paris".
        // Unlike the ChatUserModel path, the text isn't trimmed.
        detailsView.setText(age);
        userNameView.setText(name);

        // A blank picture is shown first, then the profile picture is loaded into the same view.
        userPictureView.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_square);
        userPictureView.setTag(R.id.chat_user_picture, user.profilePicture);
        ImageUtils.loadUrlSafe(this, user.profilePicture, userPictureView);

        ChatMessageAdapter adapter = getMessageAdapter();
        if (adapter != null)
            adapter.profileImageUrl = user.profilePicture;
    }

    /**
     * Sends the typed text. It builds the payload, adds a local copy to the list, emits
     * new_message on the socket, clears the input, then posts the room summary over REST and logs
     * an analytics event.
     */
    final void sendMessage() {
        emptyChatLayout.setVisibility(View.GONE);
        String body = chatEditText.getText().toString().trim();
        String status = MessageStatus.SENT;
        // Without a network the status is ERROR, but the message is still added locally and
        // emitted.
        if (!FenrozaApiClient.isNetworkAvailable(getApplicationContext())) {
            status = MessageStatus.ERROR;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("room_id", roomId);
            message.put("message", body);
            message.put("from_user_id", AppPrefs.getUserId());
            message.put("to_user_id", getOtherUserId());
            message.put("is_generated_content", isGeneratedContent);
            message.put("status", status);
            // The uuid is saved per room before sending. handleNewMessage matches the returning
            // event against it, and loadMessages clears it when page 1 already contains that
            // message.
            String uuid = UUID.randomUUID().toString();
            AppPrefs.saveChatMessageUuid(roomId, uuid);
            message.put("uuid", uuid);
            // The server is asked to notify the other user only when the chat isn't blocked and
            // that user isn't marked present in the room.
            message.put("notify_user", !isBlocked() && !otherUserOnline);
            message.put("blocked", isBlocked());
            // The optimistic copy carries the same uuid, so the matching new_message event
            // replaces it in place.
            ChatMessage newMessage = ChatMessage.createNewMessage(message);
            final ChatMessageAdapter currentAdapter = getMessageAdapter();
            currentAdapter.messages.add(newMessage);
            currentAdapter.notifyDataSetChanged();
            try {
                // Any exception from moving the selection is caught and ignored, so the send
                // continues.
                messageListView.setSelection(currentAdapter.messages.size() - 1);
            } catch (Exception ex) {
            }
            // Delivery timing starts only when the message is actually emitted.
            if (chatSocket != null) {
                messageSentTime = System.currentTimeMillis();
                chatSocket.emit("new_message", message);
            }
            FenrozaApp.logDebug();
        } catch (JSONException e) {
            CrashlyticsCore.getInstance().logException(e);
            e.printStackTrace();
        }
        // Clearing the input triggers both text watchers: the active footer hides and stop_typing
        // is emitted.
        chatEditText.setText("");
        postMessage(body);
        trackEvent("Chat_Message");
    }

    /**
     * Emits stop_typing and an offline presence. The presence is skipped when the chat is blocked.
     */
    private void leaveChat() {
        sendStopTyping();
        sendPresence(false);
    }

    /**
     * Shows or hides the typing footer.
     */
    private void setFooterLoaderVisible(boolean visible) {
        if (footerView != null) {
            if (visible) {
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Whether the chat is blocked by one of the two users.
     */
    final boolean isBlocked() {
        // Blocked by either user: any non-empty blockedByUserId counts.
        return blockedByUserId.length() > 0;
    }

    final void postMessage(final String text) {
        // Example: not blocked and other user absent gives 1; other user present or chat blocked
        // gives 0.
        int notifyUser = !isBlocked() && !otherUserOnline ? 1 : 0;
        FenrozaApiClient.getApi().updateMessageSummary(roomId, null, text, null, null, notifyUser,
                new Callback<ApiResponse>() {
                    @Override
                    public void success(final ApiResponse result, final Response response) {
                        // The draft saved in onPause is removed only after the summary update
                        // passes.
                        if (FenrozaApiClient.isPassResponse(result, response)) {
                            AppPrefs.removeChatDraft(roomId);
                        }
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                    }
                }
        );
    }

    /**
     * Logs an analytics event. from_gender comes from preferences, lowercased. The target fields
     * are added only when the other user and their gender are known.
     */
    final void trackEvent(final String event) {
        Map<String, String> params = new HashMap<>();
        params.put("from_gender", AppPrefs.getPreferences().getString("gender", "").toLowerCase());

        if (user != null && user.gender != null) {
            params.put("to_gender", user.gender.toLowerCase());
            // ToType is G-User for a user with igc set, otherwise A-User. FromType is A-User
            // whenever a target is known.
            if (user.igc) {
                params.put("ToType", "G-User");
            } else {
                params.put("ToType", "A-User");
            }

            params.put("FromType", "A-User");
        }
        params.put("screen", "Chat_Screen");
        FenrozaApp.logEvent(event, params);
    }

    /**
     * Requests the next older history page and merges it into the top of the list.
     */
    final void loadMessages() {
        // A request is already pending, so this call is dropped. onRetry and onNewIntent reset the
        // counters so loading can start again.
        if (requestedPage != currentPage) {
            return;
        }

        // Example: after page 1 has returned, both counters are 1. The next call asks for page 2
        // and leaves requestedPage at 2 until the response sets currentPage.
        requestedPage++;

        final long startFetchingMessages = System.currentTimeMillis();
        ChatApiClient.getApi().getMessages(AppPrefs.getUserId(), roomId, requestedPage, new Callback<ApiResponse>() {
            @Override
            public void success(final ApiResponse result, final Response response) {
                loadingPage.dismissLoading();
                loaderFooter.setVisibility(View.GONE);
                initialHistoryDone = true;
                if (ChatApiClient.isPassed(result)) {
                    JsonObject data = result.getAsJsonObject();
                    JsonArray messages = data.getAsJsonArray("messages");
                    final ChatMessageAdapter currentAdapter = getMessageAdapter();
                    // currentPage is taken from the response's page number, not from
                    // requestedPage.
                    int page = data.get("page").getAsInt();
                    totalPages = data.get("pages").getAsInt();
                    currentPage = page;

                    // An empty first page shows the empty-chat layout and returns before any
                    // marking or timing.
                    if (page == 1 && messages.size() == 0) {
                        emptyChatLayout.setVisibility(View.VISIBLE);
                        return;
                    }

                    // The scroll listener's loading flag is cleared only when the page had
                    // messages.
                    if (messages.size() != 0) {
                        scrollListener.loading = false;
                    }
                    String uuid = AppPrefs.getChatMessageUuid(roomId);
                    for (int index = 0; index < messages.size(); index++) {
                        try {

                            JSONObject message = new JSONObject(messages.get(index).getAsJsonObject().toString());
                            ChatMessage currentMessage = new ChatMessage(message);
                            // Each message is inserted at position 0, so the array's last element
                            // ends up first. Example: [a, b, c] prepended to [x] gives [c, b, a,
                            // x].
                            currentAdapter.messages.add(0, currentMessage);
                            // The other user's messages not yet SEEN are queued, to be reported by
                            // markMessagesRead after the loop.
                            if (!AppPrefs.isCurrentUserId(currentMessage.getFromUserId())) {
                                if (!currentMessage.getStatus().equals(ChatMessage.SEEN)) {
                                    unreadMessageIds.add(currentMessage.getId());
                                }
                            }
                            // When the newest page already holds the message whose uuid
                            // sendMessage saved, the saved uuid is cleared, so a later event can
                            // no longer match it for timing.
                            if (page == 1 && uuid.length() > 0
                                    && uuid.equals(currentMessage.getUuid())) {
                                AppPrefs.saveChatMessageUuid(roomId, "");
                            }
                            // Records that the message named in the intent is part of the loaded
                            // history.
                            if (messageId.length() > 0) {
                                if (messageId.equals(currentMessage.getId())) {
                                    historyLoaded = true;
                                }
                            }
                        } catch (JSONException e) {
                            CrashlyticsCore.getInstance().logException(e);
                            e.printStackTrace();
                        }
                    }
                    currentAdapter.notifyDataSetChanged();
                    markMessagesRead();
                    String numMessages = String.valueOf(messages.size());

                    FenrozaApp.logHistoryLoaded();
                    final long endFetchingMessages = System.currentTimeMillis();
                    final long time = endFetchingMessages - startFetchingMessages;
                    FenrozaApp.logTiming(ChatActivity.this, "NEW_CHAT", "ONE_ON_ONE_CHAT_LOAD", time);
                } else {
                    // A response that didn't pass resets requestedPage so the next onLoadMore can
                    // ask for the same page again.
                    requestedPage = currentPage;
                    scrollListener.loading = false;
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                // After a network failure requestedPage stays ahead of currentPage, so further
                // onLoadMore calls are ignored until onRetry resets it.
                loaderFooter.setVisibility(View.GONE);
                loadingPage.showError(ChatActivity.this.getClass().getSimpleName(), error);
            }
        });
    }

    /**
     * Reports each queued id over the socket: as seen while resumed, in which case the id is
     * removed, or as delivered otherwise, in which case it stays for a later seen report. With no
     * socket yet, every id stays queued.
     */
    private void markMessagesRead() {
        // Iterates over a copy because ids are removed from unreadMessageIds inside the loop.
        Set<String> messageIdSet = new TreeSet<>(unreadMessageIds);
        for (String messageId : messageIdSet) {
            try {
                JSONObject seenMessage = new JSONObject();
                seenMessage.put("message_id", messageId);
                seenMessage.put("user_id", AppPrefs.getUserId());
                seenMessage.put("blocked", isBlocked());

                if (chatSocket != null) {
                    if (isResumed) {
                        chatSocket.emit("mark_message_seen", seenMessage);
                        unreadMessageIds.remove(messageId);
                    } else {
                        chatSocket.emit("mark_message_delivered", seenMessage);
                    }
                }
            } catch (Exception e) {
                CrashlyticsCore.getInstance().logException(e);
            }
        }
    }

    /**
     * EventBus handler: when the network comes back, the list is redrawn.
     */
    @Subscribe
    public void appNetworkStateReceiver(ConnectionState state) {
        if (state.isConnected) {
            getMessageAdapter().notifyDataSetChanged();
        }
    }

    @Subscribe
    public void authPassEvent(AuthPassEvent responseParam) {

    }

    private void onBlockClicked(View v) {
        if (userObject != null) {
            YesNoDialog confirmation = new YesNoDialog(ChatActivity.this) {

                @Override
                public void onNoClicked() {
                }

                @Override
                public void onYesClicked() {
                    // Confirming calls the block API. On a passing response this user becomes the
                    // blocker, and updateBlockedState disables the input.
                    FenrozaApiClient.getApi().blockChat(otherUserId, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse result, Response response) {
                            if (FenrozaApiClient.isPassResponse(result, response)) {
                                blockedByUserId = AppPrefs.getUserId();
                                updateBlockedState();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
            };
            confirmation.setIconResource(R.drawable.dialog_block_confirmation);
            confirmation.setTitleText(
                    getResources().getString(R.string.unfriend_alert_title, userFirstName));
            confirmation.setMessageText(
                    getResources().getString(R.string.unfriend_alert_description, userFirstName));

            confirmation.show();
        }
    }

    private ImageView crossIconSendRose;
    private RelativeLayout directMessageLayout;
    private TextView sendRoseText;
    private LinearLayout sendRoseLayout;

    private void onBackClicked(final View v) {
        onBackPressed();
    }

    /**
     * Hides the rose banner. The rose icon's visibility is left as updateBlockedState set it.
     */
    private void hideSendRose(View v) {
        directMessageLayout.setVisibility(View.GONE);
    }

    /**
     * Loads the other user's profile and updates the header, block state and rose prompt.
     */
    public final void loadOtherUser() {
        FenrozaApiClient.getApi().getUserDetails(otherUserId, new Callback<ApiResponse>() {
            @Override
            public void success(final ApiResponse result, final Response response) {
                JsonObject data = result.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(result, response)) {
                    JsonArray users = data.getAsJsonArray("users");
                    if (users != null) {
                        userObject = users.get(0).getAsJsonObject();
                        user = new User(userObject);
                        // blockedByUserId is set before startOnlineStatusListener and
                        // updateBlockedState, since both read it through isBlocked. An
                        // empty value means the chat is not blocked.
                        blockedByUserId = userObject.get("blocked_by").getAsString();
                        if (userObject.has("igc")) {
                            isGeneratedContent = userObject.get("igc").getAsBoolean();
                        }
                        final String chatStatus = userObject.get("chat_status").getAsString();
                        populateUserHeader();
                        startOnlineStatusListener();
                        updateBlockedState();

                        // Unless the chat status equals the APPROVED value, the delete and block
                        // buttons are hidden.
                        if (!JoinRequestStatus.APPROVED.value.equals(chatStatus)) {
                            deleteChatButton.setVisibility(View.GONE);
                            blockUserButton.setVisibility(View.GONE);
                        }

                        // For an admin account the match line shows a customer-support label
                        // instead.
                        if (user.isAdmin) {
                            percentageMatchView.setVisibility(View.VISIBLE);
                            percentageMatchView.setText(getResources().getString(R.string.customer_support_at_adda));
                        }

                        setupSendRose(user);
                    }
                }
            }

            @Override
            public void failure(final RetrofitError error) {
            }
        });
    }

    /**
     * Listens to the other user's status in Firebase, but only when the preference allows it and
     * the chat isn't blocked at the time of the call.
     */
    private void startOnlineStatusListener() {
        if (AppPrefs.isShowUserOnlineStatus() && !isBlocked()) {
            otherUserStatusRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://chat-db.example/users/" + otherUserId + "/status");
            statusListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // A null value sets the text to "offline" but leaves the indicator image as it
                    // was.
                    if (snapshot.getValue() == null) {
                        onlineStatusText = "offline";
                    } else {
                        onlineStatusText = snapshot.getValue().toString();
                        onlineStatusImage.setVisibility(View.VISIBLE);
                        if ("online".equals(onlineStatusText)) {
                            onlineStatusImage.setBackgroundResource(R.drawable.round_background_green);
                            // Seeing the other user online moves this user's SENT messages to
                            // DELIVERED.
                            markSentMessagesDelivered();
                        } else {
                            onlineStatusImage.setBackgroundResource(R.drawable.round_background_gray);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {
                }
            };
            otherUserStatusRef.addValueEventListener(statusListener);
        }
    }

    private void updateBlockedState() {
        // Input is disabled only when this user is the blocker. A chat blocked by the other user
        // falls through to the enabled state below.
        if (isBlocked() && AppPrefs.getUserId().equals(blockedByUserId)) {
            directMessageLayout.setVisibility(View.GONE);
            sendButton.setImageResource(R.drawable.footer_chat_send_disabled);
            sendButton.setEnabled(false);
            chatEditText.setEnabled(false);
            chatEditText.setFocusable(false);
            KeyBoardSwitchButton switcher = findViewById(R.id.keyboard_switch_action);
            switcher.setEnabled(false);
            chatEditText.setHint(getResources().getString(R.string.you_have_blocked_this_chat));
            return;
        }
        // The rose banner is shown on the first chat screen and on every fifth one.
        if (AppPrefs.getChatScreenCount() == 1 || AppPrefs.getChatScreenCount() % 5 == 0) {
            directMessageLayout.setVisibility(View.VISIBLE);
            sendRoseImage.setVisibility(View.GONE);
        } else {
            sendRoseImage.setVisibility(View.VISIBLE);
        }

        sendButton.setImageResource(R.drawable.footer_chat_send_normal);
        sendButton.setEnabled(true);
        chatEditText.setEnabled(true);
        chatEditText.setFocusable(true);
        KeyBoardSwitchButton switcher = findViewById(R.id.keyboard_switch_action);
        switcher.setEnabled(true);
        chatEditText.setHint(getResources().getString(R.string.type_here_chat_hint));
    }

    private void setupSendRose(final User user) {
        String sendRoseTextTemplates = null;
        Random random = new Random();
        // nextInt(4) returns 0 to 3, so one of the four case texts is chosen with equal chance.
        switch (random.nextInt(4)) {
            case 0:
                sendRoseTextTemplates = "Send roses to show they are special to you";
                break;
            case 1:
                sendRoseTextTemplates = "Surprise " + user.firstName + " by sending a few roses!";
                break;
            case 2:
                sendRoseTextTemplates = "Send a few roses to wish " + user.firstName + " good luck\uD83D\uDC4D";
                break;
            case 3:
                sendRoseTextTemplates = "Send roses to show you care ❤";
                break;
            default:
                sendRoseTextTemplates = "How about gifting a rose to your friend " + user.firstName + "?";
                break;
        }
        sendRoseText.setText(sendRoseTextTemplates);
        // The banner and the icon open the same rose screen; the two handlers differ only in the
        // event they log.
        sendRoseLayout.setOnClickListener(v -> onSendRoseClicked(user, v));
        sendRoseImage.setOnClickListener(v -> onSendRoseIconClicked(user, v));
    }

    /**
     * Moves every message sent by this user with status SENT to DELIVERED. SEEN and ERROR messages
     * are left as they are.
     */
    private void markSentMessagesDelivered() {
        ChatMessageAdapter currentAdapter = getMessageAdapter();
        List<ChatMessage> messages = currentAdapter.messages;
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage message = messages.get(i);
            if (AppPrefs.getUserId().equals(message.getFromUserId())
                    && MessageStatus.SENT.equals(message.getStatus())) {
                message.setStatus(MessageStatus.DELIVERED);
            }
        }
        currentAdapter.messages = messages;
        currentAdapter.notifyDataSetChanged();
    }

    private void showClearChatDialog() {
        YesNoDialog confirmation = new YesNoDialog(ChatActivity.this) {

            @Override
            public void onNoClicked() {
            }

            @Override
            public void onYesClicked() {
                // Confirming empties the adapter's list and deletes the chat on the server.
                ChatMessageAdapter currentAdapter = getMessageAdapter();
                // The local list is emptied before the delete request, whose result is ignored.
                currentAdapter.messages.clear();
                currentAdapter.notifyDataSetChanged();
                FenrozaApiClient.getApi().deleteChat(otherUserId, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse result, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
        };
        confirmation.setIconResource(R.drawable.dialog_delete_confirmation);
        confirmation.setTitleText(getResources().getString(R.string.clear_chat_title));
        confirmation.setMessageText(getResources().getString(R.string.clear_chat_description));
        confirmation.show();
    }

    /**
     * The class which defines how to handle the loading error
     * message of the loading page.
     */
    private class LoadMessageHandler
            implements LoadingPage.LoadingListener {

        @Override
        public void onRetry() {
            // Resetting requestedPage to currentPage lets the paging guard pass again after a
            // failed load.
            requestedPage = currentPage;
            loadMessages();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Resetting both counters to 0 lets the guard pass and page 1 be requested again into an
        // emptied list. The new intent's extras aren't read, so the same room is reloaded.
        requestedPage = 0;
        currentPage = 0;
        emptyChatLayout.setVisibility(View.GONE);
        final ChatMessageAdapter currentAdapter = getMessageAdapter();
        currentAdapter.messages.clear();
        loadMessages();
    }

    private void onSendRoseClicked(User user, View view) {
        SendRosesActivity.start(ChatActivity.this, user.id, user.firstName, false, "Send_Rose_Chat");
        FenrozaApp.logEvent("Clicked on Send Rose Inside Chat");
    }

    private void onSendRoseIconClicked(User user, View view) {
        SendRosesActivity.start(ChatActivity.this, user.id, user.firstName, false, "Send_Rose_Chat");
        FenrozaApp.logEvent("Clicked on Send Rose Icon Inside Chat");
    }
}
