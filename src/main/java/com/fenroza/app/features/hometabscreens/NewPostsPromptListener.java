/*
 * Animator listener for the new-posts badge. When the animation starts, it writes the count and
 * label into the activity's message badge, makes it visible and places it over the chat footer
 * item. When the animation ends, it posts hideMsgNotifRunnable to run 5 s later, which fades the
 * badge out; cancel and repeat do nothing.
 */
package com.fenroza.app.features.hometabscreens;

import android.animation.Animator;
import android.view.View;

import com.fenroza.app.PixelUtils;
import com.makefriends.status.video.R;

public final class NewPostsPromptListener implements Animator.AnimatorListener {
    final HomeTabScreenActivity activity;
    final int count;

    public NewPostsPromptListener(HomeTabScreenActivity homeActivity, int unfilteredPosts) {
        super();
        this.activity = homeActivity;
        this.count = unfilteredPosts;
    }

    public final void onAnimationStart(Animator animation) {
        this.activity.msgNotifCountText.setText(String.format("%s %s", new Object[]{String.valueOf(this.count), this.activity.getString(R.string.num_new_posts)}));
        this.activity.msgNotifView.setVisibility(View.VISIBLE);
        // Centred over the chat item: x + (width − badge width)/2, so 200 + (180 − 120)/2 = 230.
        this.activity.msgNotifView.setX(this.activity.tabItems[1].getX() + (this.activity.tabItems[1].getWidth() - this.activity.msgNotifView.getWidth()) / 2);
        this.activity.msgNotifView.setY(this.activity.footerNavBar.getY() + ((float) this.activity.footerNavBar.getHeight()) - ((float) PixelUtils.toPixels(this.activity.activityContext, 55)) - ((float) this.activity.notifCountView.getHeight()));
    }

    public final void onAnimationEnd(Animator animation) {
        this.activity.uiHandler.postDelayed(this.activity.hideMsgNotifRunnable, 5000);
    }

    public final void onAnimationCancel(Animator animation) {
    }

    public final void onAnimationRepeat(Animator animation) {
    }
}
