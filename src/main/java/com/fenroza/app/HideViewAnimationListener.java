package com.fenroza.app;

import android.view.View;
import android.view.animation.Animation;

final class HideViewAnimationListener implements Animation.AnimationListener
{
    final PostDetailActivity activity;
    final View view;
    
    HideViewAnimationListener(final PostDetailActivity activity, final View view) {
        this.activity = activity;
        this.view = view;
    }
    
    @Override
    public final void onAnimationEnd(final Animation animation) {
        // The view leaves the layout only after the animation ends, so it stays visible while
        // animating.
        this.view.setVisibility(View.GONE);
    }
    
    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }
    
    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
