/*
 * Drives a quick-return toolbar with a real scrolling list under Robolectric and checks the
 * toolbar's vertical offset after each step. A 200 px header and a 400 px list are stacked and
 * laid out by hand, and ListTab wires list, toolbar and header together. Synthetic touches and
 * scrollBy calls stand in for a finger. The order matters: a down touch opens a drag, scrolls move
 * the toolbar, and a release followed by a fresh down, with main-looper time advanced, lets the
 * toolbar settle before each check.
 */
package com.fenroza.app.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The quick-return toolbar of the list tabs: it follows a drag, hides after scrolling down past the header, and comes back on scrolling up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuickReturnFragmentTest {

    /**
     * Its attach hands the views straight to initQuickReturn, so the fragment's scroll handling is
     * wired without the fragment being added to any activity.
     */
    public static class ListTab extends QuickReturnFragment {
        void attach(ObservableRecyclerView list, View toolbar, View header) {
            initQuickReturn(list, toolbar, header);
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sends a single event at (10, 10) whose down time equals its event time, which is enough for
     * the list to see a press or a release.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /**
     * Measures at an exact 400 px width and the given height, then lays out at the origin, so
     * children get real bounds at once; with 600 the header takes 0–200 and the list 200–600.
     */
    private static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, height);
    }

    @Test
    public void toolbarFollowsTheDragAndSnapsOnTheNextTouch() {
        ObservableRecyclerView list = new ObservableRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Fifty rows of 100 px give 5000 px of content in a 400 px window, so every scroll below
        // has room.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        // The toolbar is never attached to the layout; only its translationY is read.
        View toolbar = new View(activity);
        View header = new View(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(header, new LinearLayout.LayoutParams(400, 200));
        root.addView(list, new LinearLayout.LayoutParams(400, 400));
        activity.setContentView(root);
        layOut(root, 600);

        ListTab tab = new ListTab();
        tab.attach(list, toolbar, header);
        shadowOf(Looper.getMainLooper()).idle();

        touch(list, MotionEvent.ACTION_DOWN);
        list.scrollBy(0, 300);
        list.scrollBy(0, 100);
        // 400 px of downward scroll in one drag, twice the header's height, is expected to leave
        // the toolbar at -100.
        assertEquals(-100f, toolbar.getTranslationY(), 0.5f);

        touch(list, MotionEvent.ACTION_UP);
        touch(list, MotionEvent.ACTION_DOWN);
        // The release ends the drag and the next down is expected to settle the toolbar; 500 ms of
        // looper time lets that finish at -200, the negative of the header's 200 px height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(-200f, toolbar.getTranslationY(), 0.5f);

        // A 50 px scroll back up, followed by the same release and press, is expected to bring the
        // toolbar fully back to 0.
        list.scrollBy(0, -50);
        touch(list, MotionEvent.ACTION_UP);
        touch(list, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, toolbar.getTranslationY(), 0.5f);
    }
}
