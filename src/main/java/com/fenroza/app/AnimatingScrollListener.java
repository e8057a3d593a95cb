/*
 * Feeds a RecyclerView's scroll state and visible range into a ListAnimationHelper, then passes
 * each event on to a delegate listener if one is set. Scroll state changes set the helper's
 * scrolling flag, and each scroll step reports the adapter position of the first attached child
 * and how many children are attached. The helper is configured once, in the constructor: either
 * with style 0 or with a given AnimationEffect as its animator.
 */
package com.fenroza.app;

import android.support.v7.widget.RecyclerView;

import com.fenroza.app.custom.widgets.animationutil.ListAnimationHelper;

public final class AnimatingScrollListener extends RecyclerView.OnScrollListener
{
  private final ListAnimationHelper animationHelper;
  private RecyclerView.OnScrollListener delegate;

  public AnimatingScrollListener()
  {
    this.animationHelper = new ListAnimationHelper();
    this.animationHelper.setAnimationStyle(0);
  }

  public AnimatingScrollListener(AnimationEffect animationEffect)
  {
    this.animationHelper = new ListAnimationHelper();
    this.animationHelper.animator = animationEffect;
  }

  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int newState)
  {
    // DRAGGING and SETTLING both count as scrolling and IDLE clears the flag; any other state
    // leaves the flag as it was.
    switch (newState)
    {
    case RecyclerView.SCROLL_STATE_DRAGGING:
    case RecyclerView.SCROLL_STATE_SETTLING:
      this.animationHelper.isScrolling = true;
      break;
    case RecyclerView.SCROLL_STATE_IDLE:
      this.animationHelper.isScrolling = false;
      break;
    }
    if (this.delegate != null)
      this.delegate.onScrollStateChanged(recyclerView, newState);
  }

  @Override
  public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
  {
    // Child 0 is the first attached view, so startIndex is its adapter position and itemsCount is
    // the number of views currently laid out, not the adapter's size.
    int startIndex = recyclerView.getChildPosition(recyclerView.getChildAt(0));
    int itemsCount = recyclerView.getChildCount();
    recyclerView.getAdapter().getItemCount();
    this.animationHelper.onLayoutChanged(recyclerView, startIndex, itemsCount);
    if (this.delegate != null)
      this.delegate.onScrolled(recyclerView, dx, dy);
  }

  /**
   * Sets three flags on the helper that this listener owns: animateWhenIdle and animateChildren
   * become false, and animateOnce becomes true.
   */
  public final void resetAnimationState()
  {
    this.animationHelper.animateWhenIdle = false;
    this.animationHelper.animateOnce = true;
    this.animationHelper.animateChildren = false;
  }

  /**
   * The value is stored as the helper's animDuration.
   */
  public final void setMode(int animDuration)
  {
    this.animationHelper.animDuration = animDuration;
  }
}
