/*
 * Item animator that fades rows while shifting them vertically by a quarter of their height: added
 * rows return to offset 0 and alpha 1, and removed rows move up and fade out.
 */
package com.fenroza.app;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

public final class FadeInDownAnimator extends BaseItemAnimator {

    public FadeInDownAnimator() {
    }

    /**
     * Replaces the interpolator that both the add and the remove animations use.
     */
    public FadeInDownAnimator( Interpolator interpolator) {
        this.interpolator = interpolator;
    }


    @Override protected final void prepareForRemove( RecyclerView.ViewHolder holder) {
        // Example: a 200 px row is placed 50 px above its slot and fully transparent.
        ViewCompat.setTranslationY(holder.itemView, -holder.itemView.getHeight() * 0.25f);
        ViewCompat.setAlpha(holder.itemView, 0.0F);
    }

    @Override protected final void animateRemoveImpl( RecyclerView.ViewHolder holder) {
      ViewCompat.animate(holder.itemView).translationY(-holder.itemView.getHeight() * 0.25f).alpha(0.0F).setDuration(getRemoveDuration()).setInterpolator(interpolator).setListener(new RemoveAnimatorListener(holder)).setStartDelay(getRemoveDelay(holder)).start();
    }

    @Override protected final void animateAddImpl( RecyclerView.ViewHolder holder) {
      ViewCompat.animate(holder.itemView).translationY(0.0F).alpha(1.0F).setDuration(getAddDuration()).setInterpolator(interpolator).setListener(new AddAnimatorListener(holder)).setStartDelay(getAddDelay(holder)).start();
    }

}
