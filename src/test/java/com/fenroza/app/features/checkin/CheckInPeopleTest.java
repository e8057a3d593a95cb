/*
 * Opens a place's screen from its events list, then checks that the checked-in people list shows
 * every user checked in there, including the signed-in user, and that a card opens that person's
 * profile. Two users and the place are built while holding the store's monitor.
 * BusinessPlaceActivity is only created before a first tap on the people area, which must do
 * nothing while the place is loading. The rest of the lifecycle then runs by hand and the test
 * waits for the place's name before going on.
 */
package com.fenroza.app.features.checkin;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroza.app.CheckedInPeopleCardView;
import com.fenroza.app.features.events.EventJobsTest;
import com.fenroza.app.features.people.PeopleListActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The people checked in at a place, listed from the place's screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckInPeopleTest {

    @Test
    public void thePlacesCheckedInPeopleAreListedAndOpenTheirProfiles() {
        String me = signIn("Meera", "female", true).get("id").getAsString();
        StubServer server = server();
        JsonObject place;
        String kabir;
        // Holding the store's monitor makes server code that synchronizes on the same store wait
        // until both users and their check-ins are in place.
        synchronized (server.store) {
            JsonObject first = server.store.createUser("en");
            first.addProperty("first_name", "Kabir");
            first.addProperty("gender", "male");
            JsonObject second = server.store.createUser("en");
            second.addProperty("first_name", "Zoya");
            second.addProperty("gender", "female");
            kabir = first.get("id").getAsString();
            // The place id is made from the first user's id, so each run gets its own place.
            place = server.events.place("cafe-people-" + kabir, "Cafe Mocha");
            // checked_in maps user ids to true; the signed-in user is not added here and joins by
            // checking in when the place opens.
            place.getAsJsonObject("checked_in").addProperty(kabir, true);
            place.getAsJsonObject("checked_in").addProperty(second.get("id").getAsString(), true);
        }
        // Tapping the place's name in its events list checks in and opens the place.
        ActivityController<BusinessPlaceActivity> controller = Robolectric.buildActivity(BusinessPlaceActivity.class,
                EventJobsTest.checkInFromThePlacesEvents(place)).create();
        // A tap on the people area while the place is still loading does nothing.
        controller.get().findViewById(R.id.linearlayout_placecheckin_people_checkin).performClick();
        // The remaining lifecycle runs by hand after the early tap, with postCreate given null
        // because there is no saved state.
        BusinessPlaceActivity activity = controller.start().postCreate(null).resume().visible().get();
        waitFor(() -> "Cafe Mocha".equals(((TextView) activity.findViewById(R.id.textview_placecheckin_name)).getText().toString()));

        activity.findViewById(R.id.linearlayout_placecheckin_people_checkin).performClick();
        PeopleListActivity people = Robolectric.buildActivity(PeopleListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = people.findViewById(R.id.checked_in_people_list);
        // Three content rows after the headers: the two seeded users and the signed-in user, whose
        // check-in came from opening the place.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 3);
        ListAdapter adapter = list.getAdapter();
        CheckedInPeopleCardView kabirCard = (CheckedInPeopleCardView) adapter.getView(list.getHeaderViewsCount(), null, list);
        CheckedInPeopleCardView zoyaCard = (CheckedInPeopleCardView) adapter.getView(list.getHeaderViewsCount() + 1, null, list);
        CheckedInPeopleCardView myCard = (CheckedInPeopleCardView) adapter.getView(list.getHeaderViewsCount() + 2, null, list);
        // Seeded users have no last name, so the name text ends in a space; details start with the
        // gender's initial, M or F.
        assertEquals("Kabir ", kabirCard.nameView.getText().toString());
        assertEquals("M 0, ", kabirCard.detailsView.getText().toString());
        assertEquals("F 0, ", zoyaCard.detailsView.getText().toString());
        // The card's match percentage for this user must read 50.
        assertEquals("50", ((TextView) kabirCard.findViewById(R.id.user_percentage_match)).getText().toString());
        // The signed-in user's card shows a full first and last name.
        assertEquals("Meera Rao", myCard.nameView.getText().toString());
        // No chat with oneself.
        assertFalse(myCard.findViewById(R.id.user_message_action).isEnabled());

        kabirCard.findViewById(R.id.linearlayout_people_layout).performClick();
        Intent profile = shadowOf(people).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(kabir, profile.getStringExtra("argUserID"));
    }
}
