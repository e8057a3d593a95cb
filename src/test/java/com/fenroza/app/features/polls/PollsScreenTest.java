package com.fenroza.app.features.polls;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.fenroza.app.AppPrefs;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.makefriends.status.video.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The polls screen: the server's polls page by page, then the end-of-polls row. */
@RunWith(RobolectricTestRunner.class)
public class PollsScreenTest {

    @Test
    public void listsTheServersPollsThenTheEnd() throws Exception {
        StubServer server = StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        JsonObject user = server.store.createUser("en");
        AppPrefs.setCookie(server.store.openSession(user.get("id").getAsString()).split(";")[0]);
        FeedRoutes.addPoll("Tea or coffee?", "Tea", "Coffee");
        // Poll ids count from 1, so the last id is the number of polls on the server.
        int polls = FeedRoutes.addPoll("Beach or hills?", "Beach", "Hills").get("id").getAsInt();

        PollsActivity activity = Robolectric.buildActivity(PollsActivity.class).setup().get();
        // The short first page is followed at once by the next, empty one: the list ends with the end row.
        waitFor(() -> activity.questionAdapter.items.size() == polls + 1);
        assertEquals("Tea or coffee?", activity.questionAdapter.items.get(polls - 2).getAsJsonObject()
                .getAsJsonObject("poll").get("question").getAsString());
        assertEquals("POLLS_END", activity.questionAdapter.items.get(polls).getAsJsonObject().get("type").getAsString());
        // The topic filter opens its popup, which holds its own close and reset.
        activity.findViewById(R.id.filter_layout).performClick();
        assertTrue(activity.filterPopup.isShowing());
    }
}
