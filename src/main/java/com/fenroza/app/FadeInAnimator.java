package com.fenroza.app;

import android.support.v7.widget.RecyclerView;

/**
 * Fade-style item animator. Delays and the interpolator come from BaseItemAnimator, and each
 * animation gets a listener tied to its own holder.
 */
public final class FadeInAnimator extends BaseItemAnimator {

    @Override protected final void prepareForRemove( RecyclerView.ViewHolder holder) {
        // Alpha 0 leaves the removed row fully transparent.
        ViewCompatHelper.setAlpha(holder.itemView, 0.0F);
    }

    @Override protected final void animateRemoveImpl( RecyclerView.ViewHolder holder) {
      ViewCompatHelper.animate(holder.itemView).a(0.0F).a(j).a(interpolator).a(new RemoveAnimatorListener(holder)).b(getRemoveDelay(holder)).c();
    }

    @Override protected final void animateAddImpl( RecyclerView.ViewHolder holder) {
      ViewCompatHelper.animate(holder.itemView).a(1.0F).a(i).a(interpolator).a(new AddAnimatorListener(holder)).b(getAddDelay(holder)).c();
    }

}
