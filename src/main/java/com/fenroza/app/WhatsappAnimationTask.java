package com.fenroza.app;

final class WhatsappAnimationTask implements Runnable
{
    final PostDetailActivity activity;
    
    WhatsappAnimationTask(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        // The listener is added before playAnimation, so it is registered when the start callback
        // fires.
        this.activity.whatsappIcon.addAnimatorListener(new WhatsappAnimationListener(this));
        this.activity.whatsappIcon.playAnimation();
    }
}
