/*
 * Fills ContentCardView's bound view fields from a source view. Each field is looked up by
 * resource ID through ViewFinder.findRequiredViewAsType, which is also given a description of the
 * field it fills.
 */
package com.fenroza.app.features.feed.cardview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.fenroza.app.custom.DynamicHeightNetworkImageView;
import com.fenroza.app.custom.DynamicHeightVideoView;
import com.makefriends.status.video.R;

public class ContentCardView_ViewBinding implements Unbinder {

  private ContentCardView target;

  public ContentCardView_ViewBinding(ContentCardView target, View source) {
    this.target = target;

    target.imageViewUserProfilePic =
        ViewFinder.findRequiredViewAsType(source, R.id.imageview_user_profile_picture, "field 'imageViewUserProfilePic'",
            ImageView.class);
    target.imageViewUserPostPic =
        ViewFinder.findRequiredViewAsType(source, R.id.imageview_post_image, "field 'imageViewUserPostPic'",
            DynamicHeightNetworkImageView.class);
    target.textViewUserName =
        ViewFinder.findRequiredViewAsType(source, R.id.textview_user_name, "field 'textViewUserName'", TextView.class);
    target.playIcon =
        ViewFinder.findRequiredViewAsType(source, R.id.play_icon, "field 'playIcon'", ImageView.class);
    target.videoView =
        ViewFinder.findRequiredViewAsType(source, R.id.videoview_post_video, "field 'videoView'",
            DynamicHeightVideoView.class);
  }

  @Override
  public void unbind() {
    // Only the reference to the card is dropped; the view fields already assigned on the card stay
    // set.
    target = null;
  }
}
