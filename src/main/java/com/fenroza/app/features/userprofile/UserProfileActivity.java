/*
 * Shows another user's profile: a two-page pager of their posts and interests, an online-status
 * dot fed by a Firebase listener, and a footer whose chat button steps through the friend-request
 * states. onCreate reads the user id from the intent, builds the pager and click handlers, then
 * starts the status listener and asks the API for the user details and the overall match.
 * observeOnlineStatus sends the details request again, and a BlockStatusChangedEvent reruns it.
 * The JSON user object is shared state: refreshChatButton, trackEvent and setFollowing all read
 * it, and the chat and follow actions change it before their network calls, with callbacks undoing
 * some changes on failure. refreshChatButton and trackEvent therefore need user loaded before they
 * run.
 */
package com.fenroza.app.features.userprofile;

import com.fenroza.app.ApiResponse;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.BlockStatusChangedEvent;
import com.fenroza.app.ChatRequestPopup;
import com.fenroza.app.CommunityRulesDialog;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.JoinRequestStatus;
import com.fenroza.app.LikeListener;
import com.fenroza.app.MainActivity;
import com.fenroza.app.ThanksLikesIntroDialog;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.fragment.QuickReturnFragment;
import com.fenroza.app.custom.widgets.SlidingTabLayout;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.account.VerifyAccountActivity;
import com.fenroza.app.features.chat.ChatActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.greenrobot.eventbus.Subscribe;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserProfileActivity extends MainActivity {
  public static int POSTS_TAB = 1;
  /**
   * HOME_TAB keeps its default of 0, so tabIndex opens the first page unless the intent carries
   * whichTab.
   */
  public static int HOME_TAB;
  int tabIndex = HOME_TAB;
  int numPosts;
  ViewPager viewPager;
  SlidingTabLayout tabLayout;
  UserProfileInterestFragment interestFragment;
  UserProfilePostsFragment postsFragment;
  /**
   * blockedById is compared with the current user's id in refreshChatButton; the empty string
   * means no block applies.
   */
  String userId = "", topicId, blockedById;
  boolean isVerified = true;
  String firstName, totalLikes, totalFavourites;
  /**
   * Profile as JSON; chat_status and notify_me are edited in place so the screen can change before
   * the server answers.
   */
  JsonObject user;
  /**
   * Changes only after a follow or unfollow call succeeds, so a tap while a call is pending still
   * sees the old value.
   */
  boolean notifyMeEnabled;
  /**
   * Kept so the status listener can be removed in onDestroy, or before observeOnlineStatus
   * registers a new one.
   */
  private DatabaseReference databaseRef;
  private ValueEventListener statusListener;
  private View blockView;
  private LinearLayout chatStatusButton;
  View notifyMeButton;
  ImageView notifyMeIcon;
  private View footerBlockButton;

  // Popup menu
  MenuItem blockMenuItem, followMenuItem, unfollowMenuItem;

  ImageView verifiedTag;

  Context context;
  TextView followingView;
  TextView followersView;
  TextView postsView;

  // Total Likes actual counts
  int likesCount, favouritesCount;
  /**
   * Each like event moves likesCount by one and writes it to followersView; for example, with
   * likesCount at 10, onLike(true) shows 11 and a following onLike(false) shows 10 again.
   */
  LikeListener likeListener;
  /**
   * Starts ProfileActivity with the id under argUserID, the same key onCreate reads.
   */
  public static void start(Context context, String userId) {

    Intent intent = new Intent(context, ProfileActivity.class);
    intent.putExtra("argUserID", userId);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FenrozaApp.updateContext(getApplicationContext());
    setContentView(R.layout.activity_user_profile);
    context = this;

    // argUserID and whichTab are optional; when they are absent, userId stays empty and the pager
    // opens at tabIndex's default.
    if (getIntent() != null) {
      Bundle bundle = getIntent().getExtras();
      if (bundle.containsKey("argUserID")) {
        userId = bundle.getString("argUserID");
      }
      if (bundle.get("whichTab") != null) {
        tabIndex = bundle.getInt("whichTab");
      }
    }

    tabLayout = findViewById(R.id.tabs);
    viewPager = findViewById(R.id.tabs_screen_pager);
    // The adapter must be set before setCurrentItem and before tabLayout.setViewPager, which
    // builds one tab for each page title.
    viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
    viewPager.getAdapter().notifyDataSetChanged();
    viewPager.setCurrentItem(tabIndex);

    tabLayout.setCustomTabView(R.layout.view_tabview_purple, R.id.tab_text);
    tabLayout.setDistributeEvenly(true);
    tabLayout.setViewPager(viewPager);
    tabLayout.setBackgroundColor(getResources().getColor(R.color.tabs_bg));
    tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
      @Override
      public final int getIndicatorColor(int position) {
        return getResources().getColor(R.color.tabs_indicator);
      }

      @Override
      public final int getDividerColor(int position) {
        return getResources().getColor(R.color.tabs_divider);
      }
    });
    // Tapping a tab scrolls its page to the top. It reuses the fragments that TabAdapter keeps in
    // postsFragment and interestFragment, and creates one with the same arguments if the pager has
    // not built it yet.
    tabLayout.setOnTabClickListener(new SlidingTabLayout.OnTabClickListener() {
      @Override
      public final void onTabClicked(int position) {

        Bundle args1 = new Bundle();
        args1.putString("argUserID", userId);

        // Positions other than 0 and 1 leave fragment null, so nothing scrolls.
        QuickReturnFragment fragment = null;
        switch (position) {
          case 0:
            if (postsFragment == null) {
              postsFragment = new UserProfilePostsFragment();
              postsFragment.setArguments(args1);
            }
            fragment = postsFragment;
            break;
          case 1:
            if (interestFragment == null) {
              interestFragment = new UserProfileInterestFragment();
              interestFragment.setArguments(args1);
            }
            fragment = interestFragment;
            break;
        }
        if (fragment != null) {
          fragment.scrollToTop();
        }
      }
    });
    verifiedTag = findViewById(R.id.imageview_profile_verified_tag);
    verifiedTag.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // Tapping the badge sends a viewer who is not verified to verification, passing the
        // profile's first name; a verified viewer only sees a toast.
        if (!AppPrefs.isVerified()) {
          Intent intent = new Intent(UserProfileActivity.this, VerifyAccountActivity.class);
          intent.putExtra("USER_NAME", firstName);
          startActivity(intent);
        } else {
          Toast toast = Toast.makeText(UserProfileActivity.this, "This is a Facebook verified account", Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
          toast.show();
        }
      }
    });
    notifyMeButton = findViewById(R.id.ll_notify_me);
    notifyMeIcon = findViewById(R.id.linearlayout_notify_me);
    // Chooses unfollow or follow from notifyMeEnabled and swaps the two menu items at once, so
    // both menu items must be assigned before this tap.
    notifyMeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        if (notifyMeEnabled) {
          setFollowing(false, true);
          followMenuItem.setVisible(true);
          unfollowMenuItem.setVisible(false);
        } else {
          setFollowing(true, true);
          followMenuItem.setVisible(false);
          unfollowMenuItem.setVisible(true);
        }
      }
    });
    chatStatusButton = findViewById(R.id.linearlayout_user_profile_chat_status);
    blockView = findViewById(R.id.ll_block_view);
    footerBlockButton = findViewById(R.id.ll_footer_block_action);
    footerBlockButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // Clearing blockedById before the request brings the chat controls back immediately.
        // UnblockChatCallback ignores the outcome.
        blockedById = "";
        refreshChatButton();
        FenrozaApp.showToast(UserProfileActivity.this, getString(R.string.block) + firstName + '!');
        FenrozaApiClient.getApi().unblockChat(userId, new UnblockChatCallback(UserProfileActivity.this));
      }
    });

    // Registers the status listener and requests the user details; these and the match request are
    // asynchronous and answer through callbacks.
    observeOnlineStatus();
    FenrozaApiClient.getApi().getOverallMatch(userId, new OverallMatchCallback(this));

    View.OnClickListener introListener = new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        ThanksLikesIntroDialog dialog = new ThanksLikesIntroDialog(UserProfileActivity.this);
        dialog.show();
      }
    };
    findViewById(R.id.view_following).setOnClickListener(introListener);
    findViewById(R.id.view_followers).setOnClickListener(introListener);
    findViewById(R.id.view_posts).setOnClickListener(introListener);

    likeListener = new LikeListener() {
      @Override
      public void onLike(Boolean type) {
        if (type) {
          followersView.setText(String.valueOf(++likesCount));
        } else {
          followersView.setText(String.valueOf(--likesCount));
        }
      }
    };
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Detaching the Firebase listener stops status updates from reaching the indicator after the
    // activity is gone.
    if (databaseRef != null) {
      if (statusListener != null) {
        databaseRef.removeEventListener(statusListener);
      }
    }
  }

  /**
   * Sets the footer from user and blockedById, so user must be loaded before the first call. When
   * the current user is the one named by blockedById, the block view replaces the chat and notify
   * buttons; otherwise those buttons come back and the block view hides.
   */
  void refreshChatButton() {
    if (!"".equals(blockedById) && AppPrefs.isCurrentUserId(blockedById)) {
      blockView.setVisibility(View.VISIBLE);
      chatStatusButton.setVisibility(View.GONE);
      notifyMeButton.setVisibility(View.GONE);
    } else {
      blockView.setVisibility(View.GONE);
      chatStatusButton.setVisibility(View.VISIBLE);
      notifyMeButton.setVisibility(View.VISIBLE);
    }
    TextView textView = findViewById(R.id.textview_user_profile_chat_status);
    String chatStatus = user.getAsJsonPrimitive("chat_status").getAsString();

    // user must contain chat_status and allow_anyone_to_message. allow_anyone_to_message outranks
    // the status, so with it set, any status shows Chat now. A status that matches none of the
    // four values leaves the text and background as they were.
    if (user.getAsJsonPrimitive("allow_anyone_to_message").getAsBoolean()) {
      textView.setText("Chat now");
      chatStatusButton.setBackgroundResource(R.drawable.circular_button_pink);
    } else if (JoinRequestStatus.APPROVED.value.equals(chatStatus)) {
      textView.setText("Chat now");
      chatStatusButton.setBackgroundResource(R.drawable.circular_button_pink);
    } else if (JoinRequestStatus.REQUESTED.value.equals(chatStatus)) {
      textView.setText("Cancel Request");
      chatStatusButton.setBackgroundResource(R.drawable.custom_button_round_corner_grey);
    } else if (JoinRequestStatus.REQUEST_RECEIVED.value.equals(chatStatus)) {
      textView.setText("Accept Request");
      chatStatusButton.setBackgroundResource(R.drawable.circular_button_pink);
    } else if (JoinRequestStatus.BLANK.value.equals(chatStatus)) {
      textView.setText("Add as Friend");
      chatStatusButton.setBackgroundResource(R.drawable.circular_button_pink);
    }
    // Each refresh replaces the listener. It reads chat_status again on click, so it sees status
    // changes made after this refresh.
    chatStatusButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        String chatStatus = user.getAsJsonPrimitive("chat_status").getAsString();
        if (user.getAsJsonPrimitive("allow_anyone_to_message").getAsBoolean()) {
          Intent intent = new Intent(getBaseContext(), ChatActivity.class);
          intent.putExtra("argUserID", userId);
          intent.putExtra("user_obj", new User(user));
          startActivity(intent);
        } else if (JoinRequestStatus.APPROVED.value.equals(chatStatus)) {
          Intent intent = new Intent(getBaseContext(), ChatActivity.class);
          intent.putExtra("argUserID", userId);
          intent.putExtra("user_obj", new User(user));
          startActivity(intent);
        } else if (JoinRequestStatus.REQUESTED.value.equals(chatStatus)) {
          // Optimistic cancel: the status becomes BLANK and the user is unfollowed before the
          // call. CancelChatRequestCallback restores REQUESTED on failure.
          user.addProperty("chat_status", JoinRequestStatus.BLANK.value);
          refreshChatButton();
          setFollowing(false, false);
          FenrozaApp.showToast(UserProfileActivity.this, "You've cancelled this friend request");
          FenrozaApp.notifyRequestsChanged();
          trackEvent("Cancel_Friend_Request");
          FenrozaApiClient.getApi().cancelChatRequest(userId, new CancelChatRequestCallback(UserProfileActivity.this));
        } else if (JoinRequestStatus.REQUEST_RECEIVED.value.equals(chatStatus)) {
          // Optimistic accept: the status becomes APPROVED and chat opens at once.
          // ApproveChatCallback reverts to REQUEST_RECEIVED if the server rejects.
          user.addProperty("chat_status", JoinRequestStatus.APPROVED.value);
          refreshChatButton();
          trackEvent("Accept_Request");
          FenrozaApiClient.getApi().approveChat(userId, new ApproveChatCallback(UserProfileActivity.this));
          Intent intent = new Intent(getBaseContext(), ChatActivity.class);
          intent.putExtra("argUserID", userId);
          intent.putExtra("user_obj", new User(user));
          startActivity(intent);
        } else if (JoinRequestStatus.BLANK.value.equals(chatStatus)) {
          // The rules dialog appears only for verified viewers who have not yet seen it;
          // unverified viewers, and those who have seen it, go straight to the post-count check.
          boolean rulesShown = AppPreferences.getPreferences().getBoolean("KEY_SHOWN_COMMUNITY_RULES", false);
          if (!AppPrefs.isVerified() || rulesShown) {
            numPosts = AppPrefs.getPreferences().getInt("KEY_NUM_POSTS", 0);
            // Users with fewer than 5 posts are asked to create more before sending requests
            if (numPosts < 5) {
              View backdrop = findViewById(R.id.backdrop);

              ChatRequestPopup popup = new ChatRequestPopup(UserProfileActivity.this);
              View.OnClickListener requestClick = new ChatRequestClickListener(UserProfileActivity.this, popup);

              popup.sendMessageLayout.setOnClickListener(requestClick);
              popup.titleText.setText("You are almost there!");
              // For example, with 2 posts saved under KEY_NUM_POSTS, the message reads Create 3
              // more posts to send requests.
              String text = "Create " + (5 - numPosts) + " more posts to send requests";
              popup.messageText1.setText(text);
              popup.messageText2.setText("Your posts will appear on your profile. People accept friend requests based on the posts you create.");
              popup.messageText2.setVisibility(View.VISIBLE);
              ViewUtils.fadeIn(backdrop);
              View footer = findViewById(R.id.linearlayout_user_profile_footer);
              // Showing the popup is posted to the footer's message queue, so it runs after the
              // current UI work; dismissing the popup hands the faded-in backdrop to
              // ChatRequestPopupDismissListener.
              footer.post(new ChatRequestPopupRunnable(UserProfileActivity.this, popup, footer));
              popup.setOnDismissListener(new ChatRequestPopupDismissListener(UserProfileActivity.this, backdrop));
            } else {
              // Sending a request also follows the user. The status becomes REQUESTED before the
              // call, and SendChatRequestCallback resets it to BLANK on network failure.
              setFollowing(true, false);
              user.addProperty("chat_status", JoinRequestStatus.REQUESTED.value);
              refreshChatButton();
              FenrozaApp.showToast(UserProfileActivity.this, getString(R.string.request_sent_notify, firstName));
              FenrozaApp.notifyRequestsChanged();
              FenrozaApp.updateContext(getApplicationContext());
              trackEvent("Add_Friend");
              FenrozaApiClient.getApi().requestChatWithForce(new User(user).id, "", false, new SendChatRequestCallback(UserProfileActivity.this));
            }
          } else {
            // Accepting the rules repeats the same post-count check and the same request or popup
            // as the branch above.
            new CommunityRulesDialog(context, new CommunityRulesDialog.CommunityRulesListener() {
              @Override
              public final void onAccepted() {
                numPosts = AppPrefs.getPreferences().getInt("KEY_NUM_POSTS", 0);
                if (numPosts < 5) {
                  View backdrop = findViewById(R.id.backdrop);

                  ChatRequestPopup popup = new ChatRequestPopup(UserProfileActivity.this);
                  View.OnClickListener requestClick = new ChatRequestClickListener(UserProfileActivity.this, popup);

                  popup.sendMessageLayout.setOnClickListener(requestClick);
                  popup.titleText.setText("You are almost there!");
                  String text = "Create " + (5 - numPosts) + " more posts to send requests";
                  popup.messageText1.setText(text);
                  popup.messageText2.setText("Your posts will appear on your profile. People accept friend requests based on the posts you create.");
                  popup.messageText2.setVisibility(View.VISIBLE);
                  ViewUtils.fadeIn(backdrop);
                  View footer = findViewById(R.id.linearlayout_user_profile_footer);
                  footer.post(new ChatRequestPopupRunnable(UserProfileActivity.this, popup, footer));
                  popup.setOnDismissListener(new ChatRequestPopupDismissListener(UserProfileActivity.this, backdrop));
                } else {
                  setFollowing(true, false);
                  user.addProperty("chat_status", JoinRequestStatus.REQUESTED.value);
                  refreshChatButton();
                  FenrozaApp.showToast(UserProfileActivity.this, getString(R.string.request_sent_notify, firstName));
                  FenrozaApp.notifyRequestsChanged();
                  FenrozaApp.updateContext(getApplicationContext());
                  trackEvent("Add_Friend");
                  FenrozaApiClient.getApi().requestChatWithForce(new User(user).id, "", false, new SendChatRequestCallback(UserProfileActivity.this));
                }
              }
            }).show();
            // The flag is stored as soon as the dialog is shown, not when it is accepted, so later
            // taps skip the dialog either way.
            AppPreferences.editor.putBoolean("KEY_SHOWN_COMMUNITY_RULES", true);
            AppPreferences.editor.commit();
          }
        }
      }
    });
  }

  /**
   * Logs an analytics event with both genders in lower case and the fixed screen name
   * User_Details. user must hold a gender field; the viewer's own gender defaults to an empty
   * string when none is saved.
   */
  void trackEvent(String event) {
    String gender = user.getAsJsonPrimitive("gender").getAsString();
    HashMap<String, String> params = new HashMap<>();
    String fromGender = AppPrefs.getPreferences().getString("gender", "");
    params.put("from_gender", fromGender.toLowerCase());
    params.put("to_gender", gender.toLowerCase());
    params.put("screen", "User_Details");
    FenrozaApp.logEvent(event, params);
  }

  /**
   * Page titles come from the user_profile_tab_names array. getItem builds only position 0 (posts)
   * and position 1 (interests) and caches them in the activity fields that the tab click listener
   * also uses.
   */
  final class TabAdapter extends FragmentPagerAdapter {
    String[] tabNames;

    public TabAdapter(FragmentManager fm) {
      super(fm);
      tabNames = getResources().getStringArray(R.array.user_profile_tab_names);
    }

    @Override
    public final int getCount() {
      return tabNames.length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
      return tabNames[position];
    }

    /**
     * FragmentPagerAdapter calls this only when its fragment manager holds no fragment for the
     * position; any position other than 0 or 1 returns null.
     */
    @Override
    public final Fragment getItem(int position) {
      Fragment fragment = null;
      Bundle bundle = new Bundle();
      bundle.putString("argUserID", userId);
      switch (position) {
        case 0:
          if (postsFragment == null) {
            postsFragment = new UserProfilePostsFragment();
            postsFragment.setArguments(bundle);
          }
          fragment = postsFragment;
          break;
        case 1:
          if (interestFragment == null) {
            interestFragment = new UserProfileInterestFragment();
            interestFragment.setArguments(bundle);
          }
          fragment = interestFragment;
          break;
      }
      return fragment;
    }
  }

  /**
   * Runs from onCreate and from each block event, so it first hides the dot and detaches any
   * earlier listener, keeping at most one registered. The Firebase part runs only when the
   * viewer's setting allows online status, but the details request at the end runs every time.
   */
  private void observeOnlineStatus() {
    final ImageView indicator = findViewById(R.id.user_online_status_indicator);
    indicator.setVisibility(View.GONE);

    if (databaseRef != null && statusListener != null) {
      databaseRef.removeEventListener(statusListener);
    }
    if (AppPrefs.isShowUserOnlineStatus()) {
      databaseRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://realtime-db.example/users/" + userId + "/status");
      statusListener = new ValueEventListener() {
        @Override
        public final void onDataChange(DataSnapshot snapshot) {
          if (snapshot.getValue() != null) {
            // Ignores updates from any reference other than the current databaseRef, so only the
            // latest subscription drives the dot.
            if (databaseRef.getRef().equals(snapshot.ref)) {
              String status = snapshot.getValue().toString();
              // Only the exact value Online shows the dot; any other value, or no value, hides it.
              indicator.setVisibility("Online".equals(status) ? View.VISIBLE : View.GONE);
            }
          } else {
            indicator.setVisibility(View.GONE);
          }
        }

        @Override
        public final void onCancelled(DatabaseError error) {

        }
      };
      databaseRef.addValueEventListener(statusListener);
    }

    FenrozaApiClient.getApi().getUserDetails(userId, new UserProfileCallback(this));
  }

  /**
   * Sets the icon before the request, then reverts it when the call fails or isPassResponse
   * rejects the reply; notify_me and notifyMeEnabled change only on success. Both directions log
   * an event through trackEvent, so user must be loaded. The toast flag only controls the
   * confirmation message when following.
   */
  public final void setFollowing(final Boolean following, boolean toast) {
    if (following) {
      trackEvent("Follow_User");
      notifyMeIcon.setImageResource(R.drawable.notify_users_posts_on);
      if (toast) {
        FenrozaApp.showToast(this, "You will now see more of " + firstName + "'s posts.");
      }
      FenrozaApiClient.getApi().followUser(userId, new Callback() {
        @Override
        public final void success(Object o, Response response) {
          ApiResponse apiResponse = (ApiResponse) o;
          if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            user.addProperty("notify_me", Boolean.TRUE);
            notifyMeEnabled = user.getAsJsonPrimitive("notify_me").getAsBoolean();
          } else {
            notifyMeIcon.setImageResource(R.drawable.notify_users_posts_off);
          }
        }

        @Override
        public final void failure(RetrofitError error) {
          notifyMeIcon.setImageResource(R.drawable.notify_users_posts_off);
        }
      });
    } else {
      trackEvent("UnFollow_User");
      notifyMeIcon.setImageResource(R.drawable.notify_users_posts_off);
      FenrozaApiClient.getApi().unfollowUser(userId, new Callback() {
        @Override
        public final void success(Object o, Response response) {
          ApiResponse apiResponse = (ApiResponse) o;
          if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            user.addProperty("notify_me", Boolean.FALSE);
            notifyMeEnabled = user.getAsJsonPrimitive("notify_me").getAsBoolean();
          } else {
            notifyMeIcon.setImageResource(R.drawable.notify_users_posts_on);
          }
        }

        @Override
        public final void failure(RetrofitError error) {
          notifyMeIcon.setImageResource(R.drawable.notify_users_posts_on);
        }
      });
    }
  }

  /**
   * Handles BlockStatusChangedEvent by running observeOnlineStatus again, which resets the status
   * listener and fetches the user details again.
   */
  @Subscribe
  public void setBlockMenuItem(BlockStatusChangedEvent event) {
    observeOnlineStatus();
  }
}
