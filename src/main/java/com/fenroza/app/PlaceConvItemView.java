/*
 * Row view for one entry of a place conversation. The type passed to the constructor picks one of
 * four layouts. A tap on the profile picture opens that user's profile. The public views and the
 * conversation field are set from outside this class, and PlaceConvMatchCallback later writes
 * match results into matchView and matchTopicView.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

public final class PlaceConvItemView extends RelativeLayout implements View.OnClickListener {

    public MessageStatus conversation;

    TextView matchView;

    TextView matchTopicView;

    public TextView timestampView;

    public CircularImageView pictureView;

    public TextView messageView;

    public TextView nameView;

    public View matchDetailsView;

    public PlaceConvItemView(Context context, int type) {
        super(context);
        int viewId;
        // 0 gives the right-hand message bubble, 1 the left-hand one, 2 a check-in row and 3 a
        // check-out row. Any other value falls back to the left-hand bubble.
        switch (type) {
            case 0:
                viewId = R.layout.cardview_place_conv_item_right;
                break;
            case 1:
                viewId = R.layout.cardview_place_conv_item_left;
                break;
            case 2:
                viewId = R.layout.cardview_place_conv_checkin;
                break;
            case 3:
                viewId = R.layout.cardview_place_conv_checkout;
                break;
            default:
                viewId = R.layout.cardview_place_conv_item_left;
                break;
        }
        LayoutInflater.from(context).inflate(viewId, this);
        this.pictureView = (CircularImageView) this.findViewById(R.id.imageview_place_conv_user_profile_picture);
        // The picture view is used right after inflation, so each of the four layouts needs the
        // profile picture id. The other lookups are only stored and are null when a layout lacks
        // them.
        this.pictureView.setBorderWidth(4);
        this.pictureView.setOnClickListener(this);
        this.nameView = (TextView) this.findViewById(R.id.textview_place_conv_user_name);
        this.matchView = (TextView) this.findViewById(R.id.textview_place_conv_user_match);
        this.matchTopicView = (TextView) this.findViewById(R.id.textview_place_conv_user_match_topic);
        this.messageView = (TextView) this.findViewById(R.id.textview_place_conv_message);
        this.timestampView = (TextView) this.findViewById(R.id.textview_place_conv_timestamp);
        this.matchDetailsView = this.findViewById(R.id.linearlayout_place_conv_match_details);
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageview_place_conv_user_profile_picture:
                // conversation must be set before the first tap. A tap on one's own picture does
                // nothing.
                if (!AppPrefs.isCurrentUserId(this.conversation.getUserId())) {
                    Intent intent = new Intent(this.getContext(), ProfileActivity.class);
                    intent.putExtra("argUserID", this.conversation.getUserId());
                    this.getContext().startActivity(intent);
                }
                return;
            default: return;
        }
    }
}
