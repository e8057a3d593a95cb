/*
 * Binds the profile picture and name views of a UserReactionsListAdapter.ViewHolder by id within
 * the item view; ButterKnife.bind locates a binding class from the target's binary class name,
 * which is why the dollar sign appears here.
 */
package com.fenroza.app.features.meetups.reactions;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.ViewFinder;
import com.makefriends.status.video.R;

public class UserReactionsListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private UserReactionsListAdapter.ViewHolder target;

    public UserReactionsListAdapter$ViewHolder_ViewBinding(UserReactionsListAdapter.ViewHolder target, View source) {
        this.target = target;

        target.imageViewUserProfile = ViewFinder.findRequiredViewAsType(source, R.id.feed_post_user_picture, "field 'imageViewUserProfile'", CircularImageView.class);
        target.textViewUserName = ViewFinder.findRequiredViewAsType(source, R.id.c_people_user_name, "field 'textViewUserName'", TextView.class);
    }

    @Override
    public void unbind() {
        this.target = null;
    }
}
