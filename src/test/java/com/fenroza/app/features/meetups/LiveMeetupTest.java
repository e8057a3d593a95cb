/*
 * Exercises the live group chat screen against the server's chat state and its socket server.
 * Before each test a user is signed in, a second user is made host, and a group keyed "g" plus the
 * signed-in user's id is stored with both going, its room seeded with a plain welcome and a photo
 * post from the host, so a newly opened screen loads two messages. Tests open the screen with only
 * the group id, pump the looper with waitFor until the adapter, the server store or a socket room
 * reaches a state, and act through clicks, a second socket client speaking as the host, or results
 * passed between activities by hand.
 */
package com.fenroza.app.features.meetups;

import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fenroza.app.AdsManager;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.LanguageModel;
import com.fenroza.app.MeetupMessage;
import com.fenroza.app.MeetupChatAdapter;
import com.fenroza.app.features.AddCaptionActivity;
import com.fenroza.app.features.Stories.UserStoryActivity;
import com.fenroza.app.features.inapppurchase.ChatRequestScreen;
import com.fenroza.app.features.inapppurchase.addagold.GetAddaGoldActivity;
import com.fenroza.app.features.login.LoginTestSupport;
import com.fenroza.app.features.rose.SendRosesActivity;
import com.fenroza.stubserver.Store;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;

/** A live group chat: history, live messages, reply, reactions, roses, invite share, GIFs; a paid group stays closed. */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetupTest {
    /**
     * The same server that holds the signed-in user's session.
     */
    StubServer server;
    String me;
    String host;
    JsonObject meetup;
    /**
     * The server's own message list for the group's room; tests wait on its size as the server
     * appends to it.
     */
    List<JsonObject> room;

    @Before
    public void setUp() {
        me = signIn("Mira", "female", true).get("id").getAsString();
        server = LoginTestSupport.server();
        JsonObject user = server.store.createUser("en");
        user.addProperty("first_name", "Asha");
        host = user.get("id").getAsString();
        // The going and requested lists are added separately below, so the group has empty pending
        // requests.
        meetup = Store.object("{title: 'Hikers', text: 'weekend walks', image: '', is_expired: false, lat: '18.5', long: '73.8', topic: {id: '7', title: '', topic: 'Walks', image: '', color_code: '', unique_id: 'walks'}}");
        meetup.addProperty("id", "g" + me);
        meetup.addProperty("creator_id", host);
        JsonArray going = new JsonArray();
        going.add(host);
        going.add(me);
        meetup.add("going", going);
        meetup.add("requested", new JsonArray());
        server.chat.meetups.put("g" + me, meetup);
        room = server.chat.room("meetup_g" + me);
        // The fixed id w1 is what the reply in the first test must point to.
        JsonObject welcome = Store.object("{_id: 'w1', text: 'Welcome all', from_user_first_name: 'Asha', from_user_profile_pic: '',"
                + " uuid: 'u-w1', createdAt: '2026-12-16T09:00:00.000Z'}");
        welcome.addProperty("room_id", "meetup_g" + me);
        welcome.addProperty("from_user_id", host);
        room.add(welcome);
        // The host's photo post, which the adapter holds at position 1, after the welcome.
        server.chat.groupMessage("g" + me, host, "Sunrise", "https://img.example/sunrise.jpg", "u-p1");
    }

    private LiveMeetupActivity open() {
        return open("g" + me);
    }

    /**
     * Only the group id goes in the intent; the screen loads everything else from the server.
     */
    private LiveMeetupActivity open(String meetupId) {
        // As a group card, a notification or a hashtag row opens it: with the group's id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveMeetupActivity.class).putExtra("ARG_MEETUP_ID", meetupId);
        return Robolectric.buildActivity(LiveMeetupActivity.class, intent).setup().get();
    }

    @Test
    public void messagesArriveAndAreAnsweredWithReplyReactionRoseAndInvite() throws Exception {
        LiveMeetupActivity group = open();
        MeetupChatAdapter adapter = group.getMessagesAdapter();
        // Two messages: the welcome and the host's photo post.
        waitFor(() -> adapter.messages.size() == 2 && group.meetupData != null);
        assertEquals("Hikers", ((TextView) group.findViewById(R.id.chat_user_name)).getText().toString());
        assertEquals("Welcome all", adapter.messages.get(0).getText());
        ListView list = group.findViewById(R.id.messageListView);

        // Another member writes once the group's socket has joined its room; the message arrives over the socket.
        String roomId = "meetup_g" + me;
        // The host's message is broadcast to the room, so the app's socket must be in it first or
        // the message would be missed.
        waitFor(() -> !server.sockets.server.getRoomOperations(roomId).getClients().isEmpty());
        // The count before the host joins, so the join can be seen as one more client.
        int members = server.sockets.server.getRoomOperations(roomId).getClients().size();
        IO.Options options = new IO.Options();
        // forceNew gives this client its own connection instead of sharing the app's one in the
        // same process.
        options.forceNew = true;
        options.query = "user_id=" + host + "&token=" + server.store.users.get(host).get("socketio_token").getAsString();
        Socket socket = IO.socket(server.sockets.url(), options).connect();
        try {
            socket.emit("join_meetup", new JSONObject().put("room_id", roomId).put("user_id", host));
            // Emitting before the join is seen could send the message to a room the host is not
            // yet in.
            waitFor(() -> server.sockets.server.getRoomOperations(roomId).getClients().size() == members + 1);
            socket.emit("meetup_message", new JSONObject().put("room_id", roomId).put("from_user_id", host)
                    .put("text", "Tea at 6?").put("uuid", "u-t1"));
            waitFor(() -> adapter.messages.size() == 3);
        } finally {
            socket.disconnect();
        }
        assertEquals("Tea at 6?", adapter.messages.get(2).getText());

        // Reply to the welcome: the reply bar shows it, and the sent message carries it.
        adapter.getView(0, null, list).findViewById(R.id.reply).performClick();
        assertEquals(View.VISIBLE, group.findViewById(R.id.ll_reply_to_view).getVisibility());
        ((EditText) group.findViewById(R.id.chat_edit_text)).setText("Thanks!");
        group.findViewById(R.id.sendBtn).performClick();
        assertEquals(View.GONE, group.findViewById(R.id.ll_reply_to_view).getVisibility());
        // The server must hold the fourth message and the app's copy must carry the reply before
        // its fields are checked.
        waitFor(() -> room.size() == 4 && adapter.messages.get(3).getReplyMessage() != null);
        assertEquals("w1", room.get(3).getAsJsonObject("reply_message_obj").get("_id").getAsString());
        assertEquals("Welcome all", adapter.messages.get(3).getReplyMessage().getText());
        assertEquals(4, adapter.messages.size());

        // A reaction on the photo post counts the like and opens it as a story.
        View post = adapter.getView(1, null, list);
        // The photo post starts with no reactions.
        assertEquals("0", ((TextView) post.findViewById(R.id.textView_ReactionCount)).getText().toString());
        post.findViewById(R.id.ll_reactions).performClick();
        // Each take of the next started activity removes it, so the roses and share intents below
        // are the ones that follow.
        Intent story = shadowOf(group).getNextStartedActivity();
        assertEquals(UserStoryActivity.class.getName(), story.getComponent().getClassName());
        assertTrue(story.getBooleanExtra("is_pre_liked", false));
        // The like is counted on the adapter's copy of the post, from 0 to 1.
        assertEquals(1, adapter.messages.get(1).getPostData().numLikes);

        // Roses for the writer of a message.
        adapter.getView(0, null, list).findViewById(R.id.direct_chat).performClick();
        Intent roses = shadowOf(group).getNextStartedActivity();
        assertEquals(SendRosesActivity.class.getName(), roses.getComponent().getClassName());
        assertEquals(host, roses.getStringExtra(SendRosesActivity.userIdKey));

        // Inviting shares the invite text once storage may be written.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        group.findViewById(R.id.invite_button).performClick();
        Intent share = shadowOf(group).getNextStartedActivity();
        // Either a chooser or a plain send intent counts as sharing.
        assertTrue(share.toString(), Intent.ACTION_CHOOSER.equals(share.getAction()) || Intent.ACTION_SEND.equals(share.getAction()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textMessagesAreShortRowsWithTheirTimes() {
        LiveMeetupActivity group = open();
        MeetupChatAdapter adapter = group.getMessagesAdapter();
        waitFor(() -> adapter.messages.size() == 2 && group.meetupData != null);
        // Sent once the group's socket has joined its room, so my message comes back to me.
        waitFor(() -> !server.sockets.server.getRoomOperations("meetup_g" + me).getClients().isEmpty());
        ((EditText) group.findViewById(R.id.chat_edit_text)).setText("Hi");
        group.findViewById(R.id.sendBtn).performClick();
        // A non-empty id shows the app's copy of "Hi" was replaced by the one echoed back from the
        // server.
        waitFor(() -> room.size() == 3 && adapter.messages.size() == 3 && !adapter.messages.get(2).getId().isEmpty());
        ListView list = group.findViewById(R.id.messageListView);
        int screen = group.getWindow().getDecorView().getHeight();
        int width = group.getWindow().getDecorView().getWidth();
        // The host's welcome starts at the left, my "Hi" ends at the right; each is one short line with its time.
        for (int position : new int[] {0, 2}) {
            // setSelection takes a list position, so the header count is added to the adapter
            // position; the idle lets the list lay out the scrolled rows.
            list.setSelection(list.getHeaderViewsCount() + position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A child's index is its list position minus the first visible position.
            View row = list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
            // A short row is under one fifth of the window: with a 1920 px window, under 384 px.
            assertTrue(row.getHeight() > 0 && row.getHeight() < screen / 5);
            TextView time = row.findViewById(R.id.message_timestamp);
            assertTrue(time.isShown() && time.getText().length() > 0);
            int[] at = new int[2];
            row.findViewById(R.id.messageLayout).getLocationOnScreen(at);
            // My bubble starts past the middle, the host's within the first third: with a 1080 px
            // window, past 540 or before 360.
            assertTrue(position == 2 ? at[0] > width / 2 : at[0] < width / 3);
        }
        // With my newest message in view, no "Latest messages" bar shows.
        assertFalse(group.findViewById(R.id.view_latest_button).isShown());
    }

    @Test
    public void aFriendRequestIsPaidWithCoinsOrAWatchedVideoAndSentOnce() throws Exception {
        // A third user whose post makes a third message, from someone not yet asked.
        JsonObject ravi = server.store.createUser("en");
        ravi.addProperty("first_name", "Ravi");
        String raviId = ravi.get("id").getAsString();
        server.chat.groupMessage("g" + me, raviId, "Hi all", "https://img.example/hi.jpg", "u-r1");
        // The controller is kept so the activity can be paused at the end.
        ActivityController<LiveMeetupActivity> opened = Robolectric.buildActivity(LiveMeetupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveMeetupActivity.class).putExtra("ARG_MEETUP_ID", "g" + me)).setup();
        LiveMeetupActivity group = opened.get();
        MeetupChatAdapter adapter = group.getMessagesAdapter();
        waitFor(() -> adapter.messages.size() == 3);
        ListView list = group.findViewById(R.id.messageListView);

        // Without coins the request opens the screen that offers a video for it.
        adapter.getView(0, null, list).findViewById(R.id.add_friend).performClick();
        waitFor(() -> shadowOf(group).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult offer = shadowOf(group).getNextStartedActivityForResult();
        assertEquals(ChatRequestScreen.class.getName(), offer.intent.getComponent().getClassName());
        // Chat requests are keyed sender>receiver; none exists while only the offer screen is
        // open.
        assertFalse(server.people.chats.containsKey(me + ">" + host));

        watchVideoFor(group, offer);
        // The first request reaches the welcome's writer, the host, after the watched video.
        waitFor(() -> "REQUESTED".equals(adapter.messages.get(0).chatStatus));
        assertEquals("REQUESTED", server.people.chats.get(me + ">" + host));

        // With coins, a second request to Asha (from her photo) is refused with its status and costs nothing.
        server.store.users.get(me).addProperty("current_adda_cash", 5);
        // Position 1 is the host's photo; the host is already requested, so the status is shown
        // and the coins stay at 5.
        adapter.getView(1, null, list).findViewById(R.id.add_friend).performClick();
        waitFor(() -> "REQUESTED".equals(adapter.messages.get(1).chatStatus));
        assertEquals(5, server.store.users.get(me).get("current_adda_cash").getAsInt());

        // A request to Ravi is sent for the coins.
        adapter.getView(2, null, list).findViewById(R.id.add_friend).performClick();
        // The request to the third user costs all 5 coins, leaving 0.
        waitFor(() -> "REQUESTED".equals(adapter.messages.get(2).chatStatus));
        assertEquals("REQUESTED", server.people.chats.get(me + ">" + raviId));
        assertEquals(0, server.store.users.get(me).get("current_adda_cash").getAsInt());
        assertEquals("Sent request for 5 coins", ShadowToast.getTextOfLatestToast());
        // Leaving the group closes its socket; the other tests' groups keep theirs open in this process.
        opened.pause();
    }

    @Test
    public void aGifFromTheKeyboardIsPostedWithItsCaption() throws Exception {
        LiveMeetupActivity group = open();
        waitFor(() -> group.getMessagesAdapter().messages.size() == 2 && group.meetupData != null);
        // The GIF button opens a popup window, found through the application's latest popup.
        group.findViewById(R.id.gif_upload_button).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        RecyclerView gifs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.CONTENT_RECYCLER_VIEW);
        waitFor(() -> gifs.getAdapter() != null && gifs.getAdapter().getItemCount() > 0);
        // A holder for the first GIF is created and bound directly, so the row needs no layout
        // before its click.
        RecyclerView.ViewHolder holder = gifs.getAdapter().createViewHolder(gifs, 0);
        gifs.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.performClick();

        // The caption screen hands the GIF and its caption back to the group.
        Intent captionIntent = shadowOf(group).getNextStartedActivity();
        assertEquals(AddCaptionActivity.class.getName(), captionIntent.getComponent().getClassName());
        AddCaptionActivity caption = Robolectric.buildActivity(AddCaptionActivity.class, captionIntent).setup().get();
        ((EditText) caption.findViewById(R.id.chat_edit_text)).setText("So true");
        caption.findViewById(R.id.sendBtn).performClick();
        // The caption screen's result is delivered to the group by hand, as the framework would
        // deliver it to the screen that started it.
        group.onActivityResult(15323, Activity.RESULT_OK, shadowOf(caption).getResultIntent());
        // The GIF makes one group post and a third message in the room.
        waitFor(() -> server.chat.groupPosts.size() == 1 && room.size() == 3);
        assertEquals("external_image_url", server.chat.groupPosts.get(0).get("type").getAsString());
        // The posted image is the GIF URL the caption screen was started with.
        assertEquals(captionIntent.getStringExtra("gifurl"), server.chat.groupPosts.get(0).get("image").getAsString());
        assertEquals("So true", room.get(2).get("text").getAsString());
    }

    @Test
    public void aPaidGroupStaysClosedToAUserWithoutGold() {
        // A free group opens with its history.
        LiveMeetupActivity free = open();
        waitFor(() -> free.getMessagesAdapter().messages.size() == 2);
        // deepCopy keeps the paid group's changes off the free group's object.
        JsonObject paid = meetup.deepCopy();
        paid.addProperty("id", "p" + me);
        paid.addProperty("is_paid_group", true);
        paid.addProperty("cta_color", "#7800c2");
        paid.addProperty("bg_image", "");
        server.chat.meetups.put("p" + me, paid);
        // The paid room holds the same history, so an empty adapter below means the history was
        // withheld, not missing.
        server.chat.room("meetup_p" + me).addAll(room);
        // The server answers once the screen has been drawn (the dialog blurs a snapshot of it),
        // as it does over a real network.
        LiveMeetupActivity group;
        // Holding the store's monitor while the activity is set up keeps any server code that
        // locks the same monitor waiting until setup has returned.
        synchronized (server.store) {
            group = open("p" + me);
        }
        waitFor(() -> group.premiumGroupDialog != null && group.premiumGroupDialog.isShowing());
        // While the join dialog shows, no history has been loaded.
        assertTrue(group.getMessagesAdapter().messages.isEmpty());
        group.premiumGroupDialog.textViewJoinButton.performClick();
        Intent gold = shadowOf(group).getNextStartedActivity();
        assertEquals(GetAddaGoldActivity.class.getName(), gold.getComponent().getClassName());
        // Without a purchase the history never loads.
        assertFalse(group.getMessagesAdapter().messages.size() > 0);
    }

    @Test
    public void theGroupsMuteIsKeptForMeAndThisGroup() {
        LiveMeetupActivity group = open();
        String roomId = "meetup_g" + me;
        // The menu is used only once the group has loaded and its socket is in the room.
        waitFor(() -> group.meetupData != null && !server.sockets.server.getRoomOperations(roomId).getClients().isEmpty());
        group.findViewById(R.id.iv_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(group.getString(R.string.mute_group), menu.getMenu().findItem(R.id.mute).getTitle().toString());
        // Runs the menu item's action as a tap on it would.
        menu.getMenu().performIdentifierAction(R.id.mute, 0);
        assertEquals("Group muted", ShadowToast.getTextOfLatestToast());
        // Summaries are kept per user and room under user:room; the wait lasts until mine exists
        // and is muted.
        waitFor(() -> server.chat.summaries.containsKey(me + ":" + roomId) && server.chat.summary(me, roomId).get("muted").getAsBoolean());
        // The host's summary for the same room stays unmuted, so the mute is mine alone.
        assertFalse(server.chat.summary(host, roomId).get("muted").getAsBoolean());

        // Opened again, the group offers to unmute.
        LiveMeetupActivity again = open();
        waitFor(() -> again.meetupData != null);
        again.findViewById(R.id.iv_menu).performClick();
        assertEquals(group.getString(R.string.unmute_group), ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.mute).getTitle().toString());
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.mute, 0);
        assertEquals("Group unmuted", ShadowToast.getTextOfLatestToast());
        // The unmute reaches the same summary on the server.
        waitFor(() -> !server.chat.summary(me, roomId).get("muted").getAsBoolean());
    }

    @Test
    public void theOnlineBarShowsWhoIsOnlineInMyLanguage() throws Exception {
        // English, as the language screen saves my pick; Asha is online in the English room.
        LanguageModel english = new LanguageModel();
        english.setLanguageCode("en");
        AppPrefs.saveLanguage(english);
        // Clients already in the English room, so the host's arrival is seen as one more.
        int online = server.sockets.server.getRoomOperations("adda_lang_en").getClients().size();
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.query = "user_id=" + host + "&token=" + server.store.users.get(host).get("socketio_token").getAsString();
        Socket socket = IO.socket(server.sockets.url(), options).connect();
        try {
            // The host announces itself online with its user object, as the app's own clients do
            // in this room.
            socket.emit("add_to_online", new JSONObject().put("room_id", "adda_lang_en").put("user_id", host)
                    .put("user_obj", new JSONObject().put("id", host).put("first_name", "Asha")));
            waitFor(() -> server.sockets.server.getRoomOperations("adda_lang_en").getClients().size() == online + 1);
            ActivityController<LiveMeetupActivity> group = Robolectric.buildActivity(LiveMeetupActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), LiveMeetupActivity.class).putExtra("ARG_MEETUP_ID", "g" + me)).setup();
            // At least one online user must appear in the top bar of the group.
            waitFor(() -> group.get().onlineUsersTopBar.getOnLineUserViewCount() > 0);
            // Leaving the group closes the app's socket, as the friend request case does.
            group.pause();
        } finally {
            socket.disconnect();
        }
    }

    @Test
    public void aClosedGroupIsNotJoinedAgainWhenAnotherGroupOpens() {
        ActivityController<LiveMeetupActivity> closed = Robolectric.buildActivity(LiveMeetupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveMeetupActivity.class).putExtra("ARG_MEETUP_ID", "g" + me)).setup();
        String roomId = "meetup_g" + me;
        waitFor(() -> closed.get().meetupData != null && !server.sockets.server.getRoomOperations(roomId).getClients().isEmpty());
        // The full teardown, so the group's socket leaves its room.
        closed.pause().stop().destroy();
        waitFor(() -> server.sockets.server.getRoomOperations(roomId).getClients().isEmpty());

        // Another group connects the app's socket; the closed group's handlers are off it, so only
        // the new group's room is joined.
        JsonObject other = meetup.deepCopy();
        other.addProperty("id", "h" + me);
        server.chat.meetups.put("h" + me, other);
        ActivityController<LiveMeetupActivity> group = Robolectric.buildActivity(LiveMeetupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveMeetupActivity.class).putExtra("ARG_MEETUP_ID", "h" + me)).setup();
        waitFor(() -> group.get().meetupData != null && !server.sockets.server.getRoomOperations("meetup_h" + me).getClients().isEmpty());
        // The closed group's room stays empty after the new group connects.
        assertTrue(server.sockets.server.getRoomOperations(roomId).getClients().isEmpty());
        group.pause();
    }

    /** On the request screen opened for a result, a video is watched to its end and the result is handed back. */
    public static void watchVideoFor(Activity opener, ShadowActivity.IntentForResult offer) throws Exception {
        // A one-element array lets the anonymous ad class store the listener it is given.
        InterstitialAdListener[] listener = new InterstitialAdListener[1];
        // An ad that reports itself loaded and valid, shows without error, loads nothing and
        // captures the listener the screen sets.
        InterstitialAd video = new InterstitialAd(opener, "video") {
            @Override public boolean isAdLoaded() { return true; }
            @Override public boolean isAdInvalidated() { return false; }
            @Override public boolean show() { return true; }
            @Override public void loadAd() { }
            @Override public void setAdListener(InterstitialAdListener adListener) { listener[0] = adListener; }
        };
        // The field is static, so it is set on null; the request screen then uses this ad.
        Field ad = AdsManager.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        ad.set(null, video);
        ChatRequestScreen screen = Robolectric.buildActivity(ChatRequestScreen.class, offer.intent).setup().get();
        screen.findViewById(R.id.chat_request_watch_video).performClick();
        // Displayed then dismissed is the sequence of an ad watched to its end.
        listener[0].onInterstitialDisplayed(video);
        listener[0].onInterstitialDismissed(video);
        // Cleared so later code does not see this ad in the static field.
        ad.set(null, null);
        // The request screen's result code and intent are delivered to the opener as the framework
        // would.
        shadowOf(opener).receiveResult(offer.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
