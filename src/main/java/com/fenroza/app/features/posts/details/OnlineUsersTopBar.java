/*
 * A header bar that shows an online-user count and a row of user views in an
 * OverlappingQueueLayout. usersById records which users are in the bar, keyed by id, while
 * OnlineUserViewFactory creates and hands back each user's view. addUser and removeUser therefore
 * update the map, the factory and the layout together. setUsers rebuilds the bar from a list. The
 * count text is set on its own through setOnlineUserCount, and nothing here ties it to the map's
 * size.
 */
package com.fenroza.app.features.posts.details;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.OnlineUserViewFactory;
import com.fenroza.app.custom.widgets.OverlappingQueueLayout;
import com.fenroza.app.datamodel.User;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class OnlineUsersTopBar extends LinearLayout {

    TextView countView;
    OverlappingQueueLayout queueLayout;
    OnlineUserViewFactory userViewFactory;
    /**
     * Users in the bar by id; getOnLineUserViewCount and getRandomUser both read from it.
     */
    public HashMap<String, User> usersById = new HashMap<>();

    TextView currentlyViewingView;

    View rootView;

    public OnlineUsersTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.post_online_users_top_layout, this);
        countView = (TextView) rootView.findViewById(R.id.online_user_count);
        countView.setTypeface(countView.getTypeface(), Typeface.BOLD);
        queueLayout = (OverlappingQueueLayout) rootView.findViewById(R.id.online_users_queue);

        userViewFactory = new OnlineUserViewFactory();
    }

    public void setCurrentlyViewingText(String text) {
        if (currentlyViewingView != null) {
            currentlyViewingView.setText(text);
        }
    }

    public void setMaxItemCount(int maxItemCount) {
        if (queueLayout != null) {
            queueLayout.setMaxItemCount(maxItemCount);
        }
    }

    /**
     * The same listener handles taps on the whole bar and is handed to the factory as its
     * clickListener.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.setOnClickListener(listener);
        this.userViewFactory.clickListener = listener;
    }

    /**
     * Clears the map; for a non-empty list it also clears the layout and adds users in order,
     * skipping nulls and repeated ids. Every distinct user enters the map, but a view is added
     * only while the running count c is below getMaxItemCount: with a maximum of 5, only the first
     * four distinct users get views.
     */
    public final void setUsers(List<User> onlineUsers) {
        usersById.clear();
        if (onlineUsers.isEmpty())
            return;

        queueLayout.removeAllViews();
        int c = 0;
        for (User user : onlineUsers) {
            if (user == null) continue;
            if (usersById.containsKey(user.id)) {
                continue;
            } else {
                usersById.put(user.id, user);
                c++;
                if (c < queueLayout.getMaxItemCount()) {
                    queueLayout.addQueuedView(userViewFactory.getOrCreateView(getContext(), user));
                }
            }
        }
    }

    public void setOnlineUserCount(long count) {
        if (countView != null) {
            countView.setText(String.valueOf(count));
        }
    }

    /**
     * For a known id, the stored user is used instead of the passed one. Its view is removed from
     * the factory and the layout, then a view is queued again.
     */
    public final void addUser(User user) {
        if (!usersById.containsKey(user.id)) {
            usersById.put(user.id, user);
            queueLayout.addQueuedView(userViewFactory.getOrCreateView(getContext(), user));
        } else {
            // Move an already shown user to the front of the queue
            user = usersById.get(user.id);
            View view = userViewFactory.removeView(user.id);
            queueLayout.removeView(view);
            queueLayout.addQueuedView(userViewFactory.getOrCreateView(getContext(), user));
        }
    }

    /**
     * Ids not in the map are ignored; otherwise the view leaves the factory and layout before the
     * map entry is dropped.
     */
    public final void removeUser(User user) {
        if (usersById.containsKey(user.id)) {
            View view = userViewFactory.removeView(user.id);
            queueLayout.removeView(view);
            usersById.remove(user.id);
        }
    }

    public int getOnLineUserViewCount() {
        return usersById.size();
    }

    /**
     * Picks uniformly among the users in the map; the map must hold at least one user, since
     * Random.nextInt rejects a bound of zero.
     */
    public User getRandomUser() {
        Random random = new Random();
        List<String> list = new ArrayList<>(usersById.keySet());
        String id = list.get(random.nextInt(list.size()));
        User user = usersById.get(id);

        return user;
    }

    /**
     * Returns 1, 2 or 3: nextInt(3) gives 0 to 2, and one is added.
     */
    public int getRandomNumber() {
        int n = new Random().nextInt(3);
        n++;
        return n;
    }

}
