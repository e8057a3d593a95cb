/*
 * A bottom sheet holding a list, whose top bar corners reshape as the sheet is dragged. When
 * attached to a window it looks up its BottomSheetBehavior, starts hidden and installs
 * SheetSlideCallback. That callback rounds the top bar's background by slide offset, applies it to
 * the whole sheet, and scrolls the list back to its first item when the sheet hides.
 */
package com.fenroza.app.features.meetups.reactions;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.makefriends.status.video.R;

public final class UserReactionsBottomSheetActivity extends LinearLayout {
    @BindView(R.id.activity_picker_top_bar) FrameLayout topBar;
    @BindView(R.id.activities_popup) RecyclerView activitiesRecycler;
    @BindView(R.id.close_icon) ImageView closeIcon;
    private BottomSheetBehavior<LinearLayout> sheetBehavior;
    private ActivityCallback callback;

    public interface ActivityCallback {

    }

    protected UserReactionsBottomSheetActivity() {
        super(null);
    }

    public UserReactionsBottomSheetActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // BottomSheetBehavior.from throws unless this view's layout params carry a
        // BottomSheetBehavior, so the sheet must sit in a CoordinatorLayout declared with one;
        // every attach re-hides it.
        sheetBehavior = BottomSheetBehavior.from(this);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.setBottomSheetCallback(new SheetSlideCallback());
    }

    public final void setActivityCallback(ActivityCallback activityCallback) {
        callback = activityCallback;
    }

    final class SheetSlideCallback extends BottomSheetBehavior.BottomSheetCallback {
        private GradientDrawable cornerDrawable;
        /**
         * Read from the outer view's resources when the callback is built in onAttachedToWindow,
         * so the dimensions are fixed for that attach.
         */
        private final float expandedRadius = getResources().getDimension(R.dimen.activity_expanded_corner_radius);
        private final float collapsedRadius = getResources().getDimension(R.dimen.activity_popup_collapsed_corner_radius);
        /**
         * GradientDrawable radii come as x/y pairs for top-left, top-right, bottom-right and
         * bottom-left, so only the two top corners are rounded and the bottom stays square.
         */
        private final float[] expandedCorners = new float[] { expandedRadius, expandedRadius, expandedRadius, expandedRadius, 0, 0, 0, 0 };
        private final float[] collapsedCorners = new float[] { collapsedRadius, collapsedRadius, collapsedRadius, collapsedRadius, 0, 0, 0, 0 };
        /**
         * Reused on every slide; only its first four entries are rewritten, so the bottom corners
         * stay at 0.
         */
        private final float[] transitionCorners = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };

        @Override
        public final void onStateChanged(View bottomSheet, int newState) {
            if (callback != null) {

            }

            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                activitiesRecycler.scrollToPosition(0); // reset the list to the top once the sheet is hidden
            }
        }

        @Override
        public final void onSlide(View bottomSheet, float slideOffset) {
            // Fetched lazily on the first slide, once topBar is bound; its background must be a
            // GradientDrawable, and mutate keeps the radius changes from reaching other views that
            // share its state.
            if (cornerDrawable == null) {
                cornerDrawable = (GradientDrawable) topBar.getBackground();
                cornerDrawable.mutate();
            }

            if (slideOffset == 1.0f) {
                cornerDrawable.setCornerRadii(expandedCorners);
            } else if (slideOffset < 0.7f) {
                cornerDrawable.setCornerRadii(collapsedCorners);
            } else if (slideOffset >= 0.7f) {
                // The radius falls linearly from collapsedRadius at offset 0.7 toward 0 near 1.0:
                // with a collapsed radius of 12 and offset 0.85, 12 - 12 * (1 - 0.15 / 0.3) = 6.
                final float transition = collapsedRadius - (collapsedRadius * (1 - ((1 - slideOffset) / 0.3f)));
                transitionCorners[0] = transitionCorners[1] = transitionCorners[2] = transitionCorners[3] = transition;
                cornerDrawable.setCornerRadii(transitionCorners);
            }

            bottomSheet.setBackground(cornerDrawable);
        }
    }
}
