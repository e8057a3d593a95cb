/*
 * Carries out the actions chosen from a post's popup menu by calling the activity's handlers,
 * starting other screens or asking for confirmation. Visibility of paired items (save/saved,
 * follow/unfollow) is flipped here so the next opening offers the opposite choice. Report and
 * delete go through a yes/no dialog whose yes button calls the API with a callback bound to the
 * activity, then closes.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.meetups.AskRecomendationActivity;
import com.fenroza.app.features.posts.create.CreatePostRecoActivity;
import com.fenroza.app.features.posts.details.SuggestChangesActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

/**
 * Holds the four menu items whose visibility it flips and the post type that picks the edit
 * screen.
 */
final class PostMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final PostDetailActivity activity;
    final MenuItem followItem;
    final String postType;
    final MenuItem saveItem;
    final MenuItem savedItem;
    final MenuItem unfollowItem;

    /**
     * Takes savedItem before saveItem, so callers must pass them in that order.
     */
    PostMenuItemClickListener(PostDetailActivity postDetailActivity, String postType, MenuItem savedItem, MenuItem saveItem, MenuItem followItem, MenuItem unfollowItem) {
        this.activity = postDetailActivity;
        this.postType = postType;
        this.savedItem = savedItem;
        this.saveItem = saveItem;
        this.followItem = followItem;
        this.unfollowItem = unfollowItem;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        boolean on;
        String postText;
        Intent intent;
        switch (item.getItemId()) {
            case R.id.save_post:
                // Both save cases call the same toggleSavePost; only the swapped item visibility
                // differs, so the menu shows saved after saving and save after unsaving.
                this.savedItem.setVisible(true);
                this.saveItem.setVisible(false);
                FenrozaApp.getInstance();
                this.activity.toggleSavePost();
                break;
            case R.id.saved_post:
                this.savedItem.setVisible(false);
                this.saveItem.setVisible(true);
                FenrozaApp.getInstance();
                this.activity.toggleSavePost();
                break;
            case R.id.share_post:
                this.activity.sharePost();
                break;
            case R.id.view_profile:
                intent = new Intent(this.activity, ProfileActivity.class);
                intent.putExtra("argUserID", this.activity.creatorId);
                this.activity.startActivity(intent);
                break;
            // Passes true to follow and false to unfollow, then swaps which of the two items the
            // menu offers.
            case R.id.follow:
                this.activity.toggleFollow(Boolean.valueOf(true));
                this.followItem.setVisible(false);
                this.unfollowItem.setVisible(true);
                break;
            case R.id.unfollow:
                this.activity.toggleFollow(Boolean.valueOf(false));
                this.followItem.setVisible(true);
                this.unfollowItem.setVisible(false);
                break;
            case R.id.follow_post:
                // Branches on the current flag: notifications on leads to mutePostNotifications,
                // off to unmutePostNotifications.
                on = this.activity.post.get("is_notification_on").getAsBoolean();
                if (on) {
                    this.activity.mutePostNotifications();
                    break;
                }
                this.activity.unmutePostNotifications();
                break;
            case R.id.stop_comments:
                // Same pattern for comments: enabled posts get disableComments, disabled ones
                // enableComments.
                if (this.activity.post.get("comments_enabled").getAsBoolean()) {
                    this.activity.disableComments();
                    break;
                }
                this.activity.enableComments();
                break;
            case R.id.copy_post_link:
                this.activity.copyPostLink();
                break;
            case R.id.suggest_changes:
                // Needs a text key in post; the text and the creator id go to the suggestion
                // screen.
                postText = this.activity.post.get("text").getAsString();
                intent = new Intent(this.activity, SuggestChangesActivity.class);
                intent.putExtra("postText", postText);
                intent.putExtra("argUserID", this.activity.creatorId);
                this.activity.startActivity(intent);
                break;
            case R.id.report_post:
                showReportPopup();
                break;
            case R.id.delete_post:
                showDeletePopup();
                break;
            case R.id.edit_post:
                // Recommendation posts open the recommendation editor, any other type the ask
                // editor; both get the post id and are started for a result with request code 32.
                if (PostType.recommend.equals(this.postType)) {
                    intent = new Intent(this.activity, CreatePostRecoActivity.class);
                } else {
                    intent = new Intent(this.activity, AskRecomendationActivity.class);
                }
                intent.putExtra("argPostId", this.activity.postId);
                this.activity.startActivityForResult(intent, 32);
                break;
        }
        // Returns false for every item, handled or not; ids with no case do nothing.
        return false;
    }

    private void showReportPopup() {
        final Dialog dialog = new Dialog(this.activity);
        // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView, which
        // is why it comes first.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.popup_report_post);
        ((Button) dialog.findViewById(R.id.btnYes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final PostDetailActivity activity = PostMenuItemClickListener.this.activity;
                String postId = PostMenuItemClickListener.this.activity.postId;
                // Tracks the event before the request; the dialog closes right away rather than
                // waiting for ReportPostCallback.
                activity.trackEvent("Report_Post");
                FenrozaApiClient.getApi().reportSpamPost(postId, new ReportPostCallback(activity));
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.btnNo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDeletePopup() {
        // Same dialog flow as the report popup, with its own layout.
        final Dialog dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.popup_delete_post);
        ((Button) dialog.findViewById(R.id.btnYes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final PostDetailActivity activity = PostMenuItemClickListener.this.activity;
                String postId = PostMenuItemClickListener.this.activity.postId;
                // DeletePostCallback receives the result; nothing here waits for it before
                // dismissing.
                activity.trackEvent("Delete_Post");
                FenrozaApiClient.getApi().deletePost(postId, new DeletePostCallback(activity));
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.btnNo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
