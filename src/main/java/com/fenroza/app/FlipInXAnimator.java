package com.fenroza.app;

import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

/**
 * Flips rows about the horizontal axis. 0 degrees is the flat resting position.
 */
public final class FlipInXAnimator extends BaseItemAnimator {

  public FlipInXAnimator() {
  }

  public FlipInXAnimator( Interpolator interpolator) {
    this.interpolator = interpolator;
  }

    @Override protected final void prepareForRemove( RecyclerView.ViewHolder holder) {
    // At 90 degrees about the X axis the row is edge-on, so none of its face is visible.
    ViewCompatHelper.setRotationX(holder.itemView, 90.0F);
  }

    @Override protected final void animateRemoveImpl( RecyclerView.ViewHolder holder) {
    ViewCompatHelper.animate(holder.itemView).d(90.0F).a(j).a(interpolator).a(new RemoveAnimatorListener(holder)).b(getRemoveDelay(holder)).c();
  }

    @Override protected final void animateAddImpl( RecyclerView.ViewHolder holder) {
    ViewCompatHelper.animate(holder.itemView).d(0.0F).a(i).a(interpolator).a(new AddAnimatorListener(holder)).b(getAddDelay(holder)).c();
  }
}
