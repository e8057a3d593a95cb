/*
 * Shows either an online panel, with a user count and an overlapping row of avatars, or an offline
 * panel with a refresh button. A map keyed by user id records the known online users.
 * updateOnlineUsers replaces its contents, while addOrUpdateUser and removeOnlineUser change one
 * entry and its avatar view. Avatar views come from the view factory, which also gives back the
 * view to drop for a removed id. Pressing refresh posts an event on the default EventBus and spins
 * an icon until stopRefreshAnimation is called. Changing alpha also toggles clickability and
 * forwards the value to an optional listener.
 */
package com.fenroza.app.custom;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.OnlineUserViewFactory;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.RefreshOnlineUsersEvent;
import com.fenroza.app.custom.widgets.OverlappingQueueLayout;
import com.fenroza.app.datamodel.User;
import org.greenrobot.eventbus.EventBus;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class OnlineUsersTopBar extends RelativeLayout {
    TextView currentlyViewingTextView;
    OverlappingQueueLayout onlineUsersQueue;
    TextView onlineUserCountText;
    OnlineUserViewFactory viewFactory;
    View rootView;
    LinearLayout onlineLayout;
    RelativeLayout offlineLayout;
    ImageView refreshIcon;
    TextView refreshButton;
    /**
     * Keyed by user id. It can hold more users than the queue shows, because the queue is capped
     * by its max item count.
     */
    private HashMap<String, User> onlineUsers = new HashMap<>();
    AlphaChangeListener alphaChangeListener;

    public OnlineUsersTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.post_online_users_top_layout, this);
        onlineUserCountText = ((TextView) rootView.findViewById(R.id.online_user_count));
        onlineUserCountText.setTypeface(onlineUserCountText.getTypeface(), Typeface.BOLD);
        onlineUsersQueue = (OverlappingQueueLayout) rootView.findViewById(R.id.online_users_queue);
        onlineUsersQueue.setOverlap(PixelUtils.toPixels(context, -2));
        viewFactory = new OnlineUserViewFactory();

        onlineLayout = (LinearLayout)findViewById(R.id.online_layout);
        offlineLayout = (RelativeLayout)findViewById(R.id.offline_layout);
        refreshButton = (TextView) findViewById(R.id.refresh_button);
        refreshIcon = (ImageView) findViewById(R.id.refresh_iv);
        // The click posts the event and also switches to the spinning icon. Nothing here stops the
        // spin; only stopRefreshAnimation brings the button back.
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new RefreshOnlineUsersEvent());
                startRefreshAnimation();
            }
        });

    }

    public void setAlphaChangeListener(AlphaChangeListener alphaChangeListener) {
        this.alphaChangeListener = alphaChangeListener;
    }

    public void setCurrentlyViewingText(String text) {
        if (currentlyViewingTextView != null)
            this.currentlyViewingTextView.setText(text);
    }

    public void setMaxItemCount(int size){
        if(this.onlineUsersQueue != null){
            this.onlineUsersQueue.setMaxItemCount(size);
        }
    }

    /**
     * The bar's own click listener and the view factory's clickListener field both receive the
     * same listener.
     */
    public void setClickListener(OnClickListener clickListener) {
        this.setOnClickListener(clickListener);
        this.viewFactory.clickListener = clickListener;
    }

    /**
     * Clears the map and the queue's views first, so an empty list leaves no old avatars shown.
     * Null users and repeated ids are skipped. Because count is raised before the check, at most
     * max minus one views are added: with max 3 and five users, the map holds 5 and the queue
     * shows 2.
     */
    public final void updateOnlineUsers(List<User> onlineUsers) {
        this.onlineUsers.clear();
        onlineUsersQueue.removeAllViews();
        if(onlineUsers.isEmpty()) return;
        int count =0;
        for (User user : onlineUsers) {

            if (user == null || this.onlineUsers.containsKey(user.id)) continue;
            this.onlineUsers.put(user.id, user);
            count++;
            if(count < onlineUsersQueue.getMaxItemCount()){
               onlineUsersQueue.addQueuedView(viewFactory.getOrCreateView(getContext(), user));
            }
        }
    }

    public void setOnlineUserCount(long onlineUserCount) {
        if (onlineUserCountText != null)
            onlineUserCountText.setText(String.valueOf(onlineUserCount));
    }

    /**
     * Has no effect for an id not in the map, so a repeated removal does nothing. The avatar view
     * is taken out of the queue before the map entry is dropped.
     */
    public final void removeOnlineUser(String userId) {
        if (onlineUsers.containsKey(userId)) {
            onlineUsersQueue.removeView(viewFactory.removeView(userId));
            onlineUsers.remove(userId);
        }
    }

    /**
     * Counts map entries rather than avatar views, so the result can exceed the number of avatars
     * shown.
     */
    public int getOnLineUserViewCount() {
        return onlineUsers.size();
    }

    private User getRandomUser() {
        Random rand = new Random();
        List<String> users = new ArrayList<>(onlineUsers.keySet());
        String key = users.get(rand.nextInt(users.size()));
        return onlineUsers.get(key);
    }

    private int getRandomNumber() {
        Random rand = new Random();
        return rand.nextInt((3 - 1) + 1) + 1;
    }

    /**
     * The work is posted to the queue view, so it runs later on the UI thread, in order with other
     * posted updates. A null user is dropped at that point. For an id already in the map, the
     * stored User object is kept rather than replaced by the argument. Its view is removed and
     * queued again, which moves it to wherever addQueuedView places new views.
     */
    public final void addOrUpdateUser(final User onlineUser) {

        onlineUsersQueue.post(new Runnable() {
            @Override
            public void run() {
                if (onlineUser != null) {
                    if (!onlineUsers.containsKey(onlineUser.id)) {
                        onlineUsers.put(onlineUser.id, onlineUser);
                        onlineUsersQueue.addQueuedView(viewFactory.getOrCreateView(getContext(), onlineUser));

                    } else {
                        User user = onlineUsers.get(onlineUser.id);
                        onlineUsersQueue.removeView(viewFactory.removeView(user.id));
                        onlineUsersQueue.addQueuedView(viewFactory.getOrCreateView(getContext(), user));
                    }
                }
            }
        });
    }

    /**
     * Alpha 0 makes the bar unclickable, so a fully faded bar takes no taps. Any other value, even
     * 0.01, makes it clickable again. The listener is called after the new alpha is applied.
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (alpha == 0)
            setClickable(false);
        else
            setClickable(true);
        if (alphaChangeListener != null)
            alphaChangeListener.onAlphaChange(alpha);
    }

    /**
     * showOfflineLayout and showOnlineLayout each set one panel VISIBLE and the other GONE, so
     * exactly one panel shows after either call.
     */
    public final void showOfflineLayout() {
        onlineLayout.setVisibility(GONE);
        offlineLayout.setVisibility(VISIBLE);
    }

    /**
     * Swaps the refresh text for the icon and rotates it at a constant rate. Because fillAfter is
     * set, the final transformation stays applied if the animation ends.
     */
    public final void startRefreshAnimation() {
        refreshButton.setVisibility(GONE);
        refreshIcon.setVisibility(VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        rotate.setFillAfter(true);
        rotate.setInterpolator(new LinearInterpolator());
        refreshIcon.startAnimation(rotate);
    }

    /**
     * clearAnimation removes the kept transformation, so the icon is not left rotated when it is
     * shown again.
     */
    public final void stopRefreshAnimation() {
        refreshButton.setVisibility(VISIBLE);
        refreshIcon.setVisibility(GONE);
        refreshIcon.clearAnimation();
    }

    public final void showOnlineLayout() {
        onlineLayout.setVisibility(VISIBLE);
        offlineLayout.setVisibility(GONE);
    }

    /**
     * Receives every alpha value passed to setAlpha.
     */
    public interface AlphaChangeListener {
        void onAlphaChange(float alpha);
    }
}
