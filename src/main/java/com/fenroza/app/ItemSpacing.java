/*
 * Supplies a RecyclerView decoration that reserves a fixed gap, in pixels, below each item.
 */
package com.fenroza.app;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ItemSpacing {

    public static RecyclerView.ItemDecoration createSpacing(int bottomSpacingPx) {
        return new SpacingDecoration(bottomSpacingPx);
    }

    static final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int bottomSpacing;

        public SpacingDecoration(int bottomSpacing) {
            this.bottomSpacing = bottomSpacing;
        }

        // Adds the spacing below every item
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // RecyclerView passes a zeroed rect, so the other sides stay 0; a value of 16 leaves
            // 16 px under each item.
            outRect.bottom = bottomSpacing;
        }
    }
}
