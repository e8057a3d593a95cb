package com.fenroza.app.features.userprofile;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonNull;
import com.google.gson.JsonElement;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import com.fenroza.app.TextFormatter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.NotifyUserPopup;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.custom.emoji.EmojiconTextView;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles getUserProfile. It stores the first user on the activity and fills the header, counters,
 * footer and options menu. Failure does nothing, so the layout defaults stay.
 */
final class UserProfileCallback implements Callback {
  final UserProfileActivity profileActivity;

  UserProfileCallback(UserProfileActivity userprofileactivity) {
    profileActivity = userprofileactivity;
  }

  @Override
  public final void success(Object o, Response response) {
    ApiResponse apiResponse = (ApiResponse) o;
    JsonObject mainJson = apiResponse.getAsJsonObject();
    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
      // Only the first entry of "users" is used.
      JsonObject jsonObject = mainJson.getAsJsonArray("users").get(0).getAsJsonObject();
      profileActivity.user = jsonObject;
      // notifyMeEnabled and blockedById must be set before refreshChatButton and the menu setup
      // below read them.
      profileActivity.notifyMeEnabled = profileActivity.user.getAsJsonPrimitive("notify_me").getAsBoolean();
      profileActivity.blockedById = profileActivity.user.getAsJsonPrimitive("blocked_by").getAsString();
      boolean notifyMeEnabled = profileActivity.user.getAsJsonPrimitive("notify_me").getAsBoolean();

      profileActivity.notifyMeButton.setVisibility(View.VISIBLE);
      if (notifyMeEnabled) {
        profileActivity.notifyMeIcon.setImageResource(R.drawable.notify_users_posts_on);
      } else {
        profileActivity.notifyMeIcon.setImageResource(R.drawable.notify_users_posts_off);
      }

      String id = jsonObject.getAsJsonPrimitive("id").getAsString();
      String photo = jsonObject.getAsJsonPrimitive("profile_picture").getAsString();
      CircularImageView photoView = profileActivity.findViewById(R.id.activity_user_profile_profile_picture);
      photoView.setOnClickListener(new ProfilePhotoClickListener(this));
      ImageUtils.loadUrlSafe(profileActivity, photo, photoView);
      profileActivity.firstName = jsonObject.getAsJsonPrimitive("first_name").getAsString();
      String name = profileActivity.firstName + " " + jsonObject.getAsJsonPrimitive("last_name").getAsString();
      TextView nameView = profileActivity.findViewById(R.id.activity_user_profile_user_name);
      nameView.setText(name);
      profileActivity.isVerified = profileActivity.user.getAsJsonPrimitive("is_verified").getAsBoolean();
      profileActivity.verifiedTag.setVisibility(profileActivity.isVerified ? View.VISIBLE : View.GONE);
      String gender = "";
      // A gender value of type JsonNull is treated as an empty string.
      if (!(jsonObject.get("gender") instanceof JsonNull)) {
        gender = jsonObject.getAsJsonPrimitive("gender").getAsString();
      }
      String genderPrefix = "";
      // Only "male" and "female" map to a prefix. Any other value leaves the prefix empty.
      if ("male".equals(gender)) {
        genderPrefix = "M";
      } else if ("female".equals(gender)) {
        genderPrefix = "F";
      }
      String padding = "";
      String age = jsonObject.getAsJsonPrimitive("age").getAsString();
      if (!genderPrefix.equals("")) {
        padding = padding + genderPrefix;
      }
      String ageAndGender;
      // An age of "0" is omitted. Male, 24, Delhi gives "M 24, Delhi", and with age 0 it gives "M,
      // Delhi".
      if (!age.equals("0")) {
        ageAndGender = padding + " " + age + ", " + jsonObject.getAsJsonPrimitive("location").getAsString();
      } else {
        ageAndGender = padding + ", " + jsonObject.getAsJsonPrimitive("location").getAsString();
      }
      TextView ageAndGenderView = profileActivity.findViewById(R.id.activity_user_profile_user_details);
      ageAndGenderView.setText(ageAndGender);
      JsonElement collegeElement = jsonObject.get("college");
      JsonObject jsonObjectInside = collegeElement != null && collegeElement.isJsonObject() ? collegeElement.getAsJsonObject() : null;
      // Without a college object the college view is left untouched.
      if (jsonObjectInside != null) {
        String college = jsonObjectInside.getAsJsonPrimitive("name").getAsString();
        TextView collegeView = profileActivity.findViewById(R.id.activity_user_profile_college_details);
        String department = jsonObject.getAsJsonPrimitive("college_dept").getAsString();
        // A non-empty department goes first, as in "CSE, college name".
        if (department.length() > 0) {
          collegeView.setText(department + ", " + college);
        } else {
          collegeView.setText(college);
        }
      }

      int popularity = jsonObject.getAsJsonPrimitive("popularity").getAsInt();
      TextView popularityView = (TextView) profileActivity.findViewById(R.id.user_credits_count_view);
      popularityView.setVisibility(View.GONE);
      // A negative popularity keeps the count hidden, and zero is shown.
      if (popularity >= 0) {
        popularityView.setText(String.valueOf(popularity));
        popularityView.setVisibility(View.VISIBLE);
      }

      EmojiconTextView statusView = profileActivity.findViewById(R.id.activity_user_profile_user_status);
      String status = jsonObject.getAsJsonPrimitive("status").getAsString();
      // Emptiness is checked before trimming, and only the displayed text is trimmed.
      if (status.length() > 0) {
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(status.trim());
      } else {
        statusView.setVisibility(View.GONE);
      }

      // Only fragments that already exist receive these values here.
      if (profileActivity.interestFragment != null) {
        profileActivity.interestFragment.setUserName(profileActivity.firstName);
      }
      if (profileActivity.postsFragment != null) {
        UserProfilePostsFragment fragment = profileActivity.postsFragment;
        User user = new User(jsonObject);
        fragment.user = user;
        // getString needs an attached fragment, so the empty-posts label is updated only when
        // attached.
        if (fragment.isAdded()) {
          String emptyText = fragment.getString(R.string.user_profile_empty_posts, user.firstName);
          ((TextView) fragment.rootView.findViewById(R.id.user_profile_empty_posts)).setText(emptyText);
        }
        String emptyHtml = "<font color=\"#4a434e\"><b>No posts yet</b></font><br/>Request <font color=\"#4a434e\"><b>"
            + user.firstName
            + "</b></font> to create a post\n so that you will have something interesting to talk about.";
        ((TextView) fragment.rootView.findViewById(R.id.no_posts)).setText(TextFormatter.fromHtml(emptyHtml));
        // The empty-state entry is dropped once the user has posts
        if (user.numPosts.longValue() != 0L) {
          fragment.rootView.findViewById(R.id.no_posts).setVisibility(View.GONE);
        }
        // Lets likes inside the posts tab update the counter on this screen.
        profileActivity.postsFragment.likeListener = profileActivity.likeListener;
      }
      profileActivity.followingView = profileActivity.findViewById(R.id.textview_total_following);
      profileActivity.followersView = profileActivity.findViewById(R.id.textview_total_followers);
      profileActivity.postsView = profileActivity.findViewById(R.id.textview_total_posts);
      String totalThanks = jsonObject.getAsJsonPrimitive("total_thanks").getAsString();
      profileActivity.totalLikes = jsonObject.getAsJsonPrimitive("total_likes").getAsString();
      String totalPosts = jsonObject.getAsJsonPrimitive("num_posts").getAsString();
      profileActivity.totalFavourites = jsonObject.getAsJsonPrimitive("total_favourites").getAsString();
      // likesCount is the numeric base that likeListener adjusts. The label starts from the
      // "total_likes" text instead.
      profileActivity.likesCount = jsonObject.getAsJsonPrimitive("total_likes_count").getAsInt();
      profileActivity.favouritesCount = jsonObject.getAsJsonPrimitive("total_favourites_count").getAsInt();
      profileActivity.followingView.setText(totalThanks);
      profileActivity.followersView.setText(profileActivity.totalLikes);
      profileActivity.postsView.setText(totalPosts);

      // Needs user and blockedById to be set, which happens above.
      profileActivity.refreshChatButton();

      ImageView popupMenuIcon = (ImageView) profileActivity.findViewById(R.id.imageview_user_details_menu);
      ContextThemeWrapper context = new ContextThemeWrapper(profileActivity, R.style.MenuStyle);
      final PopupMenu popupMenu = new PopupMenu(context, popupMenuIcon);

      popupMenu.inflate(R.menu.menu_user_details_options);
      final Menu menu = popupMenu.getMenu();
      // ProfileMenuClickListener decides the visibility of the unfriend item each time the menu
      // opens.
      final MenuItem menuItem = menu.findItem(R.id.un_friend);
      profileActivity.blockMenuItem = menu.findItem(R.id.block);
      profileActivity.followMenuItem = menu.findItem(R.id.follow);
      profileActivity.unfollowMenuItem = menu.findItem(R.id.unfollow);
      profileActivity.followMenuItem.setTitle("Follow " + profileActivity.firstName);
      profileActivity.unfollowMenuItem.setTitle("Unfollow " + profileActivity.firstName);

      // Follow and Unfollow in the menu mirror notifyMeEnabled.
      if (profileActivity.notifyMeEnabled) {
        profileActivity.followMenuItem.setVisible(false);
        profileActivity.unfollowMenuItem.setVisible(true);
      } else {
        profileActivity.followMenuItem.setVisible(true);
        profileActivity.unfollowMenuItem.setVisible(false);
      }

      popupMenu.setOnMenuItemClickListener(new ProfileMenuItemClickListener(profileActivity));
      popupMenu.setOnDismissListener(new ProfileMenuDismissListener(profileActivity, popupMenuIcon));
      popupMenuIcon.setOnClickListener(new ProfileMenuClickListener(profileActivity, menuItem, popupMenuIcon, popupMenu));

      // The training popup appears on at most two loads where the user is not followed. The
      // counter grows even when the footer is hidden and nothing shows.
      int userTraining = AppPrefs.getPreferences().getInt("KEY_USER_NOTIFY_ME_TRAINING", 0);
      if (!notifyMeEnabled && userTraining < 2) {
        AppPrefs.editor.putInt("KEY_USER_NOTIFY_ME_TRAINING", userTraining + 1).commit();

        final NotifyUserPopup popup = new NotifyUserPopup(profileActivity, profileActivity.firstName);

        final View backdrop = profileActivity.findViewById(R.id.backdrop);
        popup.setOnDismissListener(new ProfilePhotoDismissListener(this, backdrop));

        // Skipped while finishing or when the footer is not visible, since the popup needs that
        // footer as its anchor.
        if (!profileActivity.isFinishing()) {
          View footer = profileActivity.findViewById(R.id.linearlayout_user_profile_footer);
          if (footer != null && footer.isShown()) {
            ViewUtils.fadeIn(backdrop);
            popup.showAtLocation(footer, Gravity.BOTTOM, 0, 0);
          }
        }
      }
    }
  }

  @Override
  public final void failure(RetrofitError error) {

  }
}
