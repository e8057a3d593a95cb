/*
 * Supplies the rows for a list of user suggestions. Each row shows the user's first name, their
 * avatar with a 2dp border, and an online indicator. Row views are reused through a ViewHolder
 * kept in each view's tag. The users list is public and is read straight from the field on every
 * call. onLoadFailed replaces it with an empty list and notifies observers.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.User;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.List;

public final class MentionAdapter extends BaseAdapter {

    public List<User> users;
    private final Context context;
    private final LayoutInflater inflater;
    private final String userId;

    /**
     * The caller's list is kept by reference, not copied, so later changes to it are seen by the
     * next getCount or getView.
     */
    public MentionAdapter(final Context context, List<User> users) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.users = users;
        this.userId = AppPrefs.getUserId();
    }

    /**
     * A failed user search leaves no stale suggestions in the list.
     */
    public final void onLoadFailed() {
        users = new ArrayList<User>();
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // users must not be null, or this call fails.
        return users.size();
    }

    @Override
    public final Object getItem(int position) {
        return getUser(position);
    }

    public final User getUser(int position) {
        return users.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the row position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;

        MentionAdapter.ViewHolder holder;
        // A view is inflated only when no recycled view is offered; recycled views already carry
        // their holder in the tag set below.
        if (convertView == null) {
            view = inflater.inflate(R.layout.view_mention_item, parent, false);
            holder = new MentionAdapter.ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MentionAdapter.ViewHolder) view.getTag();
        }

        User user = getUser(position);

        holder.nameView.setText(user.firstName);
        ImageUtils.loadUrlSafe(context, user.profilePicture, holder.avatar);

        // Two density-independent pixels are converted to pixels for the avatar border.
        int borderWidth = ViewUtils.dpToPx(context.getResources(), 2);

        holder.avatar.setBorderWidth(borderWidth);
        // Both branches set visibility, because a recycled row may still show the previous user's
        // state.
        if (user.isOnline)
            holder.onlineIndicator.setVisibility(View.VISIBLE);
        else
            holder.onlineIndicator.setVisibility(View.GONE);

        return view;
    }

    /**
     * Caches the child lookups so findViewById runs once per inflated row, not on every bind.
     */
    static final class ViewHolder {
        CircularImageView avatar;
        ImageView onlineIndicator;
        TextView nameView;

        ViewHolder(View view) {
            avatar = (CircularImageView) view.findViewById(R.id.profile_image);
            onlineIndicator = (ImageView) view.findViewById(R.id.online_indicator);
            nameView = (TextView) view.findViewById(R.id.user_name);
        }
    }
}
