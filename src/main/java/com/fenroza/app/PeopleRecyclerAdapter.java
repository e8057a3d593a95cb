/*
 * RecyclerView adapter that shows a list of User objects as UserCardView rows, placed between the
 * header and footer counted by HeaderFooterRecyclerAdapter. Every content position reports view
 * type 0, so only the UserCardView branch is ever created or bound. updateUser swaps in a changed
 * user and refreshes just that row.
 */
package com.fenroza.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.feed.UserCardView;
import com.makefriends.status.video.R;

import java.util.ArrayList;

public final class PeopleRecyclerAdapter extends HeaderFooterRecyclerAdapter {

    protected Context context;
    public ArrayList<User> users;

    public PeopleRecyclerAdapter(Context context, ArrayList<User> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getContentCount() {
        return users.size();
    }

    @Override
    public int getContentItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int contentViewType) {
        LinearLayout card;
        switch (contentViewType) {
            case 0:
                card = new UserCardView(context);
                break;
            default:
                card = new ResultEndView(context);
                ((ResultEndView) card).setResultEndMessage(R.string.no_more_people);
        }
        // Rows fill the list's width and wrap their content's height.
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty anonymous subclass is used because the row needs no extra view references.
        return new RecyclerView.ViewHolder(card) {
        };
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getContentItemViewType(position)) {
            case 0:
                ((UserCardView) holder.itemView).bindUser(users.get(position));
                break;
            default:
        }
    }

    public void updateUser(User u) {
        // The entry is found by User.equals, so the new object replaces whichever stored user
        // equals it. A user not in the list is ignored.
        int i = users.indexOf(u);
        if (i < 0) {
            return;
        }

        users.set(i, u);
        // The content index is shifted past the headers. With one header, the user at index 2 is
        // adapter position 3.
        notifyItemChanged(getHeaderCount() + i);
    }

}
