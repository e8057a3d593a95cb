/*
 * Turns Firebase Cloud Messaging token updates and data messages into system notifications or
 * in-app events. onMessageReceived first lets TrackingHelper consume the payload, then copies the
 * data map into a JSONObject and branches on its "type" value. For "PUSH", it picks a launch
 * Intent from "intent_activity", fills extras from the nested "intent_arg" JSON, then builds a
 * Notification.Builder and hands it to postNotification, sometimes only after a circular large
 * icon has loaded. For "APP", it only forwards unseen counts to event buses. The fields
 * notificationId, largeIconUrl and notificationType carry each message's choices from the branch
 * that picks the target to the code that builds the notification, and the static clear methods
 * reset the "active notification" preference flags that this code sets.
 */
package com.fenroza.app.service;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonObject;
import android.support.v4.app.NotificationCompat;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.MainActivity;
import com.fenroza.app.ChatRequestEvent;
import com.fenroza.app.NotificationCount;
import com.fenroza.app.NotificationImageCallback;
import com.fenroza.app.HomeTabView;
import android.support.v4.app.NotificationManagerCompat;
import com.fenroza.app.SocketClient;
import com.fenroza.app.SocketEvents;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.TrackingHelper;
import com.fenroza.app.UnseenCounter;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.Stories.UserStoryActivity;
import com.fenroza.app.features.account.UpdateUserStatusActivity;
import com.fenroza.app.features.account.UserAccountSettingActivity;
import com.fenroza.app.features.chat.ChatActivity;
import com.fenroza.app.features.chat.ChatRequestListActivty;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.invite.InviteActivity;
import com.fenroza.app.features.login.SplashActivity;
import com.fenroza.app.features.mcp.EditMCPActivity;
import com.fenroza.app.features.meetups.LiveMeetupActivity;
import com.fenroza.app.features.meetups.MeetupsListActivity;
import com.fenroza.app.features.onboarding.OnboardingMCPChooseFavoriteActivity;
import com.fenroza.app.features.posts.create.CreatePostRecoActivity;
import com.fenroza.app.features.search.SearchActivity;
import com.fenroza.app.features.tabscreen.DiscoverActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.app.features.userprofile.UserProfileActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.makefriends.status.video.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FCMService extends FirebaseMessagingService {

    /**
     * Used only by postNotification to pick ids for notifications that do not use the fixed ids 4
     * or 5.
     */
    Random random = new Random();
    /**
     * Set to 2, 4 or 5 by the branches below. It is an instance field, so it keeps the previous
     * message's value until overwritten, and it starts at 0 in a new service instance. The
     * UpdateMCP branch reads it before any assignment.
     */
    int notificationId=0;
    /**
     * Reset to null for every PUSH message. A non-empty value makes the notification wait for an
     * image load before it is posted.
     */
    String largeIconUrl = null;
    /**
     * Holds the "type" from intent_arg. It stays null when intent_arg is absent, cannot be parsed,
     * or has no "type" key.
     */
    private String notificationType;

    // 用来转换圆形图像
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        // Builds a same-sized ARGB_8888 bitmap and draws an anti-aliased circle centred at
        // (width/2, height/2) with radius width/2. It then draws the source over that circle with
        // SRC_IN. For a square 100x100 input this gives the inscribed circle. For 200x100 the
        // radius is 100, so the circle is clipped at top and bottom. Integer division means a
        // width of 101 gives centre 50 and radius 50.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // Starts from fully transparent pixels, so everything outside the circle keeps alpha 0 and
        // SRC_IN discards the source there.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(
                width / 2, height / 2,
                width / 2, paint);


        // SRC_IN keeps source colour only where the destination circle is opaque and scales it by
        // the circle's alpha, which keeps the anti-aliased edge soft.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Cancels the fixed id 4 that postNotification uses for chat notifications, and clears the
     * flag. The next chat message then goes back through buildNotification instead of the inline
     * builder.
     */
    public static void clearMessageNotification(Context context) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(4);
        AppPrefs.editor.putBoolean("KEY_HAS_ACTIVE_MESSAGE_PUSH_NOTIF",false);
        AppPrefs.editor.commit();
    }

    /**
     * Cancels notification id 2 and clears the flag that the general and meetup paths of
     * onMessageReceived set to true.
     */
    public static void clearPushNotification(Context context) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(2);
        AppPrefs.editor.putBoolean("KEY_HAS_ACTIVE_PUSH_NOTIF", false);
        AppPrefs.editor.commit();
    }

    @Override
    public final void onNewToken(String s) {
        super.onNewToken(s);
        // commit writes the token to preferences synchronously before onNewToken returns.
        AppPreferences.editor.putString("KEY_FCM_TOKEN", s).commit();
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // A true result means TrackingHelper handled the payload. Nothing else runs then, not even
        // the notification-payload check at the end.
        if (TrackingHelper.sendMapData(this, remoteMessage.getData())) {
            return;
        }
        JSONObject data;
        // An empty data map skips all parsing and goes straight to the notification-payload check.
        if (remoteMessage.getData().size() > 0) {
            data = new JSONObject();
            // Every value in the FCM data map is a String, so intent_arg is stored as text here
            // and parsed again by each branch that needs it.
            for (String key : remoteMessage.getData().keySet()) {
                try {
                    // The regex strips one leading and one trailing quote, then every backslash is
                    // removed. A value arriving as "{\"user_id\":\"7\"}" with its outer quotes
                    // therefore becomes {"user_id":"7"}. Backslashes that belong inside string
                    // values are removed too.
                    if (key.equals("intent_arg")) {
                    // remove and unescape duplicate quotes around json string
                        data.put(key, remoteMessage.getData().get(key).replaceAll("^\"|\"$", "").replace("\\", ""));
                    }
                    else {
                        data.put(key, remoteMessage.getData().get(key));
                    }
                } catch (JSONException e) {
                }
            }
            String type;
            try {
                // A payload without "type" is treated as a PUSH notification.
                type = data.getString("type");
            } catch (JSONException e) {
                type = "PUSH";
            }
            if (type.equals("PUSH")) {
                String eventName = "";
                String eventLabel = "";
                // For a stored gender of "female", this sets the static HomeTabView tab indexes to
                // 3 and 4 before any notification is built. These are process-wide statics, not
                // per-notification values.
                if (AppPrefs.getPreferences().getString("gender","").equals("female")) {
                    HomeTabView.FIRST_TAB_INDEX = 3;
                    HomeTabView.SECOND_TAB_INDEX = 4;
                }
                String notificationTitle;
                try {
                    // A missing title falls back to a fixed literal. A title of exactly "Rove" or
                    // "rove" is replaced with the app_name string resource.
                    notificationTitle = data.getString("title");
                    if (notificationTitle.equals("Rove") || notificationTitle.equals("rove")) {
                        notificationTitle = getResources().getString(R.string.app_name);
                    }
                } catch (JSONException e) {
                    notificationTitle = "Fenroza";
                }
                String messageBody;
                try {
                    messageBody = data.getString("body");
                } catch (JSONException e) {
                    messageBody = getString(R.string.new_notification);
                }
                // "MainActivity" matches none of the branches below, so a payload without
                // intent_activity reaches the final else and opens SplashActivity with the
                // "notification" extra.
                String intentActivity = "MainActivity";
                try {
                    intentActivity = data.getString("intent_activity");
                } catch (JSONException e) {

                }
                try {
                    // Reads event_action and event_label. buildNotification and the inline chat
                    // builder later copy them into the launch Intent. If intent_arg is missing or
                    // malformed, both stay empty strings and trackNotificationOpen is skipped.
                    JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                    if (intentArgs.has("event_action")) {
                        eventName = intentArgs.getString("event_action");
                    }
                    if (intentArgs.has("event_label")) {
                        eventLabel = intentArgs.getString("event_label");
                    }
                    String userId = getCurrentUserId();
                    String eventActionValue = eventLabel + "_" + userId;
                    FenrozaApp.trackNotificationOpen();
                }
                catch (Exception e) {
                }
                notificationType = null;
                // The second parse of intent_arg only reads the optional "type". Its value decides
                // the two credit checks that follow.
                try {
                    JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                    if (intentArgs.has("type")) {
                        notificationType = intentArgs.getString("type");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each matching message calls addAddaCash once. A duplicate delivery of the same
                // payload therefore credits twice.
                if ("ADDA_CASH_CREDIT_ON_ONBOARDED".equals(notificationType)) {
                    AppPrefs.addAddaCash();
                }

                if ("ADDA_CASH_CREDIT_ON_FRIEND_JOINS".equals(notificationType)) {
                    AppPrefs.addAddaCash();
                }
                // Each branch either sets intent, or posts its own notification and returns.
                // fromUserProfilePicture becomes the large icon only on the chat and meetup paths
                // below.
                Intent intent = null;
                String fromUserProfilePicture = null;
                // getString throws on a missing key. If from_user_profile_picture is absent,
                // argUserID and whichTab are never added and ProfileActivity opens without them.
                if (intentActivity.equals("UserProfile")) {
                    intent = new Intent(this, ProfileActivity.class);
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        fromUserProfilePicture = intentArgs.getString("from_user_profile_picture");
                        intent.putExtra("argUserID", intentArgs.getString("user_id"));
                        intent.putExtra("whichTab", UserProfileActivity.HOME_TAB);
                    } catch (Exception ignored) {

                    }
                } else if (intentActivity.equals("top_videos")) {
                    // The top_videos name is checked again in the large-icon runnable, which uses
                    // a bundled drawable instead of a URL.
                    intent = new Intent(this, UserStoryActivity.class);
                    intent.putExtra("top_videos",true);
                    intent.putExtra("is_notification",true);
                } else if (intentActivity.equals("friend_suggestion")) {
                    // Fetches one suggested user asynchronously and shows a custom notification
                    // with tag null and id 1000 from the success callback. The method returns
                    // right after the request is queued, so the general notification path never
                    // runs for this type. A failed or rejected response shows nothing.
                    FenrozaApiClient.getApi().getOneFriendSuggestion(new Callback<ApiResponse>() {
                        @Override
                        public void success(final ApiResponse apiResponse, Response Response) {
                            if (FenrozaApiClient.isPassResponse(apiResponse, Response)) {

                                JsonObject jsonObject = apiResponse.getAsJsonObject().getAsJsonObject("suggested_user");
                                User fromUser = new User(jsonObject);
                                Intent intent = new Intent(FCMService.this, ProfileActivity.class);
                                PendingIntent pendingIntent;
                                intent.putExtra("argUserID", fromUser.id);
                                intent.putExtra("launched_from_notification", true);

                                // The broadcast goes to NotifiActionReceiver, which cancels id
                                // 1000 and forwards these extras to FriendRequestService.
                                Intent acceptIntent = new Intent(FCMService.this, NotifiActionReceiver.class);
                                acceptIntent.putExtra("argUserID", fromUser.id);
                                acceptIntent.putExtra("launched_from_notification", true);

                                // Request codes 0 and 1 keep the content and action PendingIntents
                                // apart. FLAG_UPDATE_CURRENT replaces the extras of an existing
                                // PendingIntent with the same code, so a newer suggestion
                                // overwrites the user id an older one would send.
                                pendingIntent = PendingIntent.getActivity(FCMService.this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                PendingIntent addactionPendingIntent = PendingIntent.getBroadcast(FCMService.this.getApplicationContext(), 1, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                RemoteViews expandedView = new RemoteViews(FCMService.this.getApplicationContext().getPackageName(), R.layout.friend_suggestion_notification);
                                // Writes the first name into the layout view whose id is taken
                                // from com.facebook.R.id.message.
                                expandedView.setTextViewText(com.facebook.R.id.message, fromUser.firstName);
                                expandedView.setOnClickPendingIntent(R.id.add_action, addactionPendingIntent);


                                // Sound is a raw resource URI built from a fixed numeric resource
                                // id. The same URI is used for chat notifications and big-picture
                                // notifications.
                                Uri fcmUri = Uri.parse("android.resource://" + FCMService.this.getPackageName() + "/2131689506");

                                final CharSequence name = FCMService.this.getResources().getString(R.string.app_name)
                                        + " Notificaitons";
                                String description = "Friend Suggestion";
                                int importance = NotificationManager.IMPORTANCE_HIGH;
                                // Channel "1" is the only channel id this service creates on
                                // Android O and later. Creating an existing channel again does not
                                // change its importance.
                                final String CHANNEL_ID = "1";

                                NotificationCompat.Builder builder =
                                        new NotificationCompat.Builder(FCMService.this.getApplicationContext(), CHANNEL_ID)
                                                .setSmallIcon(R.drawable.fenroza_small_logo_3x)
                                                .setContentTitle("ADDA")
                                                .setContentText(description)
                                                .setAutoCancel(true)
                                                .setContentIntent(pendingIntent)
                                                .setContent(expandedView)
                                                .setSound(fcmUri)
                                                .setPriority(NotificationCompat.PRIORITY_MAX);


                                NotificationManagerCompat centerInstance = NotificationManagerCompat.from(FCMService.this.getApplicationContext());
                                // Notification channels exist only from API 26. The builder
                                // already carries CHANNEL_ID from its constructor, and
                                // setChannelId repeats it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    NotificationChannel information_conversation_info = new NotificationChannel(CHANNEL_ID, name, importance);
                                    builder.setChannelId(CHANNEL_ID);
                                    builder.setAutoCancel(true);
                                    FCMService.this.getSystemService(NotificationManager.class).createNotificationChannel(information_conversation_info);
                                }
                                // The notification is built and posted at once. The
                                // profile-picture load is handed to NotificationImageCallback
                                // together with the same RemoteViews and Notification objects.
                                Notification mBuilder = builder.build();

                                NotificationImageCallback notificationImageCallback =
                                        new NotificationImageCallback(FCMService.this,
                                                expandedView, mBuilder);
                                ImageUtils.loadBitmapCallback(FCMService.this, fromUser.profilePicture, notificationImageCallback);
                                centerInstance.notify(null, 1000, mBuilder);

                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                    return;
                } else if (intentActivity.equals("Notification")) {
                    notificationId = 2;
                    // Opens the home tab screen with keyWhichTab 3. This branch later falls into
                    // the general path, which sets notificationId to 2 again.
                    intent = new Intent(this, HomeTabScreenActivity.class);
                    intent.putExtra("keyWhichTab",3);
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        fromUserProfilePicture = intentArgs.getString("from_user_profile_picture");
                    } catch (Exception ignored) {

                    }
                } else if (intentActivity.equals("StoryNotification")) {
                    // Story notifications carry fixed extras only and read nothing from
                    // intent_arg.
                    intent = new Intent(this, UserStoryActivity.class);
                    intent.putExtra("is_group_story", true);
                    intent.putExtra("from_discover_tab",true);
                    intent.putExtra("image","");
                    intent.putExtra("meetup_id","");
                    intent.putExtra("fake_id", 4);
                    intent.putExtra("post_id","");
                } else if (intentActivity.equals("DiscoverTab")) {
                    intent = new Intent(this, DiscoverActivity.class);
                    // All three getBoolean reads run before any putExtra. If from_workplace is
                    // missing, none of the three flags is added, not even fromHometown.
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        boolean fromHometown = intentArgs.getBoolean("from_hometown");
                        boolean fromWorkplace = intentArgs.getBoolean("from_workplace");
                        boolean fromCollege = intentArgs.getBoolean("from_college");
                        intent.putExtra("fromHometown", fromHometown);
                        intent.putExtra("fromWorkplace", fromWorkplace);
                        intent.putExtra("fromCollege", fromCollege);
                    }
                    catch (Exception ignored) {
                    }
                // Force update opens the store page of the app
                } else if (intentActivity.equals("ForceUpdate")) {
                    // The launch intent is an ACTION_VIEW on the store page. buildNotification
                    // later adds its own extras and FLAG_ACTIVITY_CLEAR_TOP to it like any other
                    // target.
                    FenrozaApp.logEvent("FORCE_UPDATE_EVENT_NOTIFICATION");
                    FenrozaApp.onForceUpdate();
                    intent = new  Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.makefriends.status.video"));
                } else if (intentActivity.equals("HashTagMatch")) {
                    intent = new Intent(this, LiveMeetupActivity.class);
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        intent.putExtra("ARG_MEETUP_ID", intentArgs.getString("meetup_id"));
                    }
                    catch (Exception e){
                    }
                } else if (intentActivity.equals("PostDetail")) {
                    // Downloads the preview image synchronously and shows a big-picture
                    // notification with id 5, then returns. Videos are first composited into a
                    // watermark layout. Any exception, such as a missing key or a failed download,
                    // falls back to newIntent with whatever extras it already has, through the
                    // general path.
                    Intent newIntent = new Intent(this, UserStoryActivity.class);
                    String previewImage;
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        String str = intentArgs.getString("from_user_profile_picture");
                        String postId = intentArgs.getString("post_id");
                        newIntent.putExtra("post_id", postId);
                        newIntent.putExtra("from_notification", true);
                        newIntent.putExtra("from_discover_tab",true);
                        previewImage = intentArgs.getString("image_url");
                        boolean isVideo = intentArgs.getBoolean("is_video");
                        if (isVideo) {
                            Bitmap loadVideoPreviewBitmap = loadVideoPreviewBitmap(previewImage);
                            showBigPictureNotification(loadVideoPreviewBitmap,newIntent,messageBody);
                            return;
                        }

                        InputStream stream = new URL(previewImage).openConnection().getInputStream();
                        Bitmap loadedBitmap = BitmapFactory.decodeStream(stream);
                        stream.close();
                        showBigPictureNotification(loadedBitmap,newIntent,messageBody);
                        return;
                    }
                    catch (Exception e){
                        intent = newIntent;
                    }

                }
                else if (intentActivity.equals("MeetupDetail")) {
                    // The meetup path posts with fixed id 5, so a new meetup notification replaces
                    // the previous one.
                    notificationId=5;
                    String meetupId = "";
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        fromUserProfilePicture = intentArgs.getString("from_user_profile_picture");
                        meetupId = intentArgs.getString("meetup_id");
                    }
                    catch (Exception e){
                    }
                    // Without a meetup id (missing key or a failed parse), tapping opens the
                    // splash screen instead of a meetup.
                    if (meetupId.length() > 0) {
                        intent = new Intent(this, LiveMeetupActivity.class);
                        intent.putExtra("ARG_MEETUP_ID", meetupId);
                    }
                    else {
                        intent = new Intent(this, SplashActivity.class).putExtra("notification", true);
                    }
                }
                else if (intentActivity.equals("MeetupList")) {
                    intent = new Intent(this, MeetupsListActivity.class);
                } else if (intentActivity.equals("Messages")) {
                    intent = new Intent(this, ChatActivity.class);
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        fromUserProfilePicture = intentArgs.getString("from_user_profile_picture");
                        String userId = intentArgs.getString("user_id");
                        String messageId = "";
                        if (intentArgs.has("message_id")) {
                            messageId = intentArgs.getString("message_id");
                            // When message_id is present, a delivery receipt is emitted over the
                            // shared socket client. It is sent from a "connect" listener, and also
                            // right away if the socket is already connected. Each such message
                            // registers one more connect listener on that client.
                            final SocketClient socket = ((FenrozaApp) this.getApplication()).getSocketClient();
                            final JSONObject sendData = new JSONObject();
                            sendData.put("message_id", messageId);
                            sendData.put("user_id", AppPrefs.getUserId());
                            sendData.put("blocked", false);
                            socket.on("connect", new SocketEvents.EventCallback() {
                                @Override
                                public void call(Object... args) {
                                    socket.emit("mark_message_delivered", sendData);
                                }
                            });
                            socket.connect();
                            if (socket.connected()) {
                                socket.emit("mark_message_delivered", sendData);
                            }
                        }
                        // The delivery receipt above is already sent when this point is reached,
                        // so it goes out even when the notification is suppressed below.
                        intent.putExtra("ARG_MESSAGE_ID",messageId);
                        intent.putExtra("argUserID", userId);
                        // no notification while the chat with this user is open
                        if (userId.equals((String) AppPrefs.getUserInfoMap().get("ACTIVE_CHAT_USER"))) {
                            return;
                        }

                        // The unseen-counter event is posted only when the chat is not open. A
                        // missing user_id or picture throws earlier and skips it, and also skips
                        // the ARG_MESSAGE_ID and argUserID extras.
                        FenrozaApp.bus.post(new UnseenCounter(true));
                    } catch (Exception ignored) {

                    }
                } else if (intentActivity.equals("MessageRequests")) {
                    // The chat-request event goes to the default EventBus, which is a different
                    // bus from the application's bus used for UnseenCounter just below.
                    EventBus.getDefault().post(new ChatRequestEvent());
                    intent = new Intent(this, ChatRequestListActivty.class);
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        fromUserProfilePicture = intentArgs.getString("from_user_profile_picture");
                    } catch (Exception ignored) {

                    }

                    try {
                        FenrozaApp.bus.post(new UnseenCounter(true));
                    } catch (Exception e) {
                        CrashlyticsCore.getInstance().logException(e);
                    }

                } else if (intentActivity.equals("RequestToPost")) {
                    // ARG_ENTRY_POINT is set before the try, so it is present even if intent_arg
                    // cannot be read.
                    intent = new Intent(this, CreatePostRecoActivity.class);
                    intent.putExtra("ARG_ENTRY_POINT","RequestToPostPushNotif");
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        fromUserProfilePicture = intentArgs.getString("from_user_profile_picture");
                    } catch (Exception ignored) {

                    }
                } else if (intentActivity.equals("CreatePostReco")) {
                    intent = new Intent(this, CreatePostRecoActivity.class);
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        fromUserProfilePicture = intentArgs.getString("from_user_profile_picture");

                        // people_to_meet is converted from org.json to a Gson JsonObject by a
                        // string round trip, because SuggestionToMeet is built from the Gson type.
                        if (intentArgs.has("people_to_meet")) {
                            String strPeopleToMeet = intentArgs.getJSONObject("people_to_meet").toString();
                            JsonObject peopleToMeet = new Gson().fromJson(strPeopleToMeet, JsonObject.class);
                            intent.putExtra("ARG_SUGGEST_TO_MEET", new SuggestionToMeet(peopleToMeet));
                        }

                        if (intentArgs.has("post_desc")) {
                            intent.putExtra("argPostText",intentArgs.getString("post_desc"));
                        }

                        if (intentArgs.has("post_title")) {
                            intent.putExtra("argPostTitle",intentArgs.getString("post_title"));
                        }

                        // Here the entry point is set inside the try. A missing
                        // from_user_profile_picture throws first and leaves the intent with no
                        // extras at all.
                        intent.putExtra("ARG_ENTRY_POINT","CreatePostRecoPushNotif");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (intentActivity.equals("UpdateMCP")) {
                    // These literals are the values used when intent_arg fails to parse. The reads
                    // are sequential, so if post_id is missing, image, title and msg come from the
                    // payload while postId stays "" and additional_msg and cta keep their
                    // defaults.
                    String image_url = "", title = "Well done, you!", msg = "Few likes on your post already :)", additional_msg = "Add a nice description and reach a wider audience.", cta = "ADD DESCRIPTION";
                    String postId = "";
                    // requestID is whatever notificationId the previous message left (0 in a fresh
                    // instance). It serves as both the PendingIntent request code and the id given
                    // to postNotification.
                    int requestID = notificationId;
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        image_url = intentArgs.getString("image");
                        title = intentArgs.getString("title");
                        msg = intentArgs.getString("msg");
                        postId = intentArgs.getString("post_id");
                        additional_msg = intentArgs.getString("additional_msg");
                        cta = intentArgs.getString("cta");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent editMcpIntent = new Intent(this, EditMCPActivity.class);
                    editMcpIntent.putExtra("argPostId", postId);
                    editMcpIntent.putExtra("launched_from_notification", true);
                    editMcpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent contentIntent = PendingIntent.getActivity(this, requestID,editMcpIntent,PendingIntent.FLAG_UPDATE_CURRENT);

                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notif_complete_mcp);

                    // downloadBitmap runs synchronously and returns null on any IOException. An
                    // empty image_url throws MalformedURLException, so no image is set and the
                    // layout's own image view content stays.
                    Bitmap icon = downloadBitmap(image_url);
                    if (icon!=null) {
                        contentView.setImageViewBitmap(R.id.notif_complete_mcp_image, icon);
                    }
                    contentView.setTextViewText(R.id.notif_complete_mcp_title, title);
                    contentView.setTextViewText(R.id.notif_complete_mcp_message, msg);
                    contentView.setTextViewText(R.id.notif_complete_mcp_additional_msg, additional_msg);
                    contentView.setTextViewText(R.id.notif_complete_mcp_action, cta);

                    Date date = new Date();
                    // The timestamp uses the device's 12- or 24-hour time format for the current
                    // time.
                    contentView.setTextViewText(R.id.notif_complete_mcp_timestamp, DateFormat.getTimeFormat(getApplicationContext()).format(date));

                    Notification.Builder notificationBuilder = new Notification.Builder(this)
                            .setSmallIcon(R.drawable.fenroza_small_logo_3x)
                            .setContent(contentView)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                                new NotificationChannel("1", getResources().getString(R.string.app_name) + " Notificaitons", NotificationManager.IMPORTANCE_HIGH));
                        notificationBuilder.setChannelId("1");
                    }

                    Notification notification = notificationBuilder.build();
                    // Setting bigContentView on the built Notification makes the expanded form use
                    // the same custom layout as the collapsed one.
                    notification.bigContentView = contentView;
                    notification.priority = Notification.PRIORITY_MAX;

                    // requestID is neither 4 nor 5 here unless a previous message left one of
                    // those values, so postNotification usually picks a random id.
                    postNotification(requestID, notification);
                    return;
                } else if (intentActivity.equals("MCPActivity")) {
                    // ARG_SHOW_INTRO is added only if the picture key exists, because getString
                    // throws before the putExtra.
                    intent = new Intent(this, OnboardingMCPChooseFavoriteActivity.class);
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        fromUserProfilePicture = intentArgs.getString("from_user_profile_picture");
                        intent.putExtra("ARG_SHOW_INTRO", false);
                    } catch (Exception ignored) {

                    }
                } else if (intentActivity.equals("Question")) {
                    // Opens home tab 2 with feed tab 1. The people_to_meet and distance extras are
                    // added only when the picture, people_to_meet and distance keys all exist.
                    intent = new Intent(this, HomeTabScreenActivity.class);
                    intent.putExtra("keyWhichTab", 2);
                    intent.putExtra("keyFeedTab",1);
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        fromUserProfilePicture = intentArgs.getString("from_user_profile_picture");
                        String peopleToMeet = intentArgs.getString("people_to_meet");
                        String distance = intentArgs.getString("distance");
                        intent.putExtra("ARG_PEOPLE_TO_MEET_ID", peopleToMeet);
                        intent.putExtra("DISTANCE", distance);
                    } catch (Exception ignored) {

                    }
                } else if (intentActivity.equals("UpdateUserBio")) {
                    intent = new Intent(this, UpdateUserStatusActivity.class);
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        fromUserProfilePicture = intentArgs.getString("from_user_profile_picture");
                    } catch (Exception ignored) {

                    }
                } else if (intentActivity.equals("SettingsTab")) {
                    intent = new Intent(this, UserAccountSettingActivity.class);
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        fromUserProfilePicture = intentArgs.getString("from_user_profile_picture");
                    } catch (Exception ignored) {

                    }
                } else if (intentActivity.equals("PostDetail")) {
                    intent = new Intent(this, InviteActivity.class);
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        fromUserProfilePicture = intentArgs.getString("from_user_profile_picture");
                    } catch (Exception ignored) {

                    }
                } else if (intentActivity.equals("FriendsTab")) {
                    // Tapping opens the splash screen with the "notification" extra, the same as
                    // the fallback below.
                    intent = new Intent(this, SplashActivity.class).putExtra("notification", true);
                } else if (intentActivity.equals("NotificationTab")) {
                    intent = new Intent(this, HomeTabScreenActivity.class);
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        fromUserProfilePicture = intentArgs.getString("from_user_profile_picture");
                    } catch (Exception ignored) {

                    }
                } else if (intentActivity.equals("Search")) {
                    intent = new Intent(this, SearchActivity.class);
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        fromUserProfilePicture = intentArgs.getString("from_user_profile_picture");
                        String query = intentArgs.getString("hashtag");
                        intent.putExtra("argQuery",query);
                    } catch (Exception ignored) {

                    }
                }
                else {
                    // Any unmatched intent_activity, including the default "MainActivity", ends up
                    // here.
                    intent = new Intent(this, SplashActivity.class).putExtra("notification", true);
                }
                // Cleared per message so a URL from an earlier message never becomes this
                // message's icon.
                largeIconUrl = null;
                Notification.Builder delayedNotificationBuilder =  null;
                // Both chat kinds share fixed id 4, so each new chat notification replaces the
                // previous one instead of stacking.
                if (intentActivity.equals("MessageRequests") || intentActivity.equals("Messages")) {
                    notificationId = 4;
                    // Set to true the first time a chat notification is built through
                    // buildNotification, and cleared by clearMessageNotification.
                    Boolean hasActiveMessageNotification = AppPrefs.getPreferences().getBoolean("KEY_HAS_ACTIVE_MESSAGE_PUSH_NOTIF", false);
                    String fromUserName = "";
                    int unreadConversationCount = 0;
                    int unreadMessageCount;
                    try {
                        JSONObject intentArgs = new JSONObject(data.getString("intent_arg"));
                        fromUserProfilePicture = intentArgs.getString("from_user_profile_picture");
                        // The returned user_id is discarded, but a missing key still throws. That
                        // leaves fromUserName empty and both counts at 0.
                        intentArgs.getString("user_id");
                        fromUserName = intentArgs.getString("user_name");
                        unreadConversationCount = intentArgs.getInt("unread_conv_count");
                        unreadMessageCount = intentArgs.getInt("unread_message_count");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse failure unreadMessageCount becomes 0, while
                        // unreadConversationCount keeps any value read before the failure.
                        unreadMessageCount = 0;
                    }
                    largeIconUrl = fromUserProfilePicture;
                    if (intentActivity.equals("Messages")) {
                        // For example, 1 conversation and 3 messages from "Sam" use
                        // fifty_num_sent_messages with ("Sam", 3), while 1 and 60 use
                        // num_sent_messages. With 2 conversations and 10 messages, messages_from
                        // gets (10, 2); with 2 and 50, fifty_messages gets 2. A single unread
                        // message keeps the payload body.
                        if (unreadConversationCount == 1 && unreadMessageCount > 1 && fromUserName.length() > 0) {
                            if (unreadMessageCount < 50) {
                                messageBody = String.format(getString(R.string.fifty_num_sent_messages), fromUserName, unreadMessageCount);
                            } else {
                                messageBody = String.format(getString(R.string.num_sent_messages), fromUserName, unreadMessageCount);
                            }
                        } else if (unreadConversationCount > 1) {
                            if (unreadMessageCount < 50) {
                                messageBody = String.format(getString(R.string.messages_from), unreadMessageCount, unreadConversationCount);
                            } else {
                                messageBody = String.format(getString(R.string.fifty_messages), unreadConversationCount);
                            }

                            // With several conversations, the chat or request intent is replaced
                            // by home tab 1, and its user and message extras are dropped.
                            intent = new Intent(this, HomeTabScreenActivity.class);
                            intent.putExtra("keyWhichTab", 1);
                        }
                    }
                    // The first chat notification goes through buildNotification. While the flag
                    // stays set, later ones are built inline with the same extras, CLEAR_TOP flag,
                    // request code, sound and priority rules, and the flag is not written again.
                    if (!hasActiveMessageNotification) {
                        delayedNotificationBuilder = buildNotification(notificationId, notificationTitle, messageBody, intent, eventName, eventLabel);
                        AppPrefs.editor.putBoolean("KEY_HAS_ACTIVE_MESSAGE_PUSH_NOTIF", true);
                        AppPrefs.editor.commit();
                    }
                    else {
                        int requestID = notificationId;
                        intent.putExtra("launched_from_notification", true);
                        intent.putExtra("KEY_NOTIF_EVENT_NAME",eventName);
                        intent.putExtra("KEY_NOTIF_EVENT_LABEL", eventLabel);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Request code 4 with FLAG_UPDATE_CURRENT means every chat notification
                        // shares one PendingIntent per target component, so its extras always hold
                        // the newest message's values.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        delayedNotificationBuilder = new Notification.Builder(this);
                        delayedNotificationBuilder.setSmallIcon(R.drawable.fenroza_small_logo_3x)
                                .setContentTitle(notificationTitle)
                                .setAutoCancel(true)
                                .setContentText(TextFormatter.fromHtml(messageBody))
                                .setStyle(new Notification.BigTextStyle().bigText(messageBody))
                                .setContentIntent(pendingIntent);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                            delayedNotificationBuilder.setGroupSummary(true);
                        }
                        // notificationId was set to 4 at the top of this branch, so requestID is 4
                        // here. Priority drops to default when MainActivity reports it is resumed,
                        // and is high otherwise.
                        if (4 == requestID) {
                            delayedNotificationBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131689506"));
                            if (MainActivity.isResumed) {
                                delayedNotificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
                            }
                            else {
                                delayedNotificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                            }
                        }
                        else {
                            delayedNotificationBuilder.setSound(null);
                            delayedNotificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
                        }
                    }
                }
                else if (intentActivity.equals("MeetupDetail")) {
                    // Meetup notifications use the picture from intent_arg as the large icon. A
                    // missing picture leaves largeIconUrl null and posts without waiting.
                    notificationId = 5;
                    largeIconUrl = fromUserProfilePicture;
                    delayedNotificationBuilder = buildNotification(notificationId, notificationTitle, messageBody, intent, eventName, eventLabel);
                    AppPrefs.editor.putBoolean("KEY_HAS_ACTIVE_PUSH_NOTIF", true);
                    AppPrefs.editor.commit();
                }
                else {
                    notificationId = 2;
                    // The general path always shows a fixed icon path under a base URL read from
                    // the "fenroza.cdn.url" system property, with the given default when the
                    // property is unset.
                    largeIconUrl = System.getProperty("fenroza.cdn.url", "http://cdn.example") + "/profile_pictures/notification_icon.png";
                    delayedNotificationBuilder = buildNotification(notificationId, notificationTitle, messageBody, intent, eventName, eventLabel);
                    AppPrefs.editor.putBoolean("KEY_HAS_ACTIVE_PUSH_NOTIF", true);
                    AppPrefs.editor.commit();
                }

                // The channel is created on every message on API 26 and later. This must happen
                // before posting, or notifications on that channel are not shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = getResources().getString(R.string.app_name)
                            + " Notificaitons";
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    final String CHANNEL_ID = "1";
                    NotificationChannel information_conversation_info =
                            new NotificationChannel(CHANNEL_ID, name, importance);
                    delayedNotificationBuilder.setChannelId(CHANNEL_ID);
                    delayedNotificationBuilder.setAutoCancel(true);
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(information_conversation_info);
                }

                // when there is a large icon, the notification is shown once it is available
                if (largeIconUrl != null && largeIconUrl.length() > 0) {
                    // The builder and the values below are copied into finals for the runnable.
                    // The runnable runs later on the main looper, after the fields may have been
                    // overwritten by the next message.
                    final Notification.Builder builder = delayedNotificationBuilder;

                    final String activityName = intentActivity;
                    final int postedId = notificationId;
                    final String iconUrl = largeIconUrl;

                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            // top_videos uses the bundled drawable as the large icon as-is,
                            // without circle cropping, and posts at once.
                            if (activityName.equals("top_videos")) {
                                    Bitmap icon_top_videos = BitmapFactory.decodeResource(getResources(),R.drawable.top_ten_icon);
                                    builder.setLargeIcon(icon_top_videos);
                                    postNotification(postedId, builder.build());
                            }
                            else {
                                // The image load goes through ImageUtils with a Glide
                                // SimpleTarget. On success the bitmap is circle-cropped and
                                // posted. On failure the notification is posted without a large
                                // icon. A success with a null result posts nothing.
                                ImageUtils.loadBitmapCallback(getBaseContext(),
                                        iconUrl, new SimpleTarget() {
                                            @Override
                                            public void onResourceReady(Object result, Transition e) {
                                                Bitmap largeIcon = (Bitmap) result;
                                                if (largeIcon != null) {
                                                    builder.setLargeIcon(toCircleBitmap(largeIcon)).setAutoCancel(true);
                                                    postNotification(postedId, builder.build());
                                                }
                                            }

                                            @Override
                                            public void onLoadFailed(Drawable errorDrawable) {
                                                postNotification(postedId, builder.build());
                                            }
                                        });
                            }
                        }
                    });
                }
                else {
                    // Reached when no icon URL exists, for example a chat payload without
                    // from_user_profile_picture. The notification is posted immediately.
                    postNotification(notificationId, delayedNotificationBuilder.build());
                }
            } else if (type.equals("APP")) {
                // APP messages show no notification and only update counters through event buses.
                try {
                    if (data.has("unseen_message")) {
                        // A positive unseen_message count also calls markMessagesReceived. Any
                        // count, including 0, is posted as an UnseenCounter.
                        int unseenCount = data.getInt("unseen_message");
                        if (unseenCount > 0) {
                            FenrozaApiClient.markMessagesReceived();
                        }
                        try {
                            FenrozaApp.bus.post(new UnseenCounter(unseenCount));
                        } catch (Exception e) {
                            CrashlyticsCore.getInstance().logException(e);
                        }
                    }

                    if (data.has("unseen_notifs")) {
                        int unseen = data.getInt("unseen_notifs");
                        try {
                          // When unseen_notifs is present, a NotificationCount of 1 is posted
                          // whatever value was read into unseen.
                          EventBus.getDefault().post(new NotificationCount(1));
                        } catch (Exception e) {
                            CrashlyticsCore.getInstance().logException(e);
                        }
                    }

                } catch (JSONException e) {

                }
            }
        }

        if (remoteMessage.getNotification() != null) {
            new StringBuilder("Message Notification Body: ").append(remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Any exception from AppPrefs.getUserId is swallowed and "0" is returned instead. A null from
     * getUserId is returned unchanged.
     */
    private static String getCurrentUserId() {
        String userId = "0";
        try {
            userId = AppPrefs.getUserId();
        }catch (Exception e) {
        }
        return userId;
    }

    /**
     * Ids 4 (chats) and 5 (meetups) are fixed. Every other id maps to random.nextInt()%3, which is
     * in -2..2 because Java's remainder keeps the dividend's sign; a nextInt of -7 gives -1. A
     * general notification therefore replaces an earlier one only when the same value comes up.
     */
    private void postNotification(int id, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (id ==4) {
            notificationManager.notify(4, notification);
        }
        else if (id ==5){
            notificationManager.notify(5, notification);
        }
        else notificationManager.notify(random.nextInt()%3, notification);
    }

    /**
     * Adds the notification event extras and FLAG_ACTIVITY_CLEAR_TOP to the caller's Intent in
     * place, then wraps it with request code notificationId. Intent equality ignores extras, so
     * notifications with the same id and target component share one PendingIntent that
     * FLAG_UPDATE_CURRENT refreshes with the newest extras.
     */
    private Notification.Builder buildNotification(int notificationId, String messageTitle, String messageBody, Intent intent, String eventName, String eventLabel) {
        intent.putExtra("launched_from_notification", true);
        intent.putExtra("KEY_NOTIF_EVENT_NAME", eventName);
        intent.putExtra("KEY_NOTIF_EVENT_LABEL", eventLabel);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder mBuilder = new Notification.Builder(this);
        mBuilder.setSmallIcon(R.drawable.fenroza_small_logo_3x)
                .setContentTitle(messageTitle)
                .setContentText(TextFormatter.fromHtml(messageBody))
                .setAutoCancel(true)
                .setStyle(new Notification.BigTextStyle().bigText(messageBody))
                .setContentIntent(pendingIntent);
        // Every built notification is marked as a group summary on API 20 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            mBuilder.setGroupSummary(true);
        }
        // Id 2 (the general path) gets a different raw sound and default priority. Ids 4 and 5 get
        // the chat sound, with priority depending on whether MainActivity reports it is resumed.
        if (notificationId == 2) {
            mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131689475"));
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        else {
            mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131689506"));
            if (MainActivity.isResumed) {
                mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            }
            else {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
        }

        return mBuilder;
    }

    /**
     * Blocks the calling thread for the whole download. It returns null on any IOException,
     * including a malformed or empty URL, and decodeStream also returns null for data it cannot
     * decode. The stream is closed and the connection dropped only on the success path.
     */
    private static Bitmap downloadBitmap(String url) {
        final HttpURLConnection urlConnection;
        try {
            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection)urlObj.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream in = urlConnection.getInputStream();

            Bitmap myBitmap = BitmapFactory.decodeStream(in);
            in.close();
            urlConnection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Handles the friend suggestion's action button. It removes the notification posted with tag
     * null and id 1000, then reuses the received Intent with its argUserID extra to start
     * FriendRequestService.
     */
    public static class NotifiActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManagerCompat centerInstance = NotificationManagerCompat.from(context);
            centerInstance.cancel(null, 1000);
            // setClass only changes the target component, so the argUserID and
            // launched_from_notification extras put by the sender are kept.
            intent.setClass(context, FriendRequestService.class);
            FriendRequestService.start(context,intent);
        }


    }

    private void showBigPictureNotification(Bitmap bitmap, Intent newIntent, String messageBody) {
        // Request code 5 and notification id 5 match the meetup path, so a post picture
        // notification and a meetup notification replace each other.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 5 /* Request code */, newIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Each setStyle call replaces the previous style, so only the final BigPictureStyle with
        // bigPicture takes effect, and the big-text and big-large-icon styles are discarded.
        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.fenroza_small_logo_3x)
                .setContentTitle("ADDA")
                .setContentText(messageBody)
                .setAutoCancel(true).setStyle(new Notification.BigTextStyle().bigText(messageBody))
                .setStyle(new Notification.BigPictureStyle().bigLargeIcon(bitmap))
                .setStyle(new Notification.BigPictureStyle().bigPicture(bitmap))
                .setContentIntent(pendingIntent);

        String pkg = getPackageName();
        // Uses the same raw sound resource as chat and friend-suggestion notifications.
        Uri soundUri = Uri.parse("android.resource://" + pkg + "/2131689506");
        notificationBuilder.setSound(soundUri);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        assert notificationManager != null;

        // Creates channel "1" here as well, because this method posts on its own without going
        // through the shared code in onMessageReceived.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getResources().getString(R.string.app_name)
                    + " Notificaitons";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            final String CHANNEL_ID = "1";
            NotificationChannel information_conversation_info =
                    new NotificationChannel(CHANNEL_ID, name, importance);
            notificationBuilder.setChannelId(CHANNEL_ID);
            notificationBuilder.setAutoCancel(true);
            notificationManager.createNotificationChannel(information_conversation_info);
        }

        Notification notification = notificationBuilder.build();
        // Priority is written to the built Notification object instead of the builder, which gives
        // the same effect before notify is called.
        notification.priority = Notification.PRIORITY_MAX;
        notificationManager.notify(5, notification);
    }
    /**
     * Inflates the watermark layout without a parent, puts the downloaded frame into
     * preview_image, and renders the whole layout to a bitmap through viewToBitmap. An IOException
     * during the download returns null.
     */
    private Bitmap loadVideoPreviewBitmap(String url) {
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup viewLayout = (ViewGroup) inflater.inflate(R.layout.notification_video_watermark, null);
        if (viewLayout == null) {
            Log.e("GCM", "viewLayout is null !!");
        }
        ImageView view= viewLayout.findViewById(R.id.preview_image);

        try {
            InputStream stream = new URL(url).openConnection().getInputStream();
            Bitmap loadedBitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            view.setImageBitmap(loadedBitmap);
            return viewToBitmap(viewLayout);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Measures with UNSPECIFIED so the view takes its own wanted size, lays it out at that size,
     * and draws it into a new ARGB_8888 bitmap. A measured width or height of 0 makes createBitmap
     * throw, which is caught and returns null.
     */
    private static Bitmap viewToBitmap(View v) {
        if (v == null) {
            Log.e("GCM", "view is null !!");
            return null;
        }

        Bitmap returnedBitmap;
        try {
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            returnedBitmap = Bitmap.createBitmap(v.getMeasuredWidth(),
                    v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            v.layout(0,0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(canvas);
        }
        catch (Exception e) {
            Log.e("GCM", "loadBitmapFromView error !! ", e);
            return null;
        }

        return returnedBitmap;
    }
}
