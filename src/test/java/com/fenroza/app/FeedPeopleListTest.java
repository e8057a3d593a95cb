/*
 * Signs in Asha, builds three more users on the stub server along with polls and an online status,
 * and binds a one-item FEED_USERS feed through MainFeedAdapter in a bare activity. The strip's
 * cards are then checked for names, details, shared interests, the match from the server and
 * online state. Tapping a card must open ProfileActivity for that user, and the card after the
 * people must open a share chooser. A reused card rebound to a user with no match yet must hide
 * the old percentage.
 */
package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.Store;
import com.fenroza.stubserver.StubServer;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The feed's strip of people to meet: each card, its match from the server, its profile. */
@RunWith(RobolectricTestRunner.class)
public class FeedPeopleListTest {

    @Test
    public void theFeedShowsPeopleToMeetAndOpensTheirProfiles() {
        String me = signIn("Asha", "female", true).get("id").getAsString();
        StubServer server = server();
        JsonArray users = new JsonArray();
        // Each row is name, gender, age and distance; Kiran's zero age and zero distance test how
        // empty values are shown.
        String[][] people = {{"Meera", "female", "24", "3"}, {"Kiran", "male", "0", "0"}, {"Ravi", "male", "30", "7"}};
        for (String[] p : people) {
            JsonObject user = server.store.createUser("en");
            user.addProperty("first_name", p[0]);
            user.addProperty("last_name", "Rao");
            user.addProperty("gender", p[1]);
            user.addProperty("age", Integer.parseInt(p[2]));
            user.addProperty("location", "Pune");
            user.addProperty("distance", Integer.parseInt(p[3]));
            user.addProperty("profile_picture_large", "");
            // Each user follows the same two topics, Movies and Music, which the card lists as
            // common; Store.object parses the text, and the array under a is taken.
            user.add("people_to_meet", Store.object("{a: [{id: 1, name: 'Movies', is_following: true, is_gif_enabled: false,"
                    + " is_parent_pref: false}, {id: 2, name: 'Music', is_following: true, is_gif_enabled: false,"
                    + " is_parent_pref: false}]}").getAsJsonArray("a"));
            users.add(user);
        }
        String meeraId = users.get(0).getAsJsonObject().get("id").getAsString();
        // Ravi as a later feed sends him, before his match is known.
        JsonArray refreshed = new JsonArray();
        // A deep copy, so Ravi's entry in refreshed is a separate object from the one in the feed.
        refreshed.add(users.get(2).deepCopy());
        // Asha and Meera answered two polls, one of them alike.
        JsonObject first = FeedRoutes.addPoll("Tea or coffee?", "Tea", "Coffee");
        JsonObject second = FeedRoutes.addPoll("Hills or sea?", "Hills", "Sea");
        // Both choose option 0 of the first poll but different options of the second: one
        // agreement in two polls, which gives the 50 expected below.
        FeedRoutes.vote(first.getAsJsonArray("options").get(0).getAsJsonObject(), me);
        FeedRoutes.vote(first.getAsJsonArray("options").get(0).getAsJsonObject(), meeraId);
        FeedRoutes.vote(second.getAsJsonArray("options").get(0).getAsJsonObject(), me);
        FeedRoutes.vote(second.getAsJsonArray("options").get(1).getAsJsonObject(), meeraId);
        // Marks Meera online under her users status path in Firebase; Kiran gets no status, so his
        // indicator stays hidden.
        FirebaseDatabase.getInstance().getReferenceFromUrl("https://messaging-db.example/users/" + meeraId + "/status")
                .setValue(Collections.singletonMap("online", 1L));
        JsonObject item = new JsonObject();
        item.addProperty("type", "FEED_USERS");
        item.addProperty("user_message", "People you may like");
        item.add("users", users);
        JsonArray feed = new JsonArray();
        feed.add(item);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new MainFeedAdapter(activity, feed, false, false, null));
        activity.setContentView(list);
        // Idling the main looper lets the list lay out and bind its first views.
        shadowOf(Looper.getMainLooper()).idle();
        FeedPeopleListView strip = (FeedPeopleListView) list.getChildAt(0);
        assertEquals("People you may like", strip.headerLabel.getText().toString());
        RecyclerView cards = strip.findViewById(R.id.people_list);
        // People start at adapter position 1: Meera at 1, Kiran at 2, Ravi at 3, and position 4 is
        // the card after them.
        FeedPeopleCard meera = (FeedPeopleCard) cards.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Meera Rao", meera.nameText.getText().toString());
        // The detail text is the gender's initial, the age and the location.
        assertEquals("F 24, Pune", meera.detailText.getText().toString());
        assertEquals("Movies, Music", meera.commonOptionText.getText().toString());
        // the match comes from the server, and Meera is online
        waitFor(() -> "50".equals(meera.percentageText.getText().toString()));
        waitFor(() -> meera.onlineIndicator.getVisibility() == View.VISIBLE);
        cards.scrollToPosition(2);
        waitFor(() -> cards.findViewHolderForAdapterPosition(2) != null);
        FeedPeopleCard kiran = (FeedPeopleCard) cards.findViewHolderForAdapterPosition(2).itemView;
        // With age 0 the age is left out, and distance 0 makes the distance text invisible.
        assertEquals("M, Pune", kiran.detailText.getText().toString());
        assertEquals(View.INVISIBLE, kiran.distanceText.getVisibility());
        assertEquals(View.GONE, kiran.onlineIndicator.getVisibility());

        // a card opens that person's profile, where a friend request is sent
        meera.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries Meera's id as a string in argUserID.
        assertEquals(meeraId, profile.getStringExtra("argUserID"));

        // the card after the people shares an invite
        cards.scrollToPosition(4);
        waitFor(() -> cards.findViewHolderForAdapterPosition(4) != null);
        cards.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent whose text is the invite message with its link.
        assertEquals("Invite friends https://goo.gl/Hk1vaA", share.getStringExtra(Intent.EXTRA_TEXT));

        // Meera's card, reused for Ravi, shows no match until his comes
        cards.scrollToPosition(1);
        waitFor(() -> cards.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder reused = cards.findViewHolderForAdapterPosition(1);
        assertEquals("50", ((FeedPeopleCard) reused.itemView).percentageText.getText().toString());
        strip.feedItems = refreshed;
        // After refreshed is swapped in, rebinding position 1 binds Ravi, its only entry, into the
        // view that still shows 50.
        strip.adapter.bindViewHolder(reused, 1);
        assertEquals(View.GONE, ((FeedPeopleCard) reused.itemView).percentageText.getVisibility());
    }
}
