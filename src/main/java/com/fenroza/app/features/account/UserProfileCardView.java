/*
 * A profile header card that inflates nothing until setData is called. setData stores the counts
 * and click listeners, then builds the view. Name, nickname and photo come from AppPrefs, and the
 * photo is shown rounded over a blurred copy of itself. Followers and friends counts become
 * clickable only when they are above zero. A click shows an interstitial ad, and once it finishes
 * the matching list screen opens.
 */
package com.fenroza.app.features.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.AdsManager;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.Blurry;
import com.makefriends.status.video.R;

public class UserProfileCardView extends LinearLayout {

    ImageView profileImage;
    ImageView blurBackground;
    TextView earningsText;
    private TextView followersLabel;
    private TextView friendsLabel;

    private View.OnClickListener shareClickListener;

    /**
     * The counts arrive as strings. bindCountClicks parses only followersCount, to decide whether
     * it is clickable.
     */
    private String followersCount;
    private String postsCount;
    private String earnings;

    /**
     * The value is unboxed in friendsCount > 0, so it must not be null.
     */
    private Integer friendsCount;

    private View.OnClickListener stickerClickListener;

    private View.OnClickListener editPictureClickListener;

    public UserProfileCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The values are stored before initViews, because initViews and bindCountClicks read them from
     * these fields.
     */
    public final void setData(String followersCount, String postsCount, String earnings, Integer friendsCount, View.OnClickListener shareClickListener, View.OnClickListener stickerClickListener,
                        View.OnClickListener editPictureClickListener) {

        this.followersCount = followersCount;
        this.earnings = earnings;
        this.postsCount = postsCount;
        this.friendsCount = friendsCount;
        this.shareClickListener = shareClickListener;
        this.stickerClickListener = stickerClickListener;
        this.editPictureClickListener = editPictureClickListener;

        initViews(getContext());
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Passing this as the root attaches the inflated children to this LinearLayout and returns
        // this view.
        View view = inflater.inflate(R.layout.user_profile_card_layout, this);

        profileImage = (ImageView) view.findViewById(R.id.user_dp);
        blurBackground = (ImageView) view.findViewById(R.id.blur_background);

        TextView numPosts = (TextView) view.findViewById(R.id.num_posts);
        TextView numFollowers = (TextView) view.findViewById(R.id.num_followers);
        followersLabel = (TextView) view.findViewById(R.id.textView51);
        friendsLabel = (TextView) view.findViewById(R.id.friends);
        earningsText = (TextView) view.findViewById(R.id.total_earnings);
        TextView numFriends = (TextView) view.findViewById(R.id.total_friends);
        TextView nickName = (TextView) view.findViewById(R.id.user_name);
        TextView nick = (TextView) view.findViewById(R.id.nick_name);
        View shareButton = view.findViewById(R.id.share_button);
        View stickerButton = view.findViewById(R.id.sticker_button);
        ImageView editPictureButton = (ImageView) view.findViewById(R.id.imageview_edit_picture);

        Typeface bold = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");


        nickName.setTypeface(bold);
        numPosts.setTypeface(bold);
        numFollowers.setTypeface(bold);
        earningsText.setTypeface(bold);
        numFriends.setTypeface(bold);

        numFriends.setText(String.valueOf(friendsCount));

        // Names longer than 10 characters are cut to 10 and followed by "..". Example:
        // "ABCDEFGHIJK" shows as "ABCDEFGHIJ..", while a name of exactly 10 characters stays
        // whole.
        if (AppPrefs.getFirstName().length() > 10)
            nickName.setText(AppPrefs.getFirstName().substring(0, 10) + "..");
        else
            nickName.setText(AppPrefs.getFirstName());

        Bitmap profilePhoto = AppPrefs.getProfileBitmap();
        if(profilePhoto == null){
            // With no stored bitmap, the Facebook SDK's blank square profile picture is used
            // instead.
            profilePhoto = ((BitmapDrawable) getResources().getDrawable(com.facebook.R.drawable.com_facebook_profile_picture_blank_square)).getBitmap();
        }

        Bitmap rounded = ImageUtils.toRoundedCorners(profilePhoto, PixelUtils.toPixels(context, 2));

        // The background is blurred from the unrounded photo with radius 5. Only the foreground
        // image is rounded.
        Blurry.with(context).radius(5).from(profilePhoto).into(blurBackground);

        profileImage.setImageBitmap(rounded);

        numFollowers.setText(String.valueOf(followersCount));
        numPosts.setText(String.valueOf(postsCount));
        earningsText.setText(String.valueOf(earnings));
        // An empty stored nickname still shows a lone "@".
        nick.setText("@" + AppPrefs.getPreferences().getString("nick_name", ""));

        shareButton.setOnClickListener(shareClickListener);
        stickerButton.setOnClickListener(stickerClickListener);
        editPictureButton.setOnClickListener(editPictureClickListener);

        bindCountClicks(numFollowers, numFriends);

    }

    private void bindCountClicks(TextView numFollowers, TextView numFriends) {
        boolean followersCountClickable;
        try {
            String count = followersCount;
            // Example: "12" makes the count clickable, while "0" or "-3" does not.
            int followers = Integer.parseInt(count);
            followersCountClickable = followers > 0;
        } catch (NumberFormatException e) {
            // a count that is not a plain number stays clickable
            followersCountClickable = true;
        }
        if (followersCountClickable) {
            View.OnClickListener listener = this::openFollowerList;
            numFollowers.setOnClickListener(listener);
            followersLabel.setOnClickListener(listener);
        }

        // Zero friends leaves both the number and its label without a click listener.
        if (friendsCount > 0) {
            View.OnClickListener listener = this::openFriendList;
            numFriends.setOnClickListener(listener);
            friendsLabel.setOnClickListener(listener);
        }
    }

    private void openFriendList(View view) {
        // The friend list opens only in onInterstitialFinished, after the ad.
        AdsManager.showInterstitial(new AdsManager.AdEventListener() {
            @Override
            public void onInterstitialFinished() {
                Intent intent = new Intent(getContext(), FriendListActivity.class);
                // The signed-in user's id is passed under the follower list's USER_ID_KEY
                // constant.
                intent.putExtra(FollowerListActivity.USER_ID_KEY, AppPrefs.getUserId());
                getContext().startActivity(intent);
            }

            @Override
            public void onBannerLoaded() {

            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onAdFailed() {

            }
        });
    }


    private void openFollowerList(View view) {
        AdsManager.showInterstitial(new AdsManager.AdEventListener() {
            @Override
            public void onInterstitialFinished() {
                // The follower list starts from the view's own context once the interstitial has
                // finished.
                Intent intent = new Intent(getContext(), FollowerListActivity.class);
                intent.putExtra(FollowerListActivity.USER_ID_KEY, AppPrefs.getUserId());
                getContext().startActivity(intent);
            }

            @Override
            public void onBannerLoaded() {
            }

            @Override
            public void onInterstitialShown() {
            }

            @Override
            public void onAdFailed() {
            }
        });
    }
}
