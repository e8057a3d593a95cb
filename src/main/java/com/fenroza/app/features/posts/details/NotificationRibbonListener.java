package com.fenroza.app.features.posts.details;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Runs when the bar's online users have faded out: shows the first queued notification in the
 * ribbon and schedules the next one.
 */
public final class NotificationRibbonListener extends AnimatorListenerAdapter {
    final SmartTopBar bar;

    public NotificationRibbonListener(SmartTopBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        bar.currentlyViewingLayout.setVisibility(View.GONE);
        bar.setNotificationInfo(bar.notificationQueue.get(0));
        bar.ribbonLayout.setAlpha(0.0F);
        bar.ribbonLayout.setVisibility(View.VISIBLE);
        bar.ribbonLayout.animate().alpha(1.0F).setListener(null).setDuration(SmartTopBar.animDuration).start();
        bar.scheduleNextNotification(SmartTopBar.countDownTime);
    }
}
