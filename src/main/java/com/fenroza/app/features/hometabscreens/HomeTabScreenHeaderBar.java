/*
 * Header bar for the home tab screens that inflates its layout into itself and offers setters for
 * the title, the title background, a language dot, an invite count and a notification count. The
 * constructor looks up the child views, fills the invite count from AppPrefs and shows the
 * language dot only when the first_session_of_the_day preference is true. The notification count
 * fades in when new notifications are reported and fades out to INVISIBLE otherwise. Both paths
 * share the view's single property animator, and the fade-in clears the listener that the fade-out
 * installs, so only a fade-out carries the end callback that hides the view.
 */
package com.fenroza.app.features.hometabscreens;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.NotificationCount;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.TypefaceHelper;
import com.makefriends.status.video.R;

public class HomeTabScreenHeaderBar extends FrameLayout {

	TextView inviteCountView;
    TextView titleView;
    TextView notificationCountView;
    LinearLayout titleLayout;
    ImageView arrowView;
	View languageIndicator;

	public HomeTabScreenHeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.home_tab_header_bar_layout, this);

		notificationCountView = (TextView) findViewById(R.id.textview_notification_count);

		inviteCountView = (TextView) findViewById(R.id.textview_invite_count);
		// Lato bold is applied to the invite count, and a medium Lato face is loaded from assets
		// for the title further down.
		TypefaceHelper.applyFont(context, inviteCountView, "LATO_BOLD");

        // This runs before the title and other views are looked up, which works because
        // updateInviteCount touches only inviteCountView, already assigned just above.
        updateInviteCount();

        titleView = (TextView) findViewById(R.id.headerTitle);
        // The typeface is created from the asset file on every construction of this view, not
        // cached here.
        titleView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/LATO-MEDIUM.ttf"));

        titleLayout = (LinearLayout) findViewById(R.id.ll_header_title);

		arrowView = (ImageView) findViewById(R.id.imageview_title_down_arrow);

		languageIndicator = findViewById(R.id.indicator_dot);

		// A missing preference reads as false, so the language dot starts hidden unless the flag
		// was explicitly stored as true.
		if (AppPrefs.getPreferences().getBoolean("first_session_of_the_day", false)){
			languageIndicator.setVisibility(VISIBLE);

		}else {
			languageIndicator.setVisibility(GONE);
		}
    }

    public void setLanguageIndicatorVisibility(boolean visibility){
		languageIndicator.setVisibility(visibility ? VISIBLE : GONE);
	}

    public void setHeaderTitle(String title) {
        titleView.setText(title);
    }

    public void setHeaderTitleBackground(boolean isVisible) {
        if(titleLayout != null){
            // Starting from a transparent drawable means passing false actively replaces any
            // earlier title background instead of leaving it in place.
            Drawable background = new ColorDrawable(Color.TRANSPARENT);
            if(isVisible) {
                background = getResources().getDrawable(R.drawable.header_title_background);
            }
            titleLayout.setBackground(background);
        }
    }

    public final void showTitle(){
        titleView.setVisibility(VISIBLE);
    }

    public final void updateNotificationCount(NotificationCount notificationCount, boolean hasNewNotifications){
        if (hasNewNotifications){
            // Only an INVISIBLE view fades in. Alpha is set to 0 before it becomes visible so it
            // does not flash at full opacity. A view that is already visible gets new text and is
            // brought back to full opacity, which also stops a running fade-out.
            if (notificationCountView.getVisibility() == INVISIBLE){
                notificationCountView.setAlpha(0);
                notificationCountView.setVisibility(VISIBLE);
                notificationCountView.setText(String.valueOf(notificationCount.unseenNotifs));
                notificationCountView.animate().setListener(null).alpha(1);
            }else {
                notificationCountView.setText(String.valueOf(notificationCount.unseenNotifs));
                notificationCountView.animate().setListener(null).alpha(1);
            }
        }else {
            hideNotificationCount();
        }
    }

    private void hideNotificationCount(){
        // Only a VISIBLE count fades out; an INVISIBLE or GONE one is left untouched. The view
        // ends INVISIBLE rather than GONE, which matters because updateNotificationCount fades it
        // in only from INVISIBLE.
        if (notificationCountView.getVisibility() == VISIBLE){
            notificationCountView.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Runs when the fade-out finishes, hiding the fully transparent view so it no
                    // longer takes touches or draws.
                    notificationCountView.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    public final void updateInviteCount() {
        if (inviteCountView != null) {
			// The stored count is formatted by TextFormatter.formatCount, and the view is made
			// VISIBLE on every update; nothing in this class hides it again.
			inviteCountView.setText(TextFormatter.formatCount(AppPrefs.getInviteCount()));
			inviteCountView.setVisibility(VISIBLE);
        }
    }
}
