/*
 * Arranges the visible children left to right in rows, and starts a new row when the next child,
 * its horizontal margins and the right padding would pass the available width. onMeasure walks the
 * children using the sizes that RelativeLayout's own measure pass gave them, and adds up the row
 * heights to choose its height. onLayout repeats a matching wrapping walk to place them. With
 * gravity CENTER or CENTER_HORIZONTAL, onLayout hands each finished row to layoutLine, which
 * centers it and counts the non-empty rows that getRows returns.
 */
package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

public class HorizontalFlowLayout extends RelativeLayout {
    /**
     * Counts the rows holding at least one visible child. It is reset at the start of each
     * onLayout and only layoutLine increments it, so it stays 0 unless centering is on.
     */
    private int rows;

    public HorizontalFlowLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightUsed;

        // Runs RelativeLayout's measurement so that every child has a measured size before the
        // loop reads it. The dimension it sets is replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec width is both the wrapping limit and the width this view reports, whatever its
        // mode.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int lineHeight = 0;
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();
        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();
        int x = leftPadding;
        int y = topPadding;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int width_margin = 0;
            int height_margin = 0;

            if (child.getLayoutParams() != null && child.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                width_margin = lp.leftMargin + lp.rightMargin;
                height_margin = lp.topMargin + lp.bottomMargin;
            }

            // If the width with this view will exceed our max desired width, then create a new line
            if (x + width_margin + childWidth + rightPadding > desiredWidth) {
                // Start over a new line
                x = leftPadding;
                // The previous row's height is added to y, and the new row's height starts from
                // this child alone. Example: heights 30 and 50 on row one and 40 on row two give y
                // = top + 50, then heightUsed = top + 90 + bottom.
                y += lineHeight;
                lineHeight = childHeight + height_margin;
            } else {
                lineHeight = Math.max(lineHeight, childHeight + height_margin);
            }

            x += childWidth + width_margin;
        }

        // The last row's height is added here, because the loop only adds a row's height when the
        // next row begins.
        heightUsed = y + lineHeight + bottomPadding;

        // Under UNSPECIFIED the content height is used. Under AT_MOST it is used only if smaller
        // than the limit (limit 500 with content 90 gives 90, content 600 gives 500). Under
        // EXACTLY the spec height is used.
        setMeasuredDimension(desiredWidth, (heightMode == MeasureSpec.UNSPECIFIED ||
                heightMode == MeasureSpec.AT_MOST && heightUsed < desiredHeight) ? heightUsed : desiredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        rows = 0;
        // RelativeLayout.getGravity needs API 16. Below that, gravity stays 0 and centering stays
        // off.
        int gravity = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? this.getGravity() : 0;
        boolean horizontalCenteringEnabled = false;

        // Only an exact CENTER or CENTER_HORIZONTAL value turns centering on. A combination such
        // as CENTER_HORIZONTAL|TOP compares unequal and keeps left-aligned placement.
        switch (gravity) {
            case Gravity.CENTER:
            case Gravity.CENTER_HORIZONTAL:
                horizontalCenteringEnabled = true;
        }

        // Counts the child indices in the current row, gone ones included, so layoutLine can count
        // back from the row's last index to its first.
        int rowViewCount = 0;
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gone children are counted so that the index range given to layoutLine stays
            // contiguous; layoutLine skips them. If the last child is gone, the final row is
            // flushed here, because the flush at the loop's end is never reached.
            if (child.getVisibility() == GONE) {
                rowViewCount++;
                if (horizontalCenteringEnabled && i == getChildCount() - 1) {
                    layoutLine(rowViewCount, i, (r - l), y);
                }
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int width_margin = 0;
            int height_margin = 0;
            int left_margin_space = 0;
            int top_margin_space = 0;

            if (child.getLayoutParams() != null && child.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                width_margin = lp.leftMargin + lp.rightMargin;
                height_margin = lp.topMargin + lp.bottomMargin;
                left_margin_space = lp.leftMargin;
                top_margin_space = lp.topMargin;
            }

            // If the width with this view will exceed our max desired width, then create a new line
            if (x + width_margin + childWidth + getPaddingRight() > (r - l)) {
                if (horizontalCenteringEnabled) {
                    // The finished row ends at i - 1. y still holds that row's top, because y is
                    // advanced only after this call.
                    layoutLine(rowViewCount, i - 1, (r - l), y);
                }
                // Start over a new line
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = childHeight + height_margin;
                // The wrapping child is the first member of the new row.
                rowViewCount = 1;
            } else {
                lineHeight = Math.max(lineHeight, childHeight + height_margin);
                rowViewCount++;
            }

            // Without centering, each child is placed at once, offset by its left and top margins.
            // With centering, placement waits until layoutLine handles the whole row.
            if (!horizontalCenteringEnabled) {
                child.layout(x + left_margin_space, y + top_margin_space, x + childWidth + left_margin_space, y + childHeight + top_margin_space);
            }
            x += width_margin + childWidth;
            if (horizontalCenteringEnabled && i == getChildCount() - 1) {
                layoutLine(rowViewCount, i, (r - l), y);
            }
        }
    }

    /**
     * Places the numberOfViews children ending at viewIndex as one row with top y. The first pass
     * adds up the widths, margins and both paddings; the second places the children from a start x
     * that centers the row inside the padded area. Example: width 300, padding 10 on each side,
     * two children 80 wide: the total is 180, x = 10 + 60 = 70, and the children sit at 70 and
     * 150, leaving 70 on each side.
     */
    private void layoutLine(int numberOfViews, int viewIndex, int width /*Width of view group*/, int y) {
        int x;
        int firstIndex = viewIndex - numberOfViews + 1;
        float totalWidth = (float) getPaddingLeft() + (float) getPaddingRight();

        boolean viewInTheLine = false;

        int count = 0, childWidth;
        while (count < numberOfViews) {
            View v = getChildAt(firstIndex + count);

            if (v.getVisibility() == GONE) {
                count++;
                continue;
            }

            totalWidth += v.getMeasuredWidth();

            if (v.getLayoutParams() != null && v.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayout = (MarginLayoutParams) v.getLayoutParams();

                totalWidth += marginLayout.leftMargin + marginLayout.rightMargin;
            }
            viewInTheLine = true;
            count++;
        }

        // A row made only of gone children is not counted.
        if (viewInTheLine) {
            rows++;
        }

        // The division is done in float and truncated by the cast. A row wider than width gives a
        // negative offset, so x starts left of the padding.
        x = (int) (getPaddingLeft() + ((width - totalWidth) / 2f));

        count = 0;

        while (count < numberOfViews) {

            // Every child is laid out in turn - horizontally
            View child = getChildAt(firstIndex + count);

            if (child.getVisibility() == GONE) {
                count++;
                continue;
            }

            childWidth = child.getMeasuredWidth();

            int childHeight = child.getMeasuredHeight();

            int topMargin = 0;
            int leftMargin = 0;
            int rightMargin = 0;

            if (child.getLayoutParams() != null && child.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayout = (MarginLayoutParams) child.getLayoutParams();
                topMargin = marginLayout.topMargin;
                leftMargin = marginLayout.leftMargin;
                rightMargin = marginLayout.rightMargin;
            }

            child.layout(x + leftMargin, y + topMargin, x + childWidth + leftMargin, y + childHeight + topMargin);
            x += childWidth + leftMargin + rightMargin; // Plus width of each child and White Space
            count++;
        }
    }

    /**
     * Returns the count from the most recent layout pass, which is 0 when centering is off.
     */
    public int getRows() {
        return rows;
    }
}
