/*
 * Popup that shows up to five people who liked a post, loaded when the popup is constructed. The
 * constructor sets up the window, a close icon and a "+N" count that opens the full liker list,
 * then requests the likers. On a passing response it calls one of two abstract hooks, chosen by
 * list size. It then keeps at most five likers who are not the current user and fills five fixed
 * slots in the layout. Tapping a filled slot's row or picture dismisses the popup and opens that
 * user's profile.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.posts.details.ListUserFollowingPostActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class PostLikersPopup extends PopupWindow {

    Context context;
    ImageView closeIcon;
    View.OnClickListener userClickListener;
    View contentView;
    TextView likedCountView;
    /**
     * Used both for the likers request and as the postId extra when the full list is opened.
     */
    String postId;

    /**
     * Exactly one hook runs per passing response: onFewLikers when the response lists at most one
     * user, onManyLikers when it lists more. The count is taken before the current user is
     * filtered out.
     */
    public abstract void onFewLikers();
    public abstract void onManyLikers();

    public PostLikersPopup(Context context, String postId) {
        this.postId = postId;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the WRAP_CONTENT width and height set below size the popup.
        this.contentView = inflater.inflate(R.layout.people_liking_post_popup, null);
        this.setContentView(contentView);
        this.setBackgroundDrawable(null);
        // PopupWindow.setElevation exists only from API 21, hence the version check; older devices
        // get no elevation.
        if (Build.VERSION.SDK_INT >= 21) {
            this.setElevation(4.0f);
        }
        // Focusable lets the popup take input. Together with outside touches and the non-null
        // background set next, a tap outside closes it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.GrowBottomUpLeft);
        this.closeIcon = (ImageView) contentView.findViewById(R.id.imageview_close_icon);
        this.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostLikersPopup.this.dismiss();
            }
        });
        likedCountView = (TextView) contentView.findViewById(R.id.tv_total_liked_user_count);
        likedCountView.setTypeface(likedCountView.getTypeface(), Typeface.BOLD);
        // Dismisses first, then opens the list of everyone who liked this post, chosen by the
        // KEY_POST_LIKE list type.
        likedCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostLikersPopup.this.dismiss();
                Intent intent = new Intent(PostLikersPopup.this.context, ListUserFollowingPostActivity.class);
                intent.putExtra("postId", PostLikersPopup.this.postId);
                intent.putExtra("KEY_LIST_TYPE", "KEY_POST_LIKE");
                context.startActivity(intent);
            }
        });
        // One listener is shared by every slot's row and picture. Rows carry their User as the
        // plain tag. Pictures carry it under a keyed tag equal to their own view id, which the
        // fallback lookup below reads.
        userClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostLikersPopup.this.dismiss();
                User liker = (User) v.getTag();
                if (liker == null) {
                    // profile pictures keep their user under their own view id
                    liker = (User) v.getTag(v.getId());
                }
                Intent intent = new Intent(PostLikersPopup.this.context, ProfileActivity.class);
                intent.putExtra("argUserID", liker.id);
                context.startActivity(intent);
            }
        };
        // The request starts inside the constructor, so its result arrives through this callback
        // after construction returns.
        FenrozaApiClient.getApi().getUsersFollowingPost(postId, 1, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject responseObject = apiResponse.getAsJsonObject();
                // Only a response that passes isPassResponse is read. Anything else calls neither
                // hook and leaves every slot untouched.
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray likedByUsers = responseObject.getAsJsonArray("users");

                    // Counts the raw array with the current user included. Example: a post liked
                    // by the current user and one other person gives 2, so onManyLikers runs.
                    if (likedByUsers.size() > 1) {
                        PostLikersPopup.this.onManyLikers();
                    } else {
                        PostLikersPopup.this.onFewLikers();
                    }

                    // Walks the whole array but keeps only the first five users who are not the
                    // current user; later users are still parsed, then dropped. Example: seven
                    // users with the current user third keeps users 1, 2, 4, 5 and 6.
                    ArrayList<User> firstFiveLikers = new ArrayList<>();
                    for (int i = 0; i < likedByUsers.size(); i++) {
                        JsonObject liker = likedByUsers.get(i).getAsJsonObject();
                        User likerUser = new User(liker);
                        if (firstFiveLikers.size() < 5 && !AppPrefs.isCurrentUserId(likerUser.id)) { // skip the current user's own like
                            firstFiveLikers.add(likerUser);
                        }
                    }
                    // Remaining count is total_users from the response minus the number of likers
                    // kept. Example: total_users 12 with five kept gives "+7".
                    Long totalUserCount = responseObject.getAsJsonPrimitive("total_users").getAsLong() - firstFiveLikers.size();
                    PostLikersPopup.this.likedCountView.setText("+" + String.valueOf(totalUserCount));
                    // The text is always set, but the count is hidden only when exactly zero
                    // remain.
                    PostLikersPopup.this.likedCountView.setVisibility(totalUserCount == 0 ? View.GONE : View.VISIBLE);

                    // Slot 1. Each later block repeats these steps for the next kept liker, using
                    // the layout ids that end in its number. The online dot shows only for online
                    // users, the row is made visible, and the picture loads from the liker's URL.
                    // Row and picture both get the shared listener with the User attached. Slots
                    // past the number of kept likers are never touched.
                    if (firstFiveLikers.size() > 0) {
                        User user = firstFiveLikers.get(0);
                        View userLayout = PostLikersPopup.this.contentView.findViewById(R.id.ll_post_liker1);
                        PostLikersPopup.this.contentView.findViewById(R.id.iv_post_liker_online1).setVisibility(user.isOnline ? View.VISIBLE : View.GONE);
                        ImageView userPictureView = (ImageView) PostLikersPopup.this.contentView.findViewById(R.id.iv_post_liker_pic1);
                        TextView userName = (TextView) PostLikersPopup.this.contentView.findViewById(R.id.tv_post_liker_name1);
                        userLayout.setVisibility(View.VISIBLE);
                        ImageUtils.loadUrlSafe(PostLikersPopup.this.context, user.profilePicture, userPictureView);
                        userName.setText(user.firstName);
                        userLayout.setTag(user);
                        userLayout.setOnClickListener(userClickListener);
                        // A keyed tag rather than setTag, so the lookup in userClickListener must
                        // read it back under the view's own id.
                        userPictureView.setTag(R.id.iv_post_liker_pic1, user);
                        userPictureView.setOnClickListener(userClickListener);
                    }

                    // Slot 2, filled only when at least two likers were kept.
                    if (firstFiveLikers.size() > 1) {
                        User user = firstFiveLikers.get(1);
                        View userLayout = PostLikersPopup.this.contentView.findViewById(R.id.ll_post_liker2);
                        PostLikersPopup.this.contentView.findViewById(R.id.iv_post_liker_online2).setVisibility(user.isOnline ? View.VISIBLE : View.GONE);
                        ImageView userPictureView = (ImageView) PostLikersPopup.this.contentView.findViewById(R.id.iv_post_liker_pic2);
                        TextView userName = (TextView) PostLikersPopup.this.contentView.findViewById(R.id.tv_post_liker_name2);
                        userLayout.setVisibility(View.VISIBLE);
                        ImageUtils.loadUrlSafe(PostLikersPopup.this.context, user.profilePicture, userPictureView);
                        userName.setText(user.firstName);
                        userLayout.setTag(user);
                        userLayout.setOnClickListener(userClickListener);
                        userPictureView.setTag(R.id.iv_post_liker_pic2, user);
                        userPictureView.setOnClickListener(userClickListener);
                    }

                    // Slot 3, filled only when at least three likers were kept.
                    if (firstFiveLikers.size() > 2) {
                        User user = firstFiveLikers.get(2);
                        View userLayout = PostLikersPopup.this.contentView.findViewById(R.id.ll_post_liker3);
                        PostLikersPopup.this.contentView.findViewById(R.id.iv_post_liker_online3).setVisibility(user.isOnline ? View.VISIBLE : View.GONE);
                        ImageView userPictureView = (ImageView) PostLikersPopup.this.contentView.findViewById(R.id.iv_post_liker_pic3);
                        TextView userName = (TextView) PostLikersPopup.this.contentView.findViewById(R.id.tv_post_liker_name3);
                        userLayout.setVisibility(View.VISIBLE);
                        ImageUtils.loadUrlSafe(PostLikersPopup.this.context, user.profilePicture, userPictureView);
                        userName.setText(user.firstName);
                        userLayout.setTag(user);
                        userLayout.setOnClickListener(userClickListener);
                        userPictureView.setTag(R.id.iv_post_liker_pic3, user);
                        userPictureView.setOnClickListener(userClickListener);
                    }

                    // Slot 4, filled only when at least four likers were kept.
                    if (firstFiveLikers.size() > 3) {
                        User user = firstFiveLikers.get(3);
                        View userLayout = PostLikersPopup.this.contentView.findViewById(R.id.ll_post_liker4);
                        PostLikersPopup.this.contentView.findViewById(R.id.iv_post_liker_online4).setVisibility(user.isOnline ? View.VISIBLE : View.GONE);
                        ImageView userPictureView = (ImageView) PostLikersPopup.this.contentView.findViewById(R.id.iv_post_liker_pic4);
                        TextView userName = (TextView) PostLikersPopup.this.contentView.findViewById(R.id.tv_post_liker_name4);
                        userLayout.setVisibility(View.VISIBLE);
                        ImageUtils.loadUrlSafe(PostLikersPopup.this.context, user.profilePicture, userPictureView);
                        userName.setText(user.firstName);
                        userLayout.setTag(user);
                        userLayout.setOnClickListener(userClickListener);
                        userPictureView.setTag(R.id.iv_post_liker_pic4, user);
                        userPictureView.setOnClickListener(userClickListener);
                    }

                    // Fifth and last slot. The loop's cap of five kept likers matches the number
                    // of slots, so no kept liker is left without one.
                    if (firstFiveLikers.size() > 4) {
                        User user = firstFiveLikers.get(4);
                        View userLayout = PostLikersPopup.this.contentView.findViewById(R.id.ll_post_liker5);
                        PostLikersPopup.this.contentView.findViewById(R.id.iv_post_liker_online5).setVisibility(user.isOnline ? View.VISIBLE : View.GONE);
                        ImageView userPictureView = (ImageView) PostLikersPopup.this.contentView.findViewById(R.id.iv_post_liker_pic5);
                        TextView userName = (TextView) PostLikersPopup.this.contentView.findViewById(R.id.tv_post_liker_name5);
                        userLayout.setVisibility(View.VISIBLE);
                        ImageUtils.loadUrlSafe(PostLikersPopup.this.context, user.profilePicture, userPictureView);
                        userName.setText(user.firstName);
                        userLayout.setTag(user);
                        userLayout.setOnClickListener(userClickListener);
                        userPictureView.setTag(R.id.iv_post_liker_pic5, user);
                        userPictureView.setOnClickListener(userClickListener);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }
}
