/*
 * Drives the location picker end to end. A signed-in user opens the post composer, and its
 * location button starts the search screen for a result. Typing a query fills the result list, and
 * tapping a row finishes the search. The test then hands that result back to the composer itself
 * and checks that the composer's last location card shows the picked name and is selected.
 */
package com.fenroza.app.features.posts.create;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroza.app.CreatePostActivity;
import com.fenroza.app.PostType;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Picking a post's place on the location search screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationTest {

    @Test
    public void aSearchedPlaceIsPickedAndShownOnThePost() {
        server();
        signIn("Meera", "female", true);
        Intent start = new Intent().putExtra("argTopicId", "1").putExtra("argPostType", PostType.discuss);
        // Its layout listener relays out without end once attached, so it is only created and resumed.
        CreatePostActivity post = Robolectric.buildActivity(CreatePostActivity.class, start).create().start().resume().get();
        post.findViewById(R.id.location_search).performClick();
        // Taking the started-for-result intent both launches the search screen with it and keeps
        // that same intent for routing the result back in receiveResult below.
        ShadowActivity.IntentForResult toSearch = shadowOf(post).getNextStartedActivityForResult();
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, toSearch.intent).setup().get();

        ((EditText) search.findViewById(R.id.activity_search_location_edittext)).setText("Pu");
        ListView list = search.findViewById(R.id.activity_search_location_listview);
        // Results come from the stub server some time after the text changes, so the test polls
        // until the adapter exists and holds exactly two rows for the query "Pu".
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The row at position 1, the second of the two results, is inflated straight from the
        // adapter and clicked, without any layout of the list.
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(search.isFinishing());
        // The search screen's result code and result intent are fed to the composer by the test,
        // which is how the composer's result handling gets run here.
        shadowOf(post).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        // The card shows the place's name up to its first comma.
        LinearLayout cards = post.findViewById(R.id.locations_list);
        // The picked place is read from the last child of the container, where the test expects
        // the new card.
        TextView picked = cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.location_text);
        assertEquals("Puducherry", picked.getText().toString());
        assertTrue(cards.getChildAt(cards.getChildCount() - 1).isSelected());
    }
}
