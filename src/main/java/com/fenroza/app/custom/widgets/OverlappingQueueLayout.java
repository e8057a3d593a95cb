/*
 * A RelativeLayout that puts its visible children in one horizontal row, each overlapping the one
 * before by overlap pixels and each centred vertically; newly added children fade in over 500 ms.
 * onMeasure takes the full width it is offered, and a height equal to the tallest child plus its
 * margins and the padding. onLayout then places the children from left to right, or from the right
 * edge when reverseLayout is set. addQueuedView inserts at index 0, so the newest view comes
 * first, and each layout pass makes children at index maxItemCount or beyond invisible.
 */
package com.fenroza.app.custom.widgets;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.R;

public class OverlappingQueueLayout extends RelativeLayout {
    private int overlap = 0;
    private int maxItemCount = 15;
    private boolean reverseLayout;


    public OverlappingQueueLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlappingQueueLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The one-attribute array puts reverseLayout at index 0; it defaults to false when unset.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{R.attr.reverseLayout });
        reverseLayout = ta.getBoolean(0, false);
        ta.recycle();

        LayoutTransition layoutTransition = new LayoutTransition();

        // The target is null because LayoutTransition points the animator at each appearing child
        // itself.
        Animator appearingAnim = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f)
                .setDuration(500);

        layoutTransition.setAnimator(LayoutTransition.APPEARING, appearingAnim);
        setLayoutTransition(layoutTransition);
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass call measures the children, so their measured heights are valid in the
        // loop below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is always the spec size, whatever the measure mode.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Measure Height
        int height = 0;
        int max_height = 0;

        int padding_top = getPaddingTop();
        int padding_bottom = getPaddingBottom();

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int child_height = child.getMeasuredHeight();
            int child_margin_top = 0;
            int child_margin_bottom = 0;

            if (child.getLayoutParams() != null && child.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) child.getLayoutParams();
                child_margin_top = marginLayoutParams.topMargin;
                child_margin_bottom = marginLayoutParams.bottomMargin;
            }

            max_height = Math.max(max_height, child_height + child_margin_top + child_margin_bottom);
        }

        height += max_height;
        height += padding_top + padding_bottom;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With AT_MOST 200 and content of 120, the height becomes 120; with content of 250 it
        // stays 200. EXACTLY always keeps the spec size.
        if (heightMode == MeasureSpec.UNSPECIFIED || (heightMode == MeasureSpec.AT_MOST && height < desiredHeight)) {
            desiredHeight = height;
        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onLayout(boolean anim, int left, int top, int right, int bottom) {
        // A running x cursor. The forward branch advances it by each child's width; the reverse
        // branch turns it into an offset from the right edge.
        int previousRight = getPaddingLeft();
        int top_padding = getPaddingTop();


        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.getVisibility() == GONE){
                continue;
            }

            int child_left_margin = 0;
            int child_right_margin = 0;
            int child_top_margin = 0;
            int child_bottom_margin = 0;

            int child_width = v.getMeasuredWidth();
            int child_height = v.getMeasuredHeight();

            if (reverseLayout) {
                if (v.getLayoutParams() != null && v.getLayoutParams() instanceof MarginLayoutParams) {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) v.getLayoutParams();
                    child_right_margin = marginLayoutParams.rightMargin;
                    child_left_margin = marginLayoutParams.leftMargin;
                    child_top_margin = marginLayoutParams.topMargin;
                    child_bottom_margin = marginLayoutParams.bottomMargin;
                }

                // Centres the child in the layout's height. The top padding and top margin are
                // added on top, so they push it further down; a height of 100 with a child of 60
                // gives 20.
                int translate_top = ((bottom - top) - child_height) / 2;
                // The first child ends at the right padding less its right margin. With width 300,
                // no padding or margins, children 40 wide and overlap 10, the first spans 260 to
                // 300; the cursor falls by 30, so the second spans 230 to 270.
                int child_right = previousRight - getPaddingLeft() + getWidth() - getPaddingRight() - child_right_margin;
                int child_left = child_right - child_width;
                int child_top = top_padding + child_top_margin;
                int child_bottom = child_top + child_height;

                v.layout(child_left, child_top + translate_top, child_right, child_bottom + translate_top);


                previousRight -=  child_right_margin + child_width + child_left_margin - overlap;
            } else {
                if (v.getLayoutParams() != null && v.getLayoutParams() instanceof MarginLayoutParams) {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) v.getLayoutParams();

                    // Each child after index 0 has its left margin cut by overlap. With no
                    // padding, width 40 and overlap 10, child 0 spans 0 to 40 and child 1 spans 30
                    // to 70. The test uses the child index, so skipped GONE children still count.
                    child_left_margin = i == 0 ? marginLayoutParams.leftMargin : marginLayoutParams.leftMargin - overlap;
                    child_right_margin = marginLayoutParams.rightMargin;
                    child_top_margin = marginLayoutParams.topMargin;
                    child_bottom_margin = marginLayoutParams.bottomMargin;
                } else {
                    // Without margin params, only the overlap shift applies, and only after index
                    // 0.
                    child_left_margin =  i == 0 ? child_left_margin : -overlap;
                }

                int translate_top = ((bottom - top) - child_height) / 2;
                int child_left = previousRight + child_left_margin;
                int child_top = top_padding + child_top_margin;
                int child_right = child_left + child_width;
                int child_bottom = child_top + child_height;

                v.layout(child_left, child_top + translate_top, child_right, child_bottom + translate_top);


                previousRight += child_left_margin + child_width + child_right_margin;
            }

            // Applied after the child is placed, so children at index maxItemCount or beyond keep
            // their slot but are not drawn.
            v.setVisibility(i < maxItemCount ? View.VISIBLE : View.INVISIBLE);

        }
    }

    /**
     * Does not request a layout; the new value applies on the next layout pass.
     */
    public void setOverlap(int overlap) {
        this.overlap = overlap;
    }

    public final void addQueuedView(View view) {
        // Views that already have a parent are ignored. Added views are made non-clickable and
        // non-focusable and go to index 0: the leftmost slot in forward order, the rightmost in
        // reverse.
        if (view.getParent() == null) {
            view.setClickable(false);
            view.setFocusable(false);
            view.clearFocus();

            addView(view, 0);
        }
    }


    public void setMaxItemCount(int count) {
        maxItemCount = count;
    }

    public int getMaxItemCount() {
        return maxItemCount;
    }

}
