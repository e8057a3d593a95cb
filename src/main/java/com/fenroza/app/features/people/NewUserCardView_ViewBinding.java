/*
 * Attaches and releases the views of a NewUserCardView. The constructor looks up each of nine
 * views by its layout id inside the source view and stores it in the matching field of the card.
 * unbind clears those same fields again. The string passed with each lookup names the card field
 * that the lookup fills.
 */
package com.fenroza.app.features.people;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.makefriends.status.video.R;

public class NewUserCardView_ViewBinding implements Unbinder {
  private NewUserCardView target;

  /**
   * The target card must already exist; each of its bound fields is overwritten with the view
   * found in source.
   */
  public NewUserCardView_ViewBinding(NewUserCardView target, View source) {
    this.target = target;

    target.userNameTV = ViewFinder.findRequiredViewAsType(source, R.id.user_name_tv, "field 'userNameTV'", TextView.class);
    target.userProfileImage = ViewFinder.findRequiredViewAsType(source, R.id.user_profile_circular_img_vw, "field 'userProfileImage'", CircularImageView.class);
    target.onlineStatusIndicator = ViewFinder.findRequiredViewAsType(source, R.id.user_online_status_indicator, "field 'onlineStatusIndicator'", ImageView.class);
    target.userLanguageTV = ViewFinder.findRequiredViewAsType(source, R.id.user_language_tv, "field 'userLanguageTV'", TextView.class);
    target.viewProfileButton = ViewFinder.findRequiredViewAsType(source, R.id.cta_button, "field 'viewProfileButton'", LinearLayout.class);
    target.friendImageView = ViewFinder.findRequiredViewAsType(source, R.id.friend_image_view, "field 'friendImageView'", ImageView.class);
    target.addFriendText = ViewFinder.findRequiredViewAsType(source, R.id.add_friend_text, "field 'addFriendText'", TextView.class);
    target.directChat = ViewFinder.findRequiredViewAsType(source, R.id.linearlayout_direct_chat, "field 'directChat'", LinearLayout.class);
    target.addaGoldBadge = ViewFinder.findRequiredViewAsType(source, R.id.imageview_gold_badge, "field 'addaGoldBadge'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Copies the target to a local and nulls the stored reference first, so a second unbind call
    // returns at once without clearing the fields twice.
    NewUserCardView target = this.target;
    if (target == null) {
      return;
    }
    this.target = null;

    // Nulls every bound field, so the card must not touch these views after unbind.
    target.userNameTV = null;
    target.userProfileImage = null;
    target.onlineStatusIndicator = null;
    target.userLanguageTV = null;
    target.viewProfileButton = null;
    target.friendImageView = null;
    target.addFriendText = null;
    target.directChat = null;
    target.addaGoldBadge = null;
  }
}
