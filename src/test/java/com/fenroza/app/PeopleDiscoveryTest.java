/*
 * Checks the discover screen. A signed-in user is given a hometown or a college, other users are
 * created on the server, and DiscoverActivity opens with one of its three filter extras set true.
 * The screen's ContentView is found by walking the view tree. The tests then read its adapter,
 * list, endReached flag and views to check paging, the end of results, the details banner and the
 * no-results view. Every check waits on that state, because users load from the server after
 * setup.
 */
package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.tapCentre;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenroza.app.features.account.GetCollegeWorkHometownActivity;
import com.fenroza.app.features.interests.InterestSelectionActivity;
import com.fenroza.app.features.login.LoginTestSupport;
import com.fenroza.app.features.tabscreen.DiscoverActivity;
import com.fenroza.stubserver.Store;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PeopleDiscoveryTest {

    /**
     * Creates a server-side user whose gender, workplace and designation are fixed; only the name
     * and hometown vary between calls.
     */
    private static JsonObject person(StubServer server, String name, String hometown) {
        JsonObject user = server.store.createUser("en");
        user.addProperty("first_name", name);
        user.addProperty("gender", "female");
        user.add("hometown", Store.object("{name: '" + hometown + "'}"));
        user.add("workplace", Store.object("{name: 'Infosys'}"));
        user.addProperty("designation", "Engineer");
        return user;
    }

    /** The "discover people from your hometown" push opens the list of people from Pune, page after page to its end. */
    @Test
    public void peopleFromMyHometownArePagedToTheEnd() {
        JsonObject me = signIn("Asha", "female", true);
        StubServer server = LoginTestSupport.server();
        me.add("hometown", Store.object("{name: 'Pune'}"));
        // Twelve people from Pune and one from Delhi, so twelve is the total the hometown list
        // pages through.
        for (int i = 0; i < 12; i++) {
            person(server, "Pune" + i, "Pune");
        }
        person(server, "Delhi", "Delhi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoverActivity.class)
                .putExtra("fromHometown", true).putExtra("fromWorkplace", false).putExtra("fromCollege", false);
        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class, intent).setup().get();
        final ContentView discover = find((ViewGroup) activity.getWindow().getDecorView());
        // The first page holds ten users; checking that the adapter exists first avoids reading it
        // as null while loading.
        waitFor(() -> discover.adapter != null && discover.adapter.users.size() == 10);
        RecyclerView list = discover.recyclerView;
        // The list is measured and laid out by hand at 1080 by 1920 so that it has a size and
        // scrollBy can move it to the bottom, which asks for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // A scroll far beyond any content lands at the end of the list.
        list.scrollBy(0, 100000);
        waitFor(() -> discover.adapter.users.size() == 12);
        // Index 11 is Pune11, the last of the twelve, so the second page was appended after the
        // first, in order.
        assertEquals("Pune11", discover.adapter.users.get(11).firstName);
        // Once the end is reached, the list stays visible rather than being replaced.
        waitFor(() -> discover.endReached);
        assertEquals(View.VISIBLE, discover.findViewById(R.id.list_view).getVisibility());
        // my own hometown and college are not saved in the app yet: the banner asks for them
        assertEquals(View.VISIBLE, discover.findViewById(R.id.popup_update_details).getVisibility());
        discover.findViewById(R.id.update_button).performClick();
        assertEquals(GetCollegeWorkHometownActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A filter that nobody matches shows the no-results view instead of the list. */
    @Test
    @Config(qualifiers = "w411dp-h914dp")
    public void aFilterNobodyMatchesShowsNoResults() {
        JsonObject me = signIn("Asha", "female", true);
        // My college is set, but Ravi has no education, so the college filter matches nobody.
        me.add("education", Store.object("{name: 'IIT Bombay'}"));
        person(LoginTestSupport.server(), "Ravi", "Goa");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoverActivity.class)
                .putExtra("fromHometown", false).putExtra("fromWorkplace", false).putExtra("fromCollege", true);
        // visible() attaches the window so that views get laid out; the qualifiers make the screen
        // 411 by 914 dp.
        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class, intent).setup().visible().get();
        final ContentView discover = find((ViewGroup) activity.getWindow().getDecorView());
        waitFor(() -> discover.findViewById(R.id.no_results_view).getVisibility() == View.VISIBLE);
        // No users are loaded, and the list is hidden entirely.
        assertEquals(0, discover.adapter.users.size());
        assertEquals(View.GONE, discover.recyclerView.getVisibility());

        // The filter, opened, reaches its last control: "Edit interests" opens the interests screen.
        discover.findViewById(R.id.header_filter_discover).performClick();
        View edit = discover.findViewById(R.id.action_preference_setting);
        // A zero width means the control has not been laid out yet, and the centre tap below would
        // miss it.
        waitFor(() -> edit.getWidth() > 0);
        // Scrolls the control into view so the tap at its centre lands on it and not off screen.
        edit.requestRectangleOnScreen(new Rect(0, 0, edit.getWidth(), edit.getHeight()), true);
        tapCentre(edit);
        assertEquals(InterestSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search through the children in order. It returns the first ContentView found at
     * any depth, or null if the tree has none.
     */
    private static ContentView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ContentView) {
                return (ContentView) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }
}
