/*
 * Draws a row of page dots for a ViewPager and keeps the selected dot in step with the pager.
 * setViewPager builds one child view per adapter page and registers a listener whose
 * onPageSelected repaints the dots through updateDots. setViewPager also calls updateDots once for
 * the starting page. The unselected dot resource is read only when dots are repainted, so set it
 * before setViewPager.
 */
package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One dot per page of a ViewPager; the current page's dot is white, the others use the
 * unselected dot drawable.
 */
public class CircleIndicator extends LinearLayout {

    private ViewPager viewPager;
    private int unselectedDotRes;
    /**
     * One listener is shared across pagers so setViewPager can detach it from the old pager first;
     * otherwise a replaced pager's page changes would still repaint these dots.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }
    };

    public CircleIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setUnselectedDotColor(int drawableRes) {
        this.unselectedDotRes = drawableRes;
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
        // Dots are rebuilt from scratch on each call, and the page count is read once here, so
        // pages added to the adapter later get no dot until setViewPager runs again.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // Dots are 6dp wide with half that as left and right margin; on a 2x-density screen that
        // gives 12px dots spaced 12px apart.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(getContext()), params);
        }
        updateDots(pager.getCurrentItem());
    }

    private void updateDots(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            // With no unselected resource (0), unselected dots fall back to a gray oval, while the
            // selected dot is a white oval in both branches.
            if (i == selected || unselectedDotRes == 0) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(i == selected ? Color.WHITE : Color.GRAY);
                dot.setBackground(circle);
            } else {
                dot.setBackgroundResource(unselectedDotRes);
            }
        }
    }
}
