package com.fenroza.app;

final class PostDetailActivity$StartAnimationTask implements Runnable
{
    final PostDetailActivity activity;
    
    PostDetailActivity$StartAnimationTask(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        // The listener is added before playAnimation, so it is registered when the start callback
        // fires.
        this.activity.whatsappIcon.addAnimatorListener(new PostDetailActivity$StartAnimationTask$AnimatorListener(this));
        this.activity.whatsappIcon.playAnimation();
    }
}
