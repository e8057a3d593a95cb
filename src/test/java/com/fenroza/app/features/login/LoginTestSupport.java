package com.fenroza.app.features.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.MainFeedAdapter;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * For the login, onboarding, event and place tests: the stand-in server, a user signed in the way
 * sign-up leaves one, waiting for the app's server calls, and a tap on a list row.
 */
public final class LoginTestSupport {

    public static StubServer server() {
        // No Google Play services beside the tests: the ads SDK's advertising-id service cannot
        // be bound, as on a device without them.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The same for the Facebook ad SDK, whose threads may outlive a test: it takes a set id in
        // place of binding that service.
        System.setProperty("fb.running_e2e", "true");
        System.setProperty("fb.e2e.idfa_override", "00000000-0000-0000-0000-000000000000");
        // Any other service the ads SDK binds answers in this process with a binder that ignores
        // what it is sent.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service"),
                new android.os.Binder());
        try {
            return StubServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, until the condition holds; the server
     * answers on other threads, and the app's delayed steps come due as the clock moves. After 50 s
     * of the clock it only waits, up to a minute more, for answers slowed by a busy machine.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 3500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(i < 500 ? 100 : 0));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(i < 500 ? 10 : 20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("The expected state was not reached");
    }

    /**
     * A user as sign-up makes one, with the given name and gender (null for a new user who has
     * given neither), signed in in the app with a session of the server.
     */
    public static JsonObject signIn(String firstName, String gender, boolean onboarded) {
        StubServer server = server();
        JsonObject user;
        String cookie;
        synchronized (server.store) {
            user = server.store.createUser("en");
            if (firstName != null) {
                user.addProperty("first_name", firstName);
                user.addProperty("last_name", "Rao");
                user.addProperty("gender", gender);
            }
            user.addProperty("is_onboarded", onboarded);
            cookie = server.store.openSession(user.get("id").getAsString());
        }
        AppPrefs.setCookie(cookie);
        AppPrefs.saveUser(new ApiResponse(server.store.session(user.get("id").getAsString())));
        AppPrefs.onLogin(FenrozaApp.getInstance());
        return user;
    }

    /** A finger tap on the row at that position, as the list's touch listeners receive it. */
    public static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The view is on screen with a size, and shows the word. */
    public static void assertShows(View view, String word) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(word, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && !found.isEmpty() && found.get(0).isShown());
    }

    /** A finger tap at the view's centre, sent to its window as a touch: a view with no size takes none. */
    public static void tapCentre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen opened on its feed tab, once the feed holds at least that many posts. */
    public static RecyclerView openFeed(int posts) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeTabScreenActivity.class).putExtra("keyWhichTab", 2);
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class, intent).setup().get();
        waitFor(() -> home.findViewById(R.id.my_feed_player_container) != null
                && ((RecyclerView) home.findViewById(R.id.my_feed_player_container)).getAdapter() != null
                && ((MainFeedAdapter) ((RecyclerView) home.findViewById(R.id.my_feed_player_container)).getAdapter()).getContentCount() >= posts);
        return (RecyclerView) home.findViewById(R.id.my_feed_player_container);
    }
}
