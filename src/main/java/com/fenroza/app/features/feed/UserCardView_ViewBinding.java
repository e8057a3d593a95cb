/*
 * Binds and unbinds the views of a UserCardView. The constructor looks up each of eight view ids
 * in the source view and assigns them, typed, to the matching fields, and unbind sets those fields
 * to null. ButterKnife.bind finds a binding class by the target's class name plus "_ViewBinding",
 * which this class matches. unbind works once: a second call finds target null and throws
 * IllegalStateException.
 */
package com.fenroza.app.features.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.makefriends.status.video.R;

public class UserCardView_ViewBinding implements Unbinder {
    private UserCardView target;

    public UserCardView_ViewBinding(UserCardView target, View source) {
        this.target = target;

        // Each lookup passes the id, a description of the field and the expected view class;
        // source is the inflated card layout.
        target.userNameTV = ViewFinder.findRequiredViewAsType(source, R.id.user_name_tv, "field 'userNameTV'", TextView.class);
        target.userProfileImage = ViewFinder.findRequiredViewAsType(source, R.id.user_profile_circular_img_vw, "field 'userProfileImage'", CircularImageView.class);
        target.onlineStatusIndicator = ViewFinder.findRequiredViewAsType(source, R.id.user_online_status_indicator, "field 'onlineStatusIndicator'", ImageView.class);
        target.userLanguageTV = ViewFinder.findRequiredViewAsType(source, R.id.user_language_tv, "field 'userLanguageTV'", TextView.class);
        target.addAsFriend = ViewFinder.findRequiredViewAsType(source, R.id.add_as_friend, "field 'addAsFriend'", LinearLayout.class);
        target.directChat = ViewFinder.findRequiredViewAsType(source, R.id.linearlayout_direct_chat, "field 'directChat'", LinearLayout.class);
        target.friendImageView = ViewFinder.findRequiredViewAsType(source, R.id.friend_image_view, "field 'friendImageView'", ImageView.class);
        target.addaGoldBadge = ViewFinder.findRequiredViewAsType(source, R.id.imageview_gold_badge, "field 'addaGoldBadge'", ImageView.class);
    }

    @Override
    public void unbind() {
        UserCardView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The field is cleared before the views so that a repeated unbind fails the check above.
        this.target = null;

        target.userNameTV = null;
        target.userProfileImage = null;
        target.onlineStatusIndicator = null;
        target.userLanguageTV = null;
        target.addAsFriend = null;
        target.directChat = null;
        target.friendImageView = null;
        target.addaGoldBadge = null;
    }
}
