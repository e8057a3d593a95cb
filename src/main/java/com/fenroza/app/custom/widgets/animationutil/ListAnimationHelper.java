package com.fenroza.app.custom.widgets.animationutil;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.makefriends.status.video.R;
import com.fenroza.app.AnimationEffect;
import com.fenroza.app.AnimationEffects;

import java.util.HashSet;

/**
 * Animates list rows as they scroll into view and forwards every scroll callback to an optional
 * listener after updating its own state. Rows present at the first layout never slide in.
 */
public class ListAnimationHelper implements OnScrollListener{

    private boolean touchScrolling;
    /** Listener that receives the forwarded scroll events */
    private OnScrollListener scrollListener;
    /** Defines how long the animation should take */
    public int animDuration = 300;
    /** Defines incoming animation */
    public AnimationEffect animator = null;
    /** Is list scrolling (only when touch scrolling) */
    public boolean isScrolling  = false;
    /** First visible item on the screen */
    private int firstVisible  = -1;
    /** Last visible item on the screen */
    private int lastVisible  = -1;
    /** If animation should be done only while the list is flinging */
    public boolean animateWhenIdle;
    /** Stores already animated positions, to prevent redoing the animations (if animateOnce is true) while scrolling down and back up */
    private final HashSet<Integer> animatedPositions  = new HashSet<Integer>();
    /** If animations should be executed only once */
    public boolean animateOnce;
    /** Helps to stop animation when scrolling too fast */
    private int lastPosition = 0;
    private long lastTime = 0;
    private double scrollSpeed = 0;
    /** Speed limit to determine when the animation should stop */
    public int speedLimit = 0;
    /** If child's of a single view should be animated (for containers) */
    public boolean animateChildren;

    public ListAnimationHelper(Context context, AttributeSet attrs)
    {
        // Used when there is no context or attribute set. A speed limit of 0 turns off both speed
        // tracking and the speed check.
        int anim = 14;
        int limit = 0;
        if(context != null && attrs != null) {
            // Attributes are read by index within the styleable array, so these indexes must
            // follow its declared order.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimeListView);
            anim = a.getInteger(0, 14);
            limit = a.getInteger(1, 0);
            animateOnce = a.getBoolean(3, false);
            animateWhenIdle = a.getBoolean(2, false);
            animateChildren = a.getBoolean(4, false);
            // Recycled only after the last read, because the TypedArray must not be used once it
            // has been returned.
            a.recycle();
        }

        // Always applied, so the no-argument constructor also gets the default effect.
        setAnimationStyle(anim);
        speedLimit = limit;
    }

    public ListAnimationHelper(){
        this(null,null);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {

            case SCROLL_STATE_IDLE:
                isScrolling = false;
                touchScrolling = false;
                break;

            // A touch scroll starts the scrolling state. A following fling keeps isScrolling true
            // until the list goes idle.
            case SCROLL_STATE_TOUCH_SCROLL:
                isScrolling = true;
                touchScrolling = false;
                break;

            case SCROLL_STATE_FLING:
                // Despite its name, touchScrolling is true only while flinging. animateWhenIdle
                // therefore restricts animation to flings.
                touchScrolling = true;
                break;

            default:
                break;
        }

        if(this.scrollListener != null) {
            this.scrollListener.onScrollStateChanged(absListView, scrollState);
        }
    }

    /** Scroll listener for AbsListView */
    @Override
    public final void onScroll(AbsListView absListView, int firstVisItem, int visItemCount, int totalItemCount) {
        // Animation runs before the forwarded listener sees the event.
        onLayoutChanged(absListView, firstVisItem, visItemCount);

        if(this.scrollListener != null) {
            this.scrollListener.onScroll(absListView, firstVisItem, visItemCount, totalItemCount);
        }
    }

    /** Updates estimated scrolling speed */
    private void updateSpeed(int position)
    {
        // With no limit, scrollSpeed stays 0 and is never compared.
        if(speedLimit <= 0) return;

        if(lastPosition != position)
        {
            long time = System.currentTimeMillis();
            long timeMS = time - lastTime;
            if(timeMS < 1)
            {
                double speed = ((double)1 / timeMS) * 1000;
                if(speed < scrollSpeed * 0.9f)
                    scrollSpeed *= 0.9f;
                else if(speed > scrollSpeed * 1.1f)
                    scrollSpeed *= 1.1f;
                else
                    scrollSpeed = speed;
            }
            else
            {
                // Speed is first-visible positions per second. For example, a position change 50
                // ms after the previous one gives 1 / 50 × 1000 = 20.
                scrollSpeed = ((double)1 / timeMS) * 1000;
            }
            // Time is measured only between changes of the first visible position, not between
            // scroll callbacks.
            lastPosition = position;
            lastTime = time;
        }
    }

    /** Called for each item that becomes visible while scrolling */
    private void onItemVisible(View itemView, int pos, int direction)
    {
        if(!isScrolling) return;
        if(animateOnce && animatedPositions.contains(pos)) return;
        if(animateWhenIdle && !touchScrolling) return;
        // Rows that appear faster than speedLimit positions per second are shown without
        // animation.
        if(speedLimit > 0 && speedLimit < scrollSpeed) return;

        if(animateChildren){
            // When animateChildren is set, each row view must be a ViewGroup, and every direct
            // child is animated on its own.
            ViewGroup vg = (ViewGroup)itemView;
            for(int x = 0; x < vg.getChildCount(); x++){
                slideIn(vg.getChildAt(x), direction);
            }
        }else {
            slideIn(itemView, direction);
        }

        // Positions are recorded even when animateOnce is off, but they are only consulted when it
        // is on.
        animatedPositions.add(pos);
    }

    private void slideIn(View view, int direction){
        if(view == null) return;

        ViewPropertyAnimator vpa = view.animate().setDuration(animDuration).setInterpolator(new DecelerateInterpolator());

        // Any direction that is not positive, including 0, animates as -1.
        int directionInt = -1;
        if(direction > 0)
            directionInt = 1;

        // The effect sets the start state before the animation target is queued, so the view
        // starts from its offset position.
        animator.setInitialState(view, directionInt);
        animator.animateToState(view, directionInt, vpa);
        vpa.start();
    }

    /** Calls onItemVisible for the items that became visible on the screen since the last layout */
    public final void onLayoutChanged(ViewGroup parent, int firstVisibleItem, int visibleItemCount)
    {
        // Stays false until one layout has been recorded, so the first call has no previous range
        // to compare against.
        boolean directionSet = this.firstVisible != -1 && this.lastVisible != -1;
        // For example, first 10 with 5 visible gives 14.
        int lastVisibleItem = (firstVisibleItem + visibleItemCount) - 1;

        if(isScrolling && directionSet)
        {
            updateSpeed(firstVisibleItem);
            // Rows above the previous first position came in from the top. Child 0 is the first
            // visible row, so offset a is also the child index. For example, moving from first 12
            // to 10 animates positions 10 and 11 at children 0 and 1.
            for(int a = 0; a + firstVisibleItem < this.firstVisible; a++)
                onItemVisible(parent.getChildAt(a), a + firstVisibleItem, -1);
            // Rows beyond the previous last position are walked back from the new last row. For
            // example, with first 12, previous last 14 and new last 16, positions 16 and 15 map to
            // children 4 and 3.
            for(int a = 0; lastVisibleItem - a > this.lastVisible; a++)
                onItemVisible(parent.getChildAt((lastVisibleItem - firstVisibleItem) - a), lastVisibleItem - a, 1);
        }
        else if(!directionSet)
        {
            // Marks the initially shown rows as already animated, so with animateOnce they never
            // slide in later.
            for(int a = firstVisibleItem; a <= lastVisibleItem; a++)
                animatedPositions.add(a);
        }
        // The range is stored on every call, even when not scrolling, so the next scroll compares
        // against the latest layout.
        this.firstVisible = firstVisibleItem;
        this.lastVisible = lastVisibleItem;
    }

    /** Sets current animation style for the incoming animation */
    public final void setAnimationStyle(int id) {
        animator = AnimationEffects.forType(id);
    }
}
