/*
 * Exercises four custom widgets in isolation: the tab strip built from a ViewPager, the
 * auto-scrolling slider, the range seek bar and the horizontal list. A shared pager adapter
 * supplies bare pages titled "Tab n". A layout helper gives views fixed 800×400 bounds, and a
 * touch helper builds single motion events for dispatch. Each test registers a listener that
 * writes into a one-element array and then checks what it received.
 */
package com.fenroza.app.custom.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.custom.rangeseekbar.RangeSeekBar;
import com.fenroza.app.custom.widgets.AutoScrollViewPager.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** The app's own widgets: tabs, image slider, chat-request seek bar and photo strip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each page is a bare View added to the container and returned as its own key, which is why
     * isViewFromObject compares identity and destroyItem removes that same view.
     */
    private static PagerAdapter pages(final int count) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "Tab " + position;
            }
        };
    }

    /**
     * Exact 800 by 400 measure and layout, so touch coordinates fall on real widths.
     */
    private void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 400);
    }

    @Test
    public void tappedTabOpensItsPageAndIsReported() {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(pages(3));
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        // A one-element array lets the lambda write a result; -1 marks that no click has been
        // reported.
        int[] clicked = {-1};
        tabs.setOnTabClickListener(position -> clicked[0] = position);
        tabs.setViewPager(pager);
        // The tabs' first child is the strip, which holds one TextView per page labelled from
        // getPageTitle.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);

        assertEquals("Tab 2", ((TextView) strip.getChildAt(2)).getText().toString());
        strip.getChildAt(2).performClick();

        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, clicked[0]);
    }

    @Test
    public void sliderWrapsToFirstPageOnlyWhenCycling() {
        AutoScrollViewPager slider = new AutoScrollViewPager(activity);
        slider.setAdapter(pages(2));
        activity.setContentView(slider);
        // With two pages and cycling off, three intervals must leave the slider on the last page,
        // index 1, instead of wrapping back.
        slider.cycleEnabled = false;
        slider.startAutoScroll();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(AutoScrollViewPager.INTERVAL * 3));
        assertEquals(1, slider.getCurrentItem());

        // With cycling on, one more interval wraps from index 1 to 0.
        slider.cycleEnabled = true;
        slider.startAutoScroll();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(AutoScrollViewPager.INTERVAL));
        assertEquals(0, slider.getCurrentItem());
    }

    @Test
    public void seekBarReportsTheDraggedLimitUnlessTouchIsDisabled() {
        RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(activity);
        layOut(seekBar);
        seekBar.setRangeValues(0, 10);
        // null means the listener has not fired.
        Integer[] reported = {null};
        seekBar.setOnRangeSeekBarChangeListener(value -> reported[0] = value);

        seekBar.touchDisabled = Boolean.TRUE;
        // x = 400 is the middle of the 800 px bar; while touch is disabled the release reports
        // nothing, and once enabled the same release is expected to report 5, the middle of 0–10.
        seekBar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400));
        assertNull(reported[0]);

        seekBar.touchDisabled = Boolean.FALSE;
        seekBar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400));
        assertEquals(Integer.valueOf(5), reported[0]);
    }

    @Test
    public void tappedPhotoInTheStripIsReported() {
        HorizontalListView strip = new HorizontalListView(activity);
        strip.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        LinearLayout root = new LinearLayout(activity);
        root.addView(strip, new LinearLayout.LayoutParams(800, 400));
        activity.setContentView(root);
        layOut(strip);
        int[] clicked = {-1};
        strip.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);

        // One pixel inside the second row's left edge; a down and an up at the same point form a
        // tap on position 1.
        float x = strip.getChildAt(1).getLeft() + 1;
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x));
        strip.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x));

        assertEquals(1, clicked[0]);
    }

    /**
     * y is fixed at 20, inside the 400 px height of every view these tests touch.
     */
    private static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 20, 0);
    }
}
