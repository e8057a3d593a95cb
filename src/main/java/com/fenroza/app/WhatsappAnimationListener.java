package com.fenroza.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener the start-animation task attaches to whatsappIcon; start and end only defer to the
 * adapter defaults.
 */
final class WhatsappAnimationListener extends AnimatorListenerAdapter
{
    final WhatsappAnimationTask task;
    
    WhatsappAnimationListener(final WhatsappAnimationTask task) {
        super();
        this.task = task;
    }
    
    @Override
    public final void onAnimationEnd(final Animator animator) {
        super.onAnimationEnd(animator);
    }
    
    @Override
    public final void onAnimationStart(final Animator animator) {
        super.onAnimationStart(animator);
    }
}
