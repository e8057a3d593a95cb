/*
 * Item animator that fades rows: added items animate their alpha to 1 and removed items to 0, with
 * durations, delays and listeners taken from BaseItemAnimator.
 */
package com.fenroza.app;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

public final class FadeInAnimator extends BaseItemAnimator {

    /**
     * Puts the view at alpha 0, the same value the remove animation ends at and the add animation
     * runs up from.
     */
    @Override protected final void prepareForRemove( RecyclerView.ViewHolder holder) {
        ViewCompat.setAlpha(holder.itemView, 0.0F);
    }

    @Override protected final void animateRemoveImpl( RecyclerView.ViewHolder holder) {
      ViewCompat.animate(holder.itemView).alpha(0.0F).setDuration(getRemoveDuration()).setInterpolator(interpolator).setListener(new RemoveAnimatorListener(holder)).setStartDelay(getRemoveDelay(holder)).start();
    }

    @Override protected final void animateAddImpl( RecyclerView.ViewHolder holder) {
      ViewCompat.animate(holder.itemView).alpha(1.0F).setDuration(getAddDuration()).setInterpolator(interpolator).setListener(new AddAnimatorListener(holder)).setStartDelay(getAddDelay(holder)).start();
    }

}
