/*
 * Item decoration for a two-column RecyclerView grid. The first row gets a custom top offset and
 * the last row a custom bottom offset. Every other edge gets half the spacing, so two neighbouring
 * items add up to the full gap.
 */
package com.fenroza.app;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
    private static final String logTag = "ash";

    private final int spanCount;
    private final int topOffset;
    private final int bottomOffset;
    private final int spacing;

    public GridSpacingDecoration(int top, int space, int bottom)
    {
        spanCount = 2;
        this.topOffset = top;
        this.spacing = space;
        this.bottomOffset = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        int itemPos = parent.getChildAdapterPosition(view);
        // Example: with two columns, positions 0 and 1 are row 0 and positions 2 and 3 are row 1.
        int row = itemPos / spanCount;



        if (row == 0) {
            outRect.top = topOffset;
        } else
        {
            outRect.top = spacing / 2;
        }

        outRect.left = spacing / 2;
        outRect.right = spacing / 2;

        // Index of the last row: with 5 items, (5 - 1) / 2 = 2, so only position 4 gets
        // bottomOffset; with 4 items it is 1, covering positions 2 and 3.
        int totalRows = (parent.getAdapter().getItemCount() - 1) / spanCount;
        int lastRow = itemPos / spanCount;

        if (lastRow == totalRows) {
            outRect.bottom = bottomOffset;
        } else
        {
            outRect.bottom = spacing / 2;
        }
    }
}
