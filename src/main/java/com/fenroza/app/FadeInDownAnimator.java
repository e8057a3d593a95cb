package com.fenroza.app;

import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

public final class FadeInDownAnimator extends BaseItemAnimator {

    public FadeInDownAnimator() {
    }

    /**
     * Stores the interpolator as given. The no-arg constructor keeps whatever BaseItemAnimator
     * assigns.
     */
    public FadeInDownAnimator( Interpolator interpolator) {
        this.interpolator = interpolator;
    }


    @Override protected final void prepareForRemove( RecyclerView.ViewHolder holder) {
        // A negative Y offset of a quarter of the row height, e.g. a 200 px row is placed 50 px
        // above its slot.
        ViewCompatHelper.setTranslationY(holder.itemView, -holder.itemView.getHeight() * 0.25f);
        ViewCompatHelper.setAlpha(holder.itemView, 0.0F);
    }

    @Override protected final void animateRemoveImpl( RecyclerView.ViewHolder holder) {
      // Uses the same quarter-height offset as prepareForRemove, recomputed from the row's current
      // height.
      ViewCompatHelper.animate(holder.itemView).c(-holder.itemView.getHeight() * 0.25f).a(0.0F).a(j).a(interpolator).a(new RemoveAnimatorListener(holder)).b(getRemoveDelay(holder)).c();
    }

    @Override protected final void animateAddImpl( RecyclerView.ViewHolder holder) {
      ViewCompatHelper.animate(holder.itemView).c(0.0F).a(1.0F).a(i).a(interpolator).a(new AddAnimatorListener(holder)).b(getAddDelay(holder)).c();
    }

}
