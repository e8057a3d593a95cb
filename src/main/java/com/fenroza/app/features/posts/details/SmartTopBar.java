/*
 * A top bar that switches between a currently-viewing strip of online users and a ribbon showing
 * queued chat or meetup notifications. initView binds the views and creates the empty queue, and
 * the other methods rely on both. The head of notificationQueue is the item on screen, and
 * setNotificationInfo fills the title, icon, message and click target from it.
 * scheduleNextNotification posts a delayed runnable that drops the head. If items remain, it
 * cross-fades the content to the next one and reschedules itself; otherwise it fades the ribbon
 * out and the currently-viewing strip in.
 */
package com.fenroza.app.features.posts.details;

import android.graphics.drawable.AnimationDrawable;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.ChatSummary;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.OnlineUserViewFactory;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.OverlappingQueueLayout;
import com.fenroza.app.features.chat.ChatActivity;
import com.fenroza.app.features.meetups.LiveMeetupActivity;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartTopBar extends OnlineUsersTopBar {

    /**
     * Static, so it is shared by every SmartTopBar. setCountDownTime on any one bar changes the
     * delay for all of them.
     */
    public static int countDownTime = 5000;
    /**
     * Fade length in milliseconds for every animation here, including the one in
     * NextNotificationListener.
     */
    public static int animDuration = 600;
    public LinearLayout ribbonLayout, currentlyViewingLayout;
    LinearLayout contentLayout;
    /** Blinking dot beside a shown notification. */
    public AnimationDrawable notificationIndicator;
    TextView messageView;
    TextView titleView;
    CircularImageView icon;
    /**
     * Index 0 is the notification currently displayed; the scheduled runnable removes it when its
     * time is up.
     */
    public ArrayList<ChatSummary> notificationQueue;
    /**
     * Replaced on each scheduleNextNotification call without removing earlier callbacks, so
     * runnables posted before still run.
     */
    Handler handler;
    public SmartTabListener smartTabListener;

    public SmartTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView(Context context) {
        // Inflates the ribbon layout directly into this view, so the later findViewById calls on
        // this bar find its children.
        rootView = LayoutInflater.from(context).inflate(R.layout.notifications_ribbon_layout, this);
        countView = (TextView) rootView.findViewById(R.id.online_user_count);
        icon = (CircularImageView) rootView.findViewById(R.id.notification_icon);
        icon.setBorderWidth(0);
        // The title and message ids come from the Facebook SDK's R class, not the app's.
        titleView = (TextView) rootView.findViewById(com.facebook.R.id.title);
        messageView = (TextView) rootView.findViewById(com.facebook.R.id.message);

        countView.setTypeface(countView.getTypeface(), Typeface.BOLD);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);

        queueLayout = (OverlappingQueueLayout) rootView.findViewById(R.id.online_users_queue);
        userViewFactory = new OnlineUserViewFactory();
        currentlyViewingLayout = (LinearLayout) findViewById(R.id.currently_viewing_layout);

        ribbonLayout = (LinearLayout) findViewById(R.id.notification_ribbon_layout);
        contentLayout = (LinearLayout) findViewById(R.id.notification_layout_content);
        // The indicator's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        notificationIndicator = (AnimationDrawable) findViewById(R.id.notification_indicator).getBackground();

        notificationQueue = new ArrayList<>();
    }

    public void setSmartTabListener(SmartTabListener listener) {
        smartTabListener = listener;
    }

    private HashMap<String, com.fenroza.app.datamodel.User> userCache = new HashMap<>();

    /**
     * A null summary, or a non-meetup summary with no chat user, leaves the text, icon and click
     * listener from the previous notification in place.
     */
    public void setNotificationInfo(final ChatSummary summary) {
        if (summary != null) {
            if (summary.isMeetupSummary()) {
                String title = summary.getMeetupData().getTitle();
                // Titles longer than 15 characters are cut to 15, trimmed, and given "...". For
                // example, "Sunday Hike at the Lake" becomes "Sunday Hike at...". A title of
                // exactly 15 characters is kept whole.
                if (summary.getMeetupData().getTitle().length() > 15) {
                    title = summary.getMeetupData().getTitle().substring(0, 15).trim() + "...";
                }
                // Shown as "FirstName@Title :".
                titleView.setText(summary.getMeetupMessage().getFromUserFirstName() + "@" + title + " :");

                String imageUrl = summary.getMeetupData().getImage();
                ImageUtils.loadUrlSafe(getContext(), imageUrl, icon);
                messageView.setText(summary.getMeetupMessage().getText());
                ribbonLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), LiveMeetupActivity.class);
                        intent.putExtra("ARG_MEETUP_ID", summary.getMeetupId());
                        getContext().startActivity(intent);
                        // Emptying the queue makes the pending runnable find nothing, so it fades
                        // back to the currently-viewing strip.
                        clearQueue();
                    }
                });
            } else if (summary.getChatUser() != null) {
                titleView.setText(summary.getChatUser().getFirstName() + ":");
                String profilePic = summary.getChatUser().getProfilePic();
                ImageUtils.loadUrlSafe(getContext(), profilePic, icon);

                // The last message must be non-null here, because its text is read without a
                // check.
                messageView.setText(summary.getLastMessage().getText());

                ribbonLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent chatIntent = new Intent(getContext(), ChatActivity.class);
                        chatIntent.putExtra("argUserID", summary.getPartnerUserId());
                        if (summary.getLastMessage() != null)
                            chatIntent.putExtra("ARG__SUMMARY_MESSAGE_ID", summary.getLastMessage().getId());
                        if (summary.getChatUser() != null)
                            chatIntent.putExtra("ARG_CHAT_USER_MODEL", summary.getChatUser());
                        getContext().startActivity(chatIntent);
                        clearQueue();
                    }
                });
            }
        }

    }

    /**
     * Example with the queue [A, B]: after timeInMs, A is removed, leaving [B]. The content then
     * fades to 0, B is filled in and faded back in, and a new run is scheduled after
     * countDownTime. That run removes B, finds the queue empty and calls
     * showCurrentlyViewing(false).
     */
    public final void scheduleNextNotification(int timeInMs) {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (notificationQueue != null && notificationQueue.size() > 0) {
                    notificationQueue.remove(0);
                }
                if (notificationQueue.size() > 0) {
                    contentLayout.animate().alpha(0f).setDuration(animDuration)
                            .setListener(new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator arg0) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator arg0) {

                                }

                                @Override
                                public void onAnimationEnd(Animator arg0) {
                                    // If the queue is emptied during the fade-out, get(0) throws
                                    // IndexOutOfBoundsException. The catch then fades the
                                    // currently-viewing strip in instead.
                                    try {
                                        setNotificationInfo(notificationQueue.get(0));
                                        contentLayout.animate().alpha(1.0f).setListener(null).setDuration(animDuration).start();
                                        scheduleNextNotification(countDownTime);
                                    } catch (Exception e) {
                                        showCurrentlyViewing(true);
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator arg0) {

                                }
                            }).start();
                    // The callback fires only while the bar itself is not visible, and
                    // smartTabListener must be set by then.
                    if (SmartTopBar.this.getVisibility() != View.VISIBLE) {
                        smartTabListener.onNotificationShown();
                    }
                } else {
                    showCurrentlyViewing(false);
                }
            }
        }, timeInMs);
    }

    public void setCountDownTime(int milliseconds) {
        countDownTime = milliseconds;
    }

    /**
     * With true, it only fades the currently-viewing strip in from 0 and leaves the ribbon
     * untouched. With false, it fades the ribbon out first, then hides it and fades the strip in.
     */
    public final void showCurrentlyViewing(boolean firstTime) {
        if (firstTime) {
            currentlyViewingLayout.setAlpha(0f);
            currentlyViewingLayout.setVisibility(VISIBLE);
            currentlyViewingLayout.animate().setDuration(animDuration)
                    .setListener(null)
                    .alpha(1f)
                    .start();
        } else {
            ribbonLayout.animate().alpha(0f).setDuration(animDuration)
                    .setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            ribbonLayout.setVisibility(GONE);
                            currentlyViewingLayout.setAlpha(0f);
                            currentlyViewingLayout.setVisibility(VISIBLE);
                            currentlyViewingLayout.animate().setDuration(animDuration)
                                    .setListener(null)
                                    .alpha(1f)
                                    .start();
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {

                        }
                    }).start();
        }
        // Runs at once, before either animation finishes.
        clearQueue();
    }

    public int getNotificaitonListCount() {
        return notificationQueue.size();
    }

    public final void clearQueue() {
        if (notificationQueue != null) {
            notificationQueue.clear();
        }
    }

    public interface SmartTabListener {
        void onNotificationShown();
    }
}
