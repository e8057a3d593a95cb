package com.fenroza.app.features.userprofile;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.YesNoDialog;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.User;
import com.makefriends.status.video.R;

/**
 * Handles the options menu. It always returns false.
 */
final class ProfileMenuItemClickListener implements android.widget.PopupMenu.OnMenuItemClickListener {
  final UserProfileActivity activity;

  ProfileMenuItemClickListener(UserProfileActivity userprofileactivity) {
    activity = userprofileactivity;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case R.id.block:
        // Unblocks only when the current user is the blocker. In every other case, including a
        // block from the other side, it asks to confirm a block.
        if (!"".equals(activity.blockedById) && AppPrefs.isCurrentUserId(activity.blockedById)) {
          activity.blockedById = "";
          activity.refreshChatButton();
          FenrozaApp.showToast(activity, activity.getString(R.string.you_have_unblocked) + activity.firstName + '!');
          FenrozaApiClient.getApi().unblockChat(activity.userId, new UnblockChatCallback(activity));
        } else {
          YesNoDialog blockDialog = new BlockUserDialog(activity, activity);
          blockDialog.setIconResource(R.drawable.dialog_block_confirmation);
          // R.string.block is used as a format string with firstName.
          blockDialog.setTitleText(String.format(activity.getResources().getString(R.string.block), activity.firstName));
          blockDialog.setMessageText("Once blocked, you both will not be able to chat with each other or comment on each other's posts.\n\n Are you sure you want to block "
              + activity.firstName);
          blockDialog.show();
        }
        break;

      case R.id.un_friend:
        YesNoDialog unfriendDialog = new UnfriendDialog(activity, activity);
        unfriendDialog.setIconResource(R.drawable.dialog_block_confirmation);
        unfriendDialog.setTitleText("Unfriend " + activity.firstName);
        unfriendDialog.setMessageText("You both will not be able to chat with each other.\n\n Are you sure you want to remove " + activity.firstName
            + " as your friend?");
        unfriendDialog.show();
        break;

      case R.id.report:
        Intent intent = new Intent(activity, ReportUserActivity.class);
        // The report screen receives the current blockedById along with the user.
        intent.putExtra("user_obj", new User(activity.user));
        intent.putExtra("blocked_by_id", activity.blockedById);
        activity.startActivity(intent);
        break;

      case R.id.follow:
        // The items swap before the request. On failure setFollowing reverts only the icon.
        activity.followMenuItem.setVisible(false);
        activity.unfollowMenuItem.setVisible(true);
        activity.setFollowing(true, true);
        activity.followMenuItem.setTitle("Unfollow " + activity.firstName);
        break;

      case R.id.unfollow:
        activity.followMenuItem.setVisible(true);
        activity.unfollowMenuItem.setVisible(false);
        activity.setFollowing(false, true);
        activity.followMenuItem.setTitle("Follow " + activity.firstName);
        break;
    }
    return false;
  }
}
