/*
 * Hosts a single child that fills the padded area and can be dragged vertically with a
 * ViewDragHelper. Once released, the child either settles back to rest or slides off by the view's
 * full height. Touches are resolved on first intercept to find the child and a scrollable
 * descendant. A drag direction is allowed only while that descendant cannot scroll further that
 * way. The drag callbacks share viewTop, dragDeltaY and finishRequested: release decides the
 * destination, and the later return to idle reports the swipe-back to the listener along with
 * continuous progress values.
 */
package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import android.support.v4.view.ViewCompat;

public class SwipableView extends ViewGroup {
    public interface OnSwipeBackListener {
        void onSwipeProgress(float progress);

        void onSwipeBack();
    }

    /**
     * Sensitivity 1f keeps the helper's default touch slop.
     */
    private final ViewDragHelper dragHelper;
    private OnSwipeBackListener swipeBackListener;
    private View contentView;
    private View scrollChild;
    /**
     * Set to the view height in onSizeChanged; it is both the full drag distance and the settle
     * target, and stays 0 until the first size change.
     */
    private int swipeRange = 0;
    /**
     * Last drag state seen, kept so onViewDragStateChanged can detect the move from dragging or
     * settling to idle.
     */
    private int dragState = ViewDragHelper.STATE_IDLE;
    /**
     * Raw top proposed by the helper before clamping; its sign gives the swipe direction used when
     * settling off screen.
     */
    private int dragDeltaY = 0;
    /**
     * Absolute distance of the child's top from rest, so upward and downward drags compare alike.
     */
    private int viewTop;
    /**
     * Pixel distance that maps to progress 1 and, on release, finishes the swipe; 0 means use half
     * the height.
     */
    private float finishAnchor = 0.f;
    /**
     * Decided in onViewReleased and read later when the drag returns to idle.
     */
    private boolean finishRequested;
    /**
     * When false, a finished swipe settles back to 0 but still reports onSwipeBack.
     */
    private boolean swipeAwayOnRelease = true;

    public SwipableView(Context context) {
        this(context, null);
    }

    public SwipableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new SwipeDragCallback());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Resolved lazily because children exist only after inflation; with no child getChildAt(0)
        // is null, so this retries on the next event.
        if (contentView == null) {
            if (getChildCount() > 1) {
                throw new IllegalStateException("SwipeView must contains only one direct child");
            }

            contentView = getChildAt(0);
            // A scroll child set through setScrollChild before the first touch is kept.
            if (scrollChild == null && contentView != null) {
                if (contentView instanceof ViewGroup) {
                    findScrollChild((ViewGroup) contentView);
                } else {
                    scrollChild = contentView;
                }
            }
        }

        boolean interceptForDrag;
        // While disabled, any drag in progress is cancelled so the child is not left captured.
        if (isEnabled()) {
            interceptForDrag = dragHelper.shouldInterceptTouchEvent(ev);
        } else {
            interceptForDrag = false;
            dragHelper.cancel();
        }

        // Claims the gesture when the helper wants it, otherwise leaves the choice to ViewGroup.
        return !interceptForDrag ? super.onInterceptTouchEvent(ev) : interceptForDrag;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();

        final int pl = getPaddingLeft(), pt = getPaddingTop();

        if (getChildCount() == 0) {
            return;
        }

        final View child = getChildAt(0);
        // The right edge works out to measuredWidth minus right padding, so the child fills
        // exactly the padded box.
        child.layout(pl, pt, pl + measuredWidth - getPaddingLeft() - getPaddingRight(),
                pt + measuredHeight - getPaddingTop() - getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        // Consumes every event so the helper receives the whole gesture from down to up.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        swipeRange = h;
        // A positive anchor from setFinishAnchor or an earlier size is kept; otherwise half the
        // height, e.g. h = 1000 gives 500. Once set, later size changes leave it as is.
        finishAnchor = finishAnchor > 0 ? finishAnchor : swipeRange * 0.5f;
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation one frame and reposts while the child is still moving.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Our own size comes from the specs first; the single child is then measured exactly to
        // that size minus padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() > 1) {
            throw new IllegalStateException("SwipeView must contains only one direct child.");
        }

        if (getChildCount() > 0) {
            int widthSpec;
            int heightSpec;
            widthSpec = MeasureSpec
                    .makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                            MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec
                    .makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                            MeasureSpec.EXACTLY);

            final View child = getChildAt(0);
            child.measure(widthSpec, heightSpec);
        }
    }

    /**
     * Only direct children of the content are checked; the first list, scroll view, pager or web
     * view wins, else the content group itself is used.
     */
    private void findScrollChild(ViewGroup layout) {
        scrollChild = layout;

        if (layout.getChildCount() > 0) {
            for (int i = 0, count = layout.getChildCount(); i < count; i++) {
                View child = layout.getChildAt(i);
                if (child instanceof AbsListView || child instanceof ScrollView ||
                        child instanceof ViewPager || child instanceof WebView) {
                    scrollChild = child;
                    break;
                }
            }
        }
    }

    /**
     * Pixels; a positive value set before the first size change survives it.
     */
    public void setFinishAnchor(float finishAnchor) {
        this.finishAnchor = finishAnchor;
    }

    public void setSwipeAwayOnRelease(boolean swipeAwayOnRelease) {
        this.swipeAwayOnRelease = swipeAwayOnRelease;
    }

    public void setOnSwipeBackListener(OnSwipeBackListener swipeBackListener) {
        this.swipeBackListener = swipeBackListener;
    }

    public void setScrollChild(View scrollChild) {
        this.scrollChild = scrollChild;
    }

    /**
     * Direction -1 asks whether the content can still scroll toward its top; when it cannot, a
     * downward drag is allowed.
     */
    public final boolean canScrollUp() {
        return ViewCompat.canScrollVertically(scrollChild, -1);
    }

    public final boolean canScrollDown() {
        return ViewCompat.canScrollVertically(scrollChild, 1);
    }

    final class SwipeDragCallback extends ViewDragHelper.Callback {
        private SwipeDragCallback() {
        }

        @Override
        public final void onViewDragStateChanged(int state) {
            // Repeated notifications of the same state are ignored.
            if (state == dragState) {
                return;
            }

            // Reports the swipe only when motion ends: either the child reached the full range,
            // i.e. slid off, or, with swipe-away off, a finish was requested.
            if ((dragState == ViewDragHelper.STATE_DRAGGING ||
                    dragState == ViewDragHelper.STATE_SETTLING) && state == ViewDragHelper.STATE_IDLE) {
                if ((viewTop == swipeRange
                        || (!swipeAwayOnRelease && finishRequested))
                        && swipeBackListener != null) {
                    swipeBackListener.onSwipeBack();
                }
            }
            dragState = state;
        }

        @Override
        public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Reports progress on every move; the magnitude of top is used so both directions
            // count.
            viewTop = Math.abs(top);

            // With finishAnchor 500 and top -250, progress is 0.5; anything beyond the anchor is
            // capped at 1.
            final float swipeProgress = Math.min(1, viewTop / finishAnchor);

            if (swipeBackListener != null) {
                swipeBackListener.onSwipeProgress(swipeProgress);
            }
        }

        @Override
        public final void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Nothing to settle if the child is at rest or already fully off.
            if (viewTop == 0) return;
            if (viewTop == swipeRange) return;

            // A fling counts only when it is mostly vertical, faster than 1200 px/s, and the
            // content is at one of its scroll edges.
            final float threshold = 1200;
            finishRequested = false;

            if (Math.abs(yvel) > Math.abs(xvel) && Math.abs(yvel) > threshold
                    && (!canScrollDown() || !canScrollUp())) {
                finishRequested = true;
            } else if (viewTop >= finishAnchor) {
                finishRequested = true;
            }

            // Also finishes once the raw drag covers a quarter of the range, e.g. range 1000 and
            // dragDeltaY -260.
            finishRequested |= Math.abs(dragDeltaY) >= 0.25f * swipeRange;

            // Destination is the full range signed by drag direction: range 1000 and dragDeltaY
            // 300 gives 1000; dragDeltaY 0 or below gives -1000; no finish or swipe-away off gives
            // 0.
            float settleDestY = swipeAwayOnRelease && finishRequested ? swipeRange : 0;
            if (swipeAwayOnRelease && finishRequested) {
                settleDestY *= dragDeltaY <= 0 ? -1 : 1;
            }
            // True means an animation is needed; computeScroll keeps it going frame by frame.
            if (dragHelper.settleCapturedViewAt(0, (int) settleDestY)) {
                ViewCompat.postInvalidateOnAnimation(SwipableView.this);
            }
        }

        @Override
        public final int getViewVerticalDragRange(View child) {
            // A positive range makes the helper check vertical slop and size settle durations; it
            // is 0 before the first size change.
            return swipeRange;
        }

        @Override
        public final boolean tryCaptureView(View child, int pointerId) {
            // Only the single direct child can be captured.
            return child == contentView;
        }

        @Override
        public final int clampViewPositionVertical(View child, int top, int dy) {
            // Stored before clamping so release can read the intended direction and distance.
            dragDeltaY = top;
            // A downward drag only while the content is at its top, kept between paddingTop and
            // swipeRange; with no padding and range 1000, 1200 becomes 1000.
            if (!canScrollUp() && top > 0) {
                return Math.min(Math.max(top, getPaddingTop()), swipeRange);
            } else if (!canScrollDown() && top < 0) {
                return Math.min(Math.max(top, -swipeRange), getPaddingTop());
            } else {
                // Otherwise the child stays pinned so the inner content can scroll.
                return 0;
            }
        }
    }
}
