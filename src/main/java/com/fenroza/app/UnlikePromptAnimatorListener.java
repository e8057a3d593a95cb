/*
 * Listener for an animation on the post detail screen that keeps the activity it was made for.
 * None of its four callbacks changes any state.
 */
package com.fenroza.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Cancel and repeat events are ignored; start and end only defer to the adapter's default
 * handling.
 */
final class UnlikePromptAnimatorListener extends AnimatorListenerAdapter
{
    final PostDetailActivity activity;
    
    UnlikePromptAnimatorListener(final PostDetailActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onAnimationCancel(final Animator animator) {
    }
    
    @Override
    public final void onAnimationEnd(final Animator animator) {
        // AnimatorListenerAdapter's own methods are empty, so this super call and the one in
        // onAnimationStart add no behavior.
        super.onAnimationEnd(animator);
    }
    
    @Override
    public final void onAnimationRepeat(final Animator animator) {
    }
    
    @Override
    public final void onAnimationStart(final Animator animator) {
        super.onAnimationStart(animator);
    }
}
