/*
 * Checks the coins gate shown before a friend request against a freshly started stub server. The
 * screen is opened with the other user's name and id, and the test checks the title shows that
 * name. With no video ad available, tapping the video option only shows a toast and leaves the
 * screen open with a cancelled result. Tapping the coins option opens the gold purchase screen and
 * closes this one, still cancelled.
 */
package com.fenroza.app.features.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenroza.app.features.inapppurchase.addagold.GetAddaGoldActivity;
import com.fenroza.stubserver.StubServer;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The coins gate before a friend request: no free pass without a watched video, coins go to the gold screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatRequestScreenTest {

    /**
     * Starts the stub server before each test, because the screen is built against it.
     */
    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void noVideoMeansNoFreeRequestAndCoinsOpenTheGoldScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRequestScreen.class)
                .putExtra("userName", "Asha").putExtra("id", "2");
        ChatRequestScreen screen = Robolectric.buildActivity(ChatRequestScreen.class, intent).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.chat_request_screen_title)).getText().toString().contains("Asha"));

        // No video ad can be shown here, so the request is not sent for free.
        screen.findViewById(R.id.chat_request_watch_video).performClick();
        // Runs the queued main-thread work so the toast from the click exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.chat_request_no_video), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // No request was sent, so the result code stays cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        screen.findViewById(R.id.chat_request_get_coins).performClick();
        assertEquals(GetAddaGoldActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Leaving for the gold screen does not count as a sent request, so the result stays
        // cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
