/*
 * Animator listener whose end callback swaps the currently-viewing strip for the notification
 * ribbon. It shows the head of the SmartTopBar queue with a fade-in and starts the countdown to
 * the next notification.
 */
package com.fenroza.app.features.posts.details;

import android.animation.Animator;
import android.view.View;

public final class NextNotificationListener implements Animator.AnimatorListener {
    final SmartTopBar bar;

    public NextNotificationListener(SmartTopBar topBar) {
        bar = topBar;
    }

    public final void onAnimationStart(Animator arg0) {
    }

    public final void onAnimationRepeat(Animator arg0) {
    }

    public final void onAnimationCancel(Animator arg0) {
    }

    public final void onAnimationEnd(Animator arg0) {
        bar.currentlyViewingLayout.setVisibility(View.GONE);
        // get(0) needs a non-empty queue. The head stays at index 0 while shown and is removed
        // only when the runnable posted by scheduleNextNotification fires.
        bar.setNotificationInfo(bar.notificationQueue.get(0));
        bar.ribbonLayout.setAlpha(0.0f);
        bar.ribbonLayout.setVisibility(View.VISIBLE);
        bar.ribbonLayout.animate().alpha(1.0f).setListener(null).setDuration(SmartTopBar.animDuration).start();
        bar.scheduleNextNotification(SmartTopBar.countDownTime);
    }
}
