/*
 * Adapts a list of users into small people cards in a RecyclerView. onCreateViewHolder inflates
 * the card and keeps the parent's context, which bindUser later uses for image loading. Both bind
 * overloads funnel into bindUser, which reads the user at the adapter position and fills the
 * holder's views.
 */
package com.fenroza.app.features.meetups.reactions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenroza.app.ImageUtils;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.User;
import com.makefriends.status.video.R;

import java.util.Collections;
import java.util.List;

/**
 * Shows one small people card per user, with the full name and profile picture. users starts as
 * an empty list.
 */
public final class UserReactionsListAdapter extends RecyclerView.Adapter {
    /**
     * Captured from the parent in onCreateViewHolder; RecyclerView creates a holder before binding
     * it, so bindUser sees it set.
     */
    private Context context;
    private List<User> users = Collections.emptyList();

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View pinnedMessageView = LayoutInflater.from(context).inflate(R.layout.cardview_people_small_layout, parent, false);
        return new ViewHolder(pinnedMessageView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        Collections.emptyList();
        bindUser(h, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        ViewHolder h = (ViewHolder) holder;
        super.onBindViewHolder(h, position, payloads);
        bindUser(h, position);
    }

    private void bindUser(UserReactionsListAdapter.ViewHolder holder, int position) {
        Context context = this.context;
        User user = users.get(position);
        // Each part is trimmed and then joined by one space: " Ana " and "Lee" give "Ana Lee",
        // while an empty last name leaves "Ana " with a trailing space.
        String checkPlaceholder = user.firstName.trim() + " " + user.lastName.trim();
        holder.textViewUserName.setText(checkPlaceholder);
        ImageUtils.loadUrlSafe(context, user.profilePicture, holder.imageViewUserProfile);
    }

    @Override public final int getItemCount() {
        return users.size();
    }

    /**
     * Its fields stay package-visible so UserReactionsListAdapter$ViewHolder_ViewBinding, in the
     * same package, can assign them during ButterKnife.bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.feed_post_user_picture) CircularImageView imageViewUserProfile;
        @BindView(R.id.c_people_user_name) TextView textViewUserName;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
