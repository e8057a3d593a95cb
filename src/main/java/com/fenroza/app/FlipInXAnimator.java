/*
 * Item animator that rotates rows about the X axis: removal turns them to 90 degrees, where they
 * are edge-on and unseen, and adding turns them back to 0.
 */
package com.fenroza.app;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

public final class FlipInXAnimator extends BaseItemAnimator {

  public FlipInXAnimator() {
  }

  /**
   * Replaces the interpolator that both the add and the remove animations use.
   */
  public FlipInXAnimator( Interpolator interpolator) {
    this.interpolator = interpolator;
  }

    @Override protected final void prepareForRemove( RecyclerView.ViewHolder holder) {
    ViewCompat.setRotationX(holder.itemView, 90.0F);
  }

    @Override protected final void animateRemoveImpl( RecyclerView.ViewHolder holder) {
    ViewCompat.animate(holder.itemView).rotationX(90.0F).setDuration(getRemoveDuration()).setInterpolator(interpolator).setListener(new RemoveAnimatorListener(holder)).setStartDelay(getRemoveDelay(holder)).start();
  }

    @Override protected final void animateAddImpl( RecyclerView.ViewHolder holder) {
    // Only rotation is animated and alpha is never touched, so whether the row can be seen depends
    // on the angle alone.
    ViewCompat.animate(holder.itemView).rotationX(0.0F).setDuration(getAddDuration()).setInterpolator(interpolator).setListener(new AddAnimatorListener(holder)).setStartDelay(getAddDelay(holder)).start();
  }
}
