/*
 * Inflates the user_card_new layout into the card itself and keeps the found child views in public
 * fields. Callers fill in the text, image and userId after construction.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.makefriends.status.video.R;

/**
 * Bare card view: its public fields are filled by callers after construction.
 * NotifyMeUserCardClickListener reads userId when the card is clicked.
 */
public final class NotifyMeUserCardView extends LinearLayout {
    public CircularImageView profileImageView;
    public TextView nameTextView;
    public TextView ageTextView;
    public TextView commonInterestsTextView;
    public TextView likesTextView;
    public TextView thanksTextView;
    public TextView postsTextView;
    public String userId;
    public JsonObject userData;
    public View.OnClickListener clickListener;
    /**
     * Kept alongside getContext() and used to get the inflater.
     */
    Context context;
    public LinearLayout followActionLayout;
    public LinearLayout unfollowActionLayout;
    public RelativeLayout containerLayout;


    public NotifyMeUserCardView(Context context) {
        super(context);
        this.context = context;
        // Passing this as the root attaches the layout to the card and returns the card, so every
        // lookup below searches the card's own children.
        View mainView = LayoutInflater.from(this.context).inflate(R.layout.user_card_new, this);
        this.nameTextView = (TextView) mainView.findViewById(R.id.name_tv);
        this.ageTextView = (TextView) mainView.findViewById(R.id.age_tv);
        this.commonInterestsTextView = (TextView) mainView.findViewById(R.id.common_interests);
        // The cast needs this id to be a CircularImageView in user_card_new, or construction fails
        // with a ClassCastException.
        this.profileImageView = (CircularImageView) mainView.findViewById(R.id.circular_imageview_popular_glynkers_item);
        this.likesTextView = (TextView) mainView.findViewById(R.id.num_likes);
        this.thanksTextView = (TextView) mainView.findViewById(R.id.num_thanks);
        this.postsTextView = (TextView) mainView.findViewById(R.id.num_posts);
        this.followActionLayout = (LinearLayout) mainView.findViewById(R.id.follow_action);
        this.unfollowActionLayout = (LinearLayout) mainView.findViewById(R.id.unfollow_action);
        this.containerLayout = (RelativeLayout) mainView.findViewById(R.id.relativeLayout_container);
    }


}
