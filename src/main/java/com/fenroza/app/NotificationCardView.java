/*
 * Renders one in-app notification as a card and routes taps on it. The constructor inflates the
 * card layout into this view and sends taps on the body, the sender picture and the mute icon to
 * onClick. The fields notification, notificationType and mergeCount must hold values before any
 * tap or message builder runs, since each reads them without a null check. A body tap tells the
 * listener, marks the notification read locally and on the server, picks a target screen from
 * notificationType and logs the open. The mute icon flips the post's notification flag at once and
 * reverts it if the server call fails, while the private builders turn the JSON payload and
 * mergeCount into message text.
 */
package com.fenroza.app;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.Stories.UserStoryActivity;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.account.UpdateUserStatusActivity;
import com.fenroza.app.features.account.UserAccountSettingActivity;
import com.fenroza.app.features.chat.ChatActivity;
import com.fenroza.app.features.hashtags.HashTagHomeActivity;
import com.fenroza.app.features.invite.InviteActivity;
import com.fenroza.app.features.mcp.EditMCPActivity;
import com.fenroza.app.features.meetups.LiveMeetupActivity;
import com.fenroza.app.features.meetups.MeetupDetailsActivity;
import com.fenroza.app.features.meetups.MeetupRequestsListActivity;
import com.fenroza.app.features.people.PeopleListActivity;
import com.fenroza.app.features.posts.create.CreatePostRecoActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.app.features.userprofile.UserProfileActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own click listener, so one onClick handles all three tappable views and tells them
 * apart by view id.
 */
public final class NotificationCardView extends LinearLayout implements View.OnClickListener {

    /**
     * Firebase listener and reference used only by the attach and detach hooks; while the
     * reference is null those hooks do nothing.
     */
    private ValueEventListener valueListener;
    private DatabaseReference databaseRef;
    /**
     * Used for strings and launches; it is also passed to super, so getContext() in the picture
     * and mute branches returns this same object.
     */
    Context context;
    /**
     * JSON payload of the shown card, read by onClick, updateNotificationIcon and every message
     * builder, and changed in place when it is marked read or its post is muted.
     */
    JsonObject notification;
    String title;
    /**
     * Selects the branch in the tap switch and is sent as notification_type in the open event; a
     * value with no matching case opens no screen.
     */
    String notificationType;
    View notificationLayout;
    boolean isLoading = false;
    /**
     * Number of merged notifications; 1 or less picks the single-item strings, and several
     * builders lower this field itself before formatting a merged string.
     */
    int mergeCount;
    /** Set for notifications the app sends itself, which carry no sender. */
    boolean isSystemNotification;
    View lineView;
    TextView postTypeView;
    /**
     * Gets the notification on every body tap, before is_read is set; may be null, which the tap
     * handler checks.
     */
    private NotificationClickListener listener;
    View backgroundLayout;
    CircularImageView userPicture;
    TextView messageView;
    TextView timestampView;
    private ImageView onlineStatusView;
    private ImageView stopNotificationView;
    ImageView thumbnailView;
    LinearLayout descriptionLayout;
    ImageView videoIconView;
    LinearLayout imageLayout;
    TextView quoteView;

    /**
     * Callback fired with the raw notification JSON each time the card body is tapped.
     */
    public interface NotificationClickListener {
        void onNotificationClick(JsonObject notification);
    }

    public NotificationCardView(Context context, NotificationClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        // inflate the layout
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Passing this view as root attaches the inflated layout to the card, so the lookups below
        // search inside it.
        View view = inflater.inflate(R.layout.cardview_notification, this);

        // Each lookup expects the layout to define that id, and each cast throws if the view found
        // has another type.
        notificationLayout = view.findViewById(R.id.notification_layout);
        lineView = view.findViewById(R.id.line_notif);
        backgroundLayout = view.findViewById(R.id.notification_background_layout);
        userPicture = (CircularImageView) view.findViewById(R.id.notification_user_picture);
        messageView = (TextView)view.findViewById(R.id.notification_message);
        timestampView = (TextView)view.findViewById(R.id.notification_ts);
        onlineStatusView = (ImageView)view.findViewById(R.id.imageview_online_status);
        stopNotificationView = (ImageView)view.findViewById(R.id.imageview_stop_notification);
        postTypeView = (TextView) view.findViewById(R.id.post_type_notifiction_textiew);
        thumbnailView = (ImageView)view.findViewById(R.id.tumbnail_image_view);
        descriptionLayout = (LinearLayout)view.findViewById(R.id.descriptionLL);
        videoIconView = (ImageView)view.findViewById(R.id.imageview_is_video);
        imageLayout = (LinearLayout)view.findViewById(R.id.image_ll);
        quoteView = (TextView)view.findViewById(R.id.quoteTV);

        // Only these three views take taps; every tap goes to onClick, which branches on the
        // tapped view's id.
        notificationLayout.setOnClickListener(this);
        userPicture.setOnClickListener(this);

        stopNotificationView.setOnClickListener(this);
    }

    /**
     * Handles the three tappable views; the body branch chooses a screen by notificationType, the
     * mute branch toggles the post flag, and the picture branch opens the sender's profile.
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.notification_layout:
                // Stays unclickable until the runnable posted below re-enables it 1500 ms later,
                // so further taps in that window start nothing.
                view.setClickable(false);

                // Found under the tapped body view, so this is the card's message text; it shadows
                // the field of the same name and is used only by FIRST_NOTIF.
                final TextView messageView = (TextView) view.findViewById(R.id.notification_message);

                // The listener runs first, so it still sees the old is_read value on the object it
                // gets.
                if (listener != null) {
                    listener.onNotificationClick(notification);
                }

                // The local flag is set at once and kept whatever the server returns, as both
                // callbacks are empty; a payload without key throws on the next line.
                notification.addProperty("is_read", true);
                String key = notification.get("key").getAsString();
                FenrozaApiClient.getApi().markNotificationAsRead(key, new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });

                // Stays null for types with no target screen (the tab types, RECOS_FOR_YOU,
                // unknown types); those clicks still mark the notification read and
                // log the event.
                Intent intent = null;
                // Each branch reads the nested object it needs (post, from_user, meetup or
                // comment) through getAsJsonObject, which gives null for a missing key, so the
                // chained get then throws.
                switch (notificationType) {
                    case "REFERRED_POST_NOTIF":
                        String postId = notification.getAsJsonObject("post").get("id").getAsString();
                        if (postId != null) {
                            intent = new Intent(context, UserStoryActivity.class);
                            intent.putExtra("argPostId", postId);
                        }
                        break;
                    // Opens the own account screen when the sender id is the current user and the
                    // sender's profile otherwise; FAVOURITE, INVITEE_NOTIF and FB_FRIEND_JOINED
                    // follow the same rule.
                    case "FOLLOW": {
                        String id = notification.getAsJsonObject("from_user").get("id").getAsString();
                        if (id != null) {
                            boolean isCurrentUser = AppPrefs.isCurrentUserId(id);
                            if (isCurrentUser) {
                                intent = new Intent(context, AccountActivity.class);
                            } else {
                                intent = new Intent(context, ProfileActivity.class);
                                intent.putExtra("argUserID", id);
                            }
                        }
                        break;
                    }

                    case "SETTINGS_TAB":
                        intent = new Intent(context, UserAccountSettingActivity.class);
                        break;
                    case "SET_BIO":
                        intent = new Intent(context, UpdateUserStatusActivity.class);
                        break;
                    // These four types all open the post's story screen, keyed by the post id
                    // under argPostId.
                    case "FRIEND_CREATED_POST":
                    case "LIKE_POST_COMMENT":
                    case "COMMENT_ON_POST":
                    case "FOLLOW_POST": {
                        String postID = notification.getAsJsonObject("post").get("id").getAsString();
                        if (postID != null) {
                            intent = new Intent(context, UserStoryActivity.class);
                            intent.putExtra("argPostId", postID);
                        }
                        break;
                    }

                    case "FAVOURITE": {
                        String id = notification.getAsJsonObject("from_user").get("id").getAsString();
                        if (id != null) {
                            boolean isCurrentUser = AppPrefs.isCurrentUserId(id);
                            if (isCurrentUser) {
                                intent = new Intent(context, AccountActivity.class);
                            } else {
                                intent = new Intent(context, ProfileActivity.class);
                                intent.putExtra("argUserID", id);
                            }
                        }
                        break;
                    }

                    case "INVITEE_NOTIF": {
                        String id = notification.getAsJsonObject("from_user").get("id").getAsString();
                        if (id != null) {
                            boolean isCurrentUser = AppPrefs.isCurrentUserId(id);
                            if (isCurrentUser) {
                                intent = new Intent(context, AccountActivity.class);
                            } else {
                                intent = new Intent(context, ProfileActivity.class);
                                intent.putExtra("argUserID", id);
                            }
                        }
                        break;
                    }
                    case "FENROZA_POST": {
                        String id = notification.getAsJsonObject("post").get("id").getAsString();
                        if (id != null) {
                            intent = new Intent(context, UserStoryActivity.class);
                            intent.putExtra("argPostId", id);
                        }
                        break;
                    }

                    // Both open the live meetup screen with the launched-from-card flag;
                    // MEETUP_JOIN_APPROVE and FENROZA_MEETUP build the same intent.
                    case "MEETUP_COMMENT":
                    case "MEETUP_JOIN":
                        String id = notification.getAsJsonObject("meetup").get("id").getAsString();
                        intent = new Intent(context, LiveMeetupActivity.class);
                        intent.putExtra("ARG_MEETUP_ID", id);
                        intent.putExtra("launched_from_notification_card", true);
                        break;

                    case "MEETUP_JOIN_APPROVE":
                        String meetupId = notification.getAsJsonObject("meetup").get("id").getAsString();
                        intent = new Intent(context, LiveMeetupActivity.class);
                        intent.putExtra("ARG_MEETUP_ID", meetupId);
                        intent.putExtra("launched_from_notification_card", true);
                        break;

                    // Join requests open the request list instead, keyed under meetupId rather
                    // than ARG_MEETUP_ID.
                    case "MEETUP_JOIN_REQUEST":
                        String meetupID = notification.getAsJsonObject("meetup").get("id").getAsString();
                        intent = new Intent(context, MeetupRequestsListActivity.class);
                        intent.putExtra("meetupId", meetupID);
                        break;
                    // Opens a chat with the sender, passing the id and a User built from the same
                    // from_user object.
                    case "MESSAGE_APPROVE":
                        JsonObject user = notification.getAsJsonObject("from_user");
                        String userID = user.get("id").getAsString();
                        intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("argUserID", userID);
                        intent.putExtra("user_obj", new User(user));
                        break;
                    case "RECOS_FOR_YOU":
                        break;
                    // Logs the event and resets the session before building a view intent for the
                    // store page; the intent names no component, so the system picks the app that
                    // handles it.
                    case "FORCE_UPDATE":
                        FenrozaApp.logEvent("FORCE_UPDATE_EVENT");
                        FenrozaApp.resetSession();
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.makefriends.status.video"));
                        break;
                    // Stores the friend filter under KEY_USER_FILTER before opening the people
                    // list with placeType CITY; COLLEGE_UNLOCKED does the same with the
                    // college-student filter.
                    case "FB_EXISTING_FRIENDS":
                        intent = new Intent(context, PeopleListActivity.class);
                        intent.putExtra("placeType", "CITY");
                        AppPrefs.editor.putString("KEY_USER_FILTER", MatchFilters.friend);
                        AppPrefs.editor.commit();
                        break;
                    case "FB_FRIEND_JOINED": {
                        String userO = notification.getAsJsonObject("from_user").get("id").getAsString();
                        if (userO != null) {
                            boolean isCurrentUser = AppPrefs.isCurrentUserId(userO);
                            if (isCurrentUser) {
                                intent = new Intent(context, AccountActivity.class);
                            } else {
                                intent = new Intent(context, ProfileActivity.class);
                                intent.putExtra("argUserID", userO);
                                // Unlike FOLLOW, this also passes the profile's home tab under
                                // whichTab.
                                intent.putExtra("whichTab", UserProfileActivity.HOME_TAB);
                            }
                        }
                        break;
                    }
                    case "FENROZA_MEETUP": {
                        String meetupID1 = notification.getAsJsonObject("meetup").get("id").getAsString();
                        intent = new Intent(context, LiveMeetupActivity.class);
                        intent.putExtra("ARG_MEETUP_ID", meetupID1);
                        intent.putExtra("launched_from_notification_card", true);
                        break;
                    }

                    case "COLLEGE_UNLOCKED":
                        AppPrefs.editor.putString("KEY_USER_FILTER", MatchFilters.collegeStudent);
                        AppPrefs.editor.commit();
                        intent = new Intent(context, PeopleListActivity.class);
                        intent.putExtra("placeType", "CITY");
                        break;

                    // These three tab types, like RECOS_FOR_YOU, leave intent null.
                    case "DISCOVERY_TAB":
                        break;
                    case "HOME_TAB":
                        break;
                    case "FRIENDS_TAB":
                        break;
                    case "FENROZA_HASHTAG":
                        intent = new Intent(context, HashTagHomeActivity.class);
                        break;

                    // Every invite and cash-credit type opens the invite screen with no extras.
                    case "INVITE_ACTIVITY":
                    case "ADDA_CASH_CREDIT_ON_ONBOARDED":
                    case "ADDA_CASH_CREDIT_ON_SEND_FRIEND_REQUEST":
                    case "ADDA_CASH_CREDIT_ON_ACCEPT_FRIEND_REQUEST":
                    case "ADDA_CASH_CREDIT_ON_LOGIN_EVERYDAY":
                    case "ADDA_CASH_CREDIT_ON_FRIEND_JOINS":
                        intent = new Intent(context, InviteActivity.class);
                        break;

                    // Replaces the card's text with the read variant of the first-notification
                    // string, filled with first_name from the stored user info, then opens the
                    // account screen.
                    case "FIRST_NOTIF":
                        String name = (String) AppPrefs.getUserInfoMap().get("first_name");
                        messageView.setText(TextFormatter.fromHtml(context.getString(R.string.c_notification_common_layout_first_notif_message_read, name)));
                        intent = new Intent(context, AccountActivity.class);
                        break;

                    // Mentions open their target directly: posts in the story screen under
                    // argPostId, meetups in the details screen under meetupId.
                    case "USER_MENTIONS_IN_POST":
                        String postIdWithMention = notification.getAsJsonObject("post").get("id").getAsString();
                        intent = new Intent(context, UserStoryActivity.class);
                        intent.putExtra("argPostId", postIdWithMention);

                        break;

                    case "USER_MENTIONS_IN_MEETUP":
                        String meetupIdWithMention = notification.getAsJsonObject("meetup").get("id").getAsString();
                        intent = new Intent(context, MeetupDetailsActivity.class);
                        intent.putExtra("meetupId", meetupIdWithMention);
                        break;

                    case "USER_MENTIONS_IN_COMMENT":
                        intent = new Intent(context, UserStoryActivity.class);
                        // The index is optional: it is passed only when the key exists and holds
                        // no JsonNull, and the post and comment ids are added either way.
                        if (notification.has("mentioned_at_index") && !(notification.get("mentioned_at_index") instanceof JsonNull)) {
                            int index = notification.get("mentioned_at_index").getAsInt();
                            intent.putExtra("commentIndex", index);
                        }
                        // Both ids are required here; a missing post or comment object throws.
                        String postIdWithMent = notification.getAsJsonObject("post").get("id").getAsString();
                        String commentId = notification.getAsJsonObject("comment").get("id").getAsString();
                        intent.putExtra("argPostId", postIdWithMent);
                        intent.putExtra("commentId", commentId);

                        break;

                    // Same optional index rule as the post-comment case, sent to the meetup
                    // details screen with both ids.
                    case "USER_MENTIONS_IN_MEETUP_COMMENT":
                        String meetupIdWithComment = notification.getAsJsonObject("meetup").get("id").getAsString();
                        String commentIdMeetup = notification.getAsJsonObject("comment").get("id").getAsString();
                        intent = new Intent(context, MeetupDetailsActivity.class);
                        intent.putExtra("meetupId", meetupIdWithComment);
                        intent.putExtra("commentId", commentIdMeetup);
                        if (notification.has("mentioned_at_index") && !(notification.get("mentioned_at_index") instanceof JsonNull)) {
                            int commentIn = notification.get("mentioned_at_index").getAsInt();
                            intent.putExtra("commentIndex", commentIn);
                        }
                        break;

                    case "CREATE_POST_RECO": {
                        intent = new Intent(context, CreatePostRecoActivity.class);
                        // Every optional field is checked for presence and for an JsonNull value;
                        // only the entry point is always set.
                        if (notification.has("people_to_meet") && !(notification.get("people_to_meet") instanceof JsonNull)) {
                            JsonObject object = notification.getAsJsonObject("people_to_meet");
                            // The suggestion is built from the nested people_to_meet object and
                            // passed as a single extra.
                            intent.putExtra("ARG_SUGGEST_TO_MEET", new SuggestionToMeet(object));
                        }
                        if (notification.has("post_desc") && !(notification.get("post_desc") instanceof JsonNull)) {
                            intent.putExtra("argPostText", notification.get("post_desc").getAsString());
                        }
                        if (notification.has("post_title") && !(notification.get("post_title") instanceof JsonNull)) {
                            intent.putExtra("argPostTitle", notification.get("post_title").getAsString());
                        }
                        intent.putExtra("ARG_ENTRY_POINT", "CreatePostInAppNotif");
                        break;
                    }
                    // Same screen as CREATE_POST_RECO with its own entry point and no prefilled
                    // fields.
                    case "REQUEST_TO_POST": {
                        intent = new Intent(context, CreatePostRecoActivity.class);
                        intent.putExtra("ARG_ENTRY_POINT", "RequestToPostInAppNotif");
                        break;
                    }
                    // Opens the editor for the post with the launched-from-card flag set.
                    case "MCP_ADD_DESC": {
                        String idPost = notification.getAsJsonObject("post").get("id").getAsString();
                        intent = new Intent(context, EditMCPActivity.class);
                        intent.putExtra("argPostId", idPost);
                        intent.putExtra("launched_from_notification_card", true);
                        break;
                    }
                }
                // Types that leave intent null start nothing; the re-enable and the logging below
                // still run.
                if (intent != null) {
                    context.startActivity(intent);
                }
                // The re-enable is posted on every body tap, whether or not a screen was opened.
                final View finalView = view;
                finalView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalView.setClickable(true);
                    }
                }, 1500);

                // Logged once per body tap, also for types with no target screen.
                HashMap<String, String> eventData = new HashMap<>();
                eventData.put("notification_type", notificationType);
                FenrozaApp.logEvent("Open_InApp_Notification", eventData);
                break;
            case R.id.imageview_stop_notification:
                // Switches to the opposite state. The toast, the local flag and the icon all
                // change before the server call; the flag and icon are restored if it fails.
                if (notification.getAsJsonObject("post").get("is_notification_on").getAsBoolean()) {
                    FenrozaApp.showToast(getContext(), R.string.toast_notif_turend_off);
                    final JsonObject post = notification.getAsJsonObject("post");
                    final String postId = post.get("id").getAsString();
                    // Changes the post object held inside notification, so updateNotificationIcon
                    // reads the new value at once.
                    post.addProperty("is_notification_on", false);
                    updateNotificationIcon();
                    FenrozaApiClient.getApi().mutePost(postId, new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Restores true and redraws; a success leaves the new state as it is.
                            post.addProperty("is_notification_on", true);
                            updateNotificationIcon();
                        }
                    });
                } else {
                    FenrozaApp.showToast(getContext(), R.string.toast_notif_turend_on);
                    final JsonObject post = notification.getAsJsonObject("post");
                    final String postId = post.get("id").getAsString();
                    post.addProperty("is_notification_on", true);
                    updateNotificationIcon();
                    // Mirror of the mute branch: the flag becomes true now and goes back to false
                    // if the call fails.
                    FenrozaApiClient.getApi().unmutePost(postId, new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            post.addProperty("is_notification_on", false);
                            updateNotificationIcon();
                        }
                    });
                }
                break;

            // Opens the profile only when from_user exists and holds no JsonNull. Unlike the
            // FOLLOW branch, there is no current-user check, so the user's own picture opens
            // ProfileActivity as well.
            case R.id.notification_user_picture:
                if (notification.has("from_user") && !(notification.get("from_user") instanceof JsonNull)) {
                    String id = notification.getAsJsonObject("from_user").get("id").getAsString();
                    intent = new Intent(getContext(), ProfileActivity.class);
                    intent.putExtra("argUserID", id);
                    getContext().startActivity(intent);
                }
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE, so the indicator keeps its space and the row does not shift.
     */
    public final void setOnlineStatus(boolean isOnline) {
        onlineStatusView.setVisibility(isOnline ? VISIBLE : INVISIBLE);
    }

    /**
     * Each time the card attaches, calls goOnline and adds the listener; paired with the detach
     * hook, the listener is registered only while the card is in a window.
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (databaseRef != null) {
            DatabaseReference.goOnline();
            databaseRef.addValueEventListener(valueListener);
        }
    }

    /**
     * Removes the listener added on attach; with no reference set it does nothing.
     */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (databaseRef != null) {
            databaseRef.removeEventListener(valueListener);
        }
    }

    /**
     * Shows the mute icon only when the payload has a post, picking the on or off drawable from
     * its is_notification_on flag, which any such post must carry; without a post the icon is
     * INVISIBLE. The mute branch calls this after each flag change.
     */
    final void updateNotificationIcon() {

        if (notification.has("post")) {
            stopNotificationView.setVisibility(View.VISIBLE);
            if (notification.getAsJsonObject("post").get("is_notification_on").getAsBoolean())
                stopNotificationView.setImageResource(R.drawable.notification_on);
            else
                stopNotificationView.setImageResource(R.drawable.notification_off);

        } else stopNotificationView.setVisibility(INVISIBLE);
    }

    /**
     * Builds the like message: picks a string by post type and by whether mergeCount exceeds 1,
     * then appends the post label in single quotes. A type matching none of the five leaves
     * message empty, so the result is a space and the quoted label.
     */
    @SuppressLint("StringFormatMatches")
    private String getFollowPostMessage() {
        String message = "";
        JsonObject post = notification.getAsJsonObject("post");
        String postLabel = getPostLabel(post);
        String postType = post.get("type").getAsString();

        if (mergeCount <= 1) {
            if (PostType.recommend.equals(postType)) {
                message = context.getString(R.string.notification_message_like_recommendation);
            } else if (PostType.share.equals(postType)) {
                message = context.getString(R.string.notification_message_like_opinion);
            } else if (PostType.question.equals(postType)) {
                message = context.getString(R.string.notification_message_like_question);
            } else if (PostType.discuss.equals(postType)) {
                message = context.getString(R.string.notification_message_like_discussion);
            } else if (PostType.lookingToMeet.equals(postType)) {
                message = context.getString(R.string.notification_message_like_meet);
            }
        } else {
            // Lowers the field itself, so for mergeCount 4 the merged string gets 3, and a second
            // call on the same card would lower it to 2.
            mergeCount = mergeCount - 1;
            if (PostType.recommend.equals(postType)) {
                message = context.getString(R.string.notification_message_like_recommendation_merged, mergeCount);
            } else if (PostType.share.equals(postType)) {
                message = context.getString(R.string.notification_message_like_opinion_merged, mergeCount);
            } else if (PostType.question.equals(postType)) {
                message = context.getString(R.string.notification_message_like_question_merged, mergeCount);
            } else if (PostType.discuss.equals(postType)) {
                message = context.getString(R.string.notification_message_like_discussion_merged, mergeCount);
            } else if (PostType.lookingToMeet.equals(postType)) {
                message = context.getString(R.string.notification_message_like_meet_merged, mergeCount);
            }
        }
        return message + " '" + postLabel + "'";
    }

    /**
     * Same layout as the like builder, but each post type has two strings, chosen by whether the
     * post's creator is the current user; above 1, mergeCount is lowered by one before formatting,
     * so 2 gives 1.
     */
    @SuppressLint("StringFormatMatches")
    private String getPostCommentMessage() {
        String message = "";
        JsonObject post = notification.getAsJsonObject("post");
        String postLabel = getPostLabel(post);
        String postType = post.get("type").getAsString();
        // The creator id comes from post.created_by, not from the notification sender.
        String userId = post.getAsJsonObject("created_by").get("id").getAsString();

        if (mergeCount <= 1) {
            if (PostType.recommend.equals(postType)) {
                message = AppPrefs.isCurrentUserId(userId) ? context.getString(R.string.notification_message_commented_recommendation) : context.getString(R.string.notification_message_commented_liked_recommendation);
            } else if (PostType.share.equals(postType)) {
                message = AppPrefs.isCurrentUserId(userId) ? context.getString(R.string.notification_message_commented_opinion) : context.getString(R.string.notification_message_commented_liked_opinion);
            } else if (PostType.question.equals(postType)) {
                message = AppPrefs.isCurrentUserId(userId) ? context.getString(R.string.notification_message_commented_question) : context.getString(R.string.notification_message_commented_liked_question);
            } else if (PostType.discuss.equals(postType)) {
                message = AppPrefs.isCurrentUserId(userId) ? context.getString(R.string.notification_message_commented_discussion) : context.getString(R.string.notification_message_commented_liked_discussion);
            } else if (PostType.lookingToMeet.equals(postType)) {
                message = AppPrefs.isCurrentUserId(userId) ? context.getString(R.string.notification_message_commented_meet) : context.getString(R.string.notification_message_commented_liked_meet);
            }
        } else {
            mergeCount = mergeCount - 1;
            if (PostType.recommend.equals(postType)) {
                message = AppPrefs.isCurrentUserId(userId) ? context.getString(R.string.notification_message_commented_recommendation_merged, mergeCount) : context.getString(R.string.notification_message_commented_liked_recommendation_merged, mergeCount);
            } else if (PostType.share.equals(postType)) {
                message = AppPrefs.isCurrentUserId(userId) ? context.getString(R.string.notification_message_commented_opinion_merged, mergeCount) : context.getString(R.string.notification_message_commented_liked_opinion_merged, mergeCount);
            } else if (PostType.question.equals(postType)) {
                message = AppPrefs.isCurrentUserId(userId) ? context.getString(R.string.notification_message_commented_question_merged, mergeCount) : context.getString(R.string.notification_message_commented_liked_question_merged, mergeCount);
            } else if (PostType.discuss.equals(postType)) {
                message = AppPrefs.isCurrentUserId(userId) ? context.getString(R.string.notification_message_commented_discussion_merged, mergeCount) : context.getString(R.string.notification_message_commented_liked_discussion_merged, mergeCount);
            } else if (PostType.lookingToMeet.equals(postType)) {
                message = AppPrefs.isCurrentUserId(userId) ? context.getString(R.string.notification_message_commented_meet_merged) : context.getString(R.string.notification_message_commented_liked_meet_merged);
            }
        }
        return message + " '" + postLabel + "'";
    }

    /**
     * Uses the thanks strings when the post type is exactly QUESTION and the like strings
     * otherwise, then quotes the comment text. Unlike most builders, mergeCount is passed
     * unchanged: 3 formats as 3.
     */
    private String getLikePostCommentMessage() {
        String commentText = notification.getAsJsonObject("comment").get("text").getAsString();
        String postType = notification.getAsJsonObject("post").get("type").getAsString();
        String message = "";
        if (mergeCount <= 1) {
            message = postType.equals("QUESTION") ? context.getString(R.string.c_notification_common_layout_thanked_comment_post_message) : context.getString(R.string.c_notification_common_layout_liked_comment_post_message);
        } else {
            message = postType.equals("QUESTION") ? context.getString(R.string.c_notification_common_layout_thanked_comment_post_message_merged, mergeCount) : context.getString(R.string.c_notification_common_layout_liked_comment_post_message_merged, mergeCount);
        }

        return message + " '" + commentText + "'";
    }

    /**
     * The event title goes inside the string rather than being appended; with mergeCount 5 the
     * field drops to 4, and the merged string gets 4 and then the title.
     */
    private String getEventCommentMessage() {
        String eventTitle = notification.getAsJsonObject("event").get("title").getAsString();
        String message = "";
        if (mergeCount <= 1) {
            message = context.getString(R.string.notification_event_comment, eventTitle);
        } else {
            mergeCount = mergeCount - 1;
            message = context.getString(R.string.notification_event_comment_merged, mergeCount, eventTitle);
        }
        return message;
    }

    /**
     * RSVP variant of the same rule: 1 or less uses the single string, above 1 the lowered count
     * and the title fill the merged one.
     */
    private String getRsvpEventMessage() {
        String eventTitle = notification.getAsJsonObject("event").get("title").getAsString();
        String message = "";
        if (mergeCount <= 1) {
            message = context.getString(R.string.notification_event_rsvp, eventTitle);
        } else {
            mergeCount = mergeCount - 1;
            message = context.getString(R.string.notification_event_rsvp_event, mergeCount, eventTitle);

        }
        return message;
    }

    /**
     * Prefers a non-empty title, then non-empty text, else the empty string; title "" with text
     * "Hi" returns "Hi". Both keys must be present, since get returns null for a missing key and
     * getAsString would then throw.
     */
    private static String getPostLabel(final JsonObject post) {
        String title = post.get("title").getAsString();
        String text = post.get("text").getAsString();

        if (title.length() > 0) {
            return title;
        } else if (text.length() > 0) {
            return text;
        }

        return "";
    }

    /**
     * Quotes the meetup title after the message; above 1, mergeCount is lowered by one before it
     * fills the merged string, so 2 shows 1.
     */
    private String getMeetupRequestMessage() {

        String requestText = notification.getAsJsonObject("meetup").get("title").getAsString();
        String meetupTitle = notification.getAsJsonObject("meetup").get("title").getAsString();
        String message;
        if (mergeCount <= 1)
            message = context.getString(R.string.notification_request_meetup);
        else {
            mergeCount = mergeCount - 1;
            message = context.getString(R.string.notification_request_meetup_merged, mergeCount);
        }
        return message + " '" + meetupTitle + "'";
    }
}
