/*
 * Gives activities a left drawer menu whose highlighting follows the static currentScreen value
 * and whose entries launch other screens. A subclass calls initDrawer once its layout is set: it
 * looks up every pane view, locks the drawer closed so only openSidePane opens it, slides the
 * content along with the pane, watches the user's online status in Firebase and attaches
 * menuClickListener. A tap on most entries closes the pane, records the chosen screen and hands it
 * to startScreen, which builds an intent and starts it 200 ms later through DelayedStartRunnable.
 * refreshSidePane repaints the items from currentScreen and fetches the credit count; it runs on
 * every resume, so initDrawer must have run before the first onResume.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.Subscribe;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.improvenetwork.ImproveNetworkActivity;
import com.fenroza.app.features.polls.PollsActivity;
import com.fenroza.app.features.search.SearchActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base class for screens with a left side pane. initDrawer wires the menu, and refreshSidePane
 * repaints the highlighting from currentScreen.
 */
public abstract class NavigationDrawerActivity extends MainActivity {

  /**
   * Null until initDrawer runs; closeSidePane checks for that, while openSidePane does not.
   */
  private DrawerLayout drawerLayout;
  /**
   * Set in initDrawer only when the user is logged in, otherwise left null so onDestroy removes
   * nothing.
   */
  private DatabaseReference statusReference;
  private ValueEventListener statusListener;

  /**
   * The drawer child passed to openDrawer and closeDrawer; its width also sets how far the content
   * slides.
   */
  private LinearLayout sidePane;
  private ImageView profilePic;

  private LinearLayout homeMenu;
  private LinearLayout peopleMenu;
  private LinearLayout searchMenu;
  private LinearLayout inviteMenu;
  private LinearLayout followMenu;
  private LinearLayout messagesMenu;
  private LinearLayout notificationsMenu;
  private ImageView settingsIcon;
  private ImageView homeIcon;
  private ImageView peopleIcon;
  private ImageView searchIcon;
  private ImageView inviteIcon;
  private ImageView followIcon;
  private ImageView messagesIcon;
  private ImageView notificationsIcon;
  private TextView homeLabel;
  private TextView peopleLabel;
  private TextView searchLabel;
  private TextView inviteLabel;
  private TextView followLabel;
  private TextView messagesLabel;
  private TextView notificationsLabel;
  /**
   * Shows the remaining credits: first the stored value, then the server's value once loadCredits
   * succeeds.
   */
  private TextView creditsCountView;
  /**
   * Badge beside the follow item, which refreshSidePane hides unless the stored people-to-meet
   * count is below 5.
   */
  private ImageView unseenBadge;

  /**
   * Static, so every drawer activity in the process shares it: the last initDrawer call or menu
   * tap decides which item refreshSidePane highlights.
   */
  public static String currentScreen = "HOME";
    /**
     * Offset the content was last moved to on the pre-API-11 path, used as the start of the next
     * zero-length TranslateAnimation.
     */
    private float previousTranslationX;
    /**
     * Screen content that slides right by the pane's visible width as the pane opens.
     */
    private View frameContainer;

    @Override public void onCreate( Bundle intent) {
    super.onCreate(intent);
  }

    @Override public void onDestroy() {
    super.onDestroy();
    // statusListener was registered on statusReference in initDrawer; removing it stops Firebase
    // callbacks from reaching this destroyed activity's views.
    if (statusReference != null) {
      statusReference.removeEventListener(statusListener);
    }
  }

    @Override protected void attachBaseContext( Context newBase) {
    // Wrapping the base context lets Calligraphy apply its font handling to the views this
    // activity inflates.
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

    @Override public void onBackPressed() {
    // closeSidePane does nothing until initDrawer has set drawerLayout.
    closeSidePane();
    super.onBackPressed();
  }

    @Override public void onResume() {
    super.onResume();
    // Repaints on each return, since another drawer activity may have changed the shared
    // currentScreen meanwhile; this relies on the views found by initDrawer.
    refreshSidePane();
  }

  /**
   * One listener serves every pane entry and tells them apart by view id.
   */
  private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
      closeSidePane();
      switch (v.getId()) {
        // MENU_CREDITS maps to no screen in startScreen, so this tap only closes the pane and
        // records the tracking call.
        case R.id.side_pane_credit_holder:
          currentScreen = "MENU_CREDITS";
          break;
        // The profile picture and the settings icon open the account screen without changing
        // currentScreen, so the highlighted item stays as it was.
        case R.id.user_profile_pic:
                case R.id.sidepane_settings_icon:
          startScreen("PROFILE_SETTING");
          return;
        case R.id.home_menu:
          currentScreen = "HOME";
          break;
        case R.id.people_menu:
          currentScreen = "PEOPLE";
          break;
        case R.id.search_menu:
          currentScreen = "SEARCH";
          break;
        case R.id.invite_menu:
          currentScreen = "INVITE";
          break;
        case R.id.follow_menu:
          currentScreen = "FOLLOW";
          break;
        case R.id.messages_menu:
          currentScreen = "MESSAGES";
          break;
        case R.id.notifications_menu:
          currentScreen = "NOTIFICATIONS";
          break;
        // An unknown id leaves currentScreen unchanged and starts that same screen again.
        default:
          break;
      }
      startScreen(currentScreen);
    }
  };

  /**
   * Subclasses whose layout has a footer_hamburger view call this to make it open the pane;
   * layouts without one are left alone.
   */
  protected final void bindFooterHamburger() {
    final View btnHamburger = findViewById(R.id.footer_hamburger);
    if (btnHamburger != null) {
      btnHamburger.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
          // openSidePane also refreshes the highlighting and reloads credits.
          openSidePane();
        }
      });
    }
  }

  /**
   * Maps a screen name to an intent; PEOPLE, MESSAGES, NOTIFICATIONS, MENU_CREDITS and any unknown
   * name leave it null, so only the tracking call happens, plus the share flow for INVITE.
   */
  protected void startScreen(String menuType) {
    FenrozaApp.trackNavigation();

    Intent intent = null;

    if ("HOME".equals(menuType)) {
      intent = ActivityNavigator.createHomeIntent(this);
    }
    else if ("PEOPLE".equals(menuType)) {
    }
    else if ("SEARCH".equals(menuType)) {
      intent = new Intent(this, SearchActivity.class);
      // SINGLE_TOP reuses a search activity already at the top of the task instead of stacking a
      // new one.
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
    else if ("INVITE".equals(menuType)) {
      // Invite opens the share flow and starts no activity here, so intent stays null.
      FenrozaApiClient.shareInvite(this);
    }
    else if ("OPINIONS".equals(menuType)) {
      intent = new Intent(this, PollsActivity.class);
    }
    else if ("MESSAGES".equals(menuType)) {
    }
    else if ("NOTIFICATIONS".equals(menuType)) {
    }
    else if ("FOLLOW".equals(menuType)) {
      intent = new Intent(this, ImproveNetworkActivity.class);
      final SharedPreferences settings = AppPrefs.getPreferences();
      // With no stored count the default 5 applies and no extra is added; a stored 3 is below 5,
      // so the screen is asked to open tab 0.
      final int               minimumPeopleToMeet = settings.getInt("KEY_NUM_PEOPLE_TO_MEET_COUNT", 5);
      if (minimumPeopleToMeet < 5) {
        intent.putExtra("open_tab", 0);
      }
    }
    else if ("MENU_CREDITS".equals(menuType)) {
    }
    else if ("PROFILE_SETTING".equals(menuType)) {
      intent = new Intent(this, AccountActivity.class);
    }

    // DelayedStartRunnable also turns off the transition animation, so the new screen appears
    // without the default slide.
    if (intent != null) {
      // start after a short delay so the side pane can slide out
            new Handler().postDelayed(new DelayedStartRunnable(this, intent), 200);
    }
  }

  /**
   * Asks the server for the user's credits; a passing response stores the total and remaining
   * counts and shows the remaining one, while a failure is ignored and the shown value stays as it
   * was.
   */
  private void loadCredits() {
    FenrozaApiClient.getApi().getUserCredits(new Callback<ApiResponse>() {
            @Override public void success(final ApiResponse apiResponse, final Response response) {
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    final JsonObject jbody = apiResponse.getAsJsonObject();
          int totalCredits = jbody.get("credits").getAsInt();
          int remainingcredits = jbody.get("remaining_credits").getAsInt();
          // Saved so the next initDrawer can show the count at once, before its own request
          // returns.
          AppPrefs.editor.putInt("KEY_TOTAL_CREDITS",totalCredits);
          AppPrefs.editor.putInt("KEY_REMAINING_CREDITS", remainingcredits);
          AppPrefs.editor.commit();
          creditsCountView.setText(String.valueOf(remainingcredits));
        }
      }

            @Override public void failure(RetrofitError error) {
      }
    });
  }

    @SuppressWarnings("unused")
  @Subscribe
  public void appNotificationEventReceiver( NotificationCount apiResponse) {
    if (apiResponse != null) {
            runOnUiThread(new Runnable() {
                @Override public void run() {
        }
      });
    }
  }

  /**
   * Must run after the content view is set, since every lookup here expects the drawer layout;
   * menuName becomes the highlighted entry.
   */
  public final void initDrawer(String menuName) {
    currentScreen = menuName;
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    // A transparent scrim keeps the content undimmed while it slides beside the pane.
    drawerLayout.setScrimColor(Color.TRANSPARENT);
    // Locked closed, the drawer cannot be swiped open by the user, but openSidePane can still open
    // it from code.
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    settingsIcon = (ImageView) findViewById(R.id.sidepane_settings_icon);
    profilePic = (ImageView) findViewById(R.id.user_profile_pic);
    sidePane = (LinearLayout) findViewById(R.id.sidepane);
    unseenBadge = (ImageView) findViewById(R.id.left_menu_num_unseen_preference);
    homeMenu = (LinearLayout) findViewById(R.id.home_menu);
    peopleMenu = (LinearLayout) findViewById(R.id.people_menu);
    searchMenu = (LinearLayout) findViewById(R.id.search_menu);
    inviteMenu = (LinearLayout) findViewById(R.id.invite_menu);
    followMenu = (LinearLayout) findViewById(R.id.follow_menu);
    messagesMenu = (LinearLayout) findViewById(R.id.messages_menu);
    notificationsMenu = (LinearLayout) findViewById(R.id.notifications_menu);
    homeIcon = (ImageView) findViewById(R.id.homeImageView);
    peopleIcon = (ImageView) findViewById(R.id.peopleImageView);
    searchIcon = (ImageView) findViewById(R.id.searchImageView);
    inviteIcon = (ImageView) findViewById(R.id.inviteImageView);
    followIcon = (ImageView) findViewById(R.id.followImageView);
    messagesIcon = (ImageView) findViewById(R.id.messagesImageView);
    notificationsIcon = (ImageView) findViewById(R.id.notificationsImageView);
    homeLabel = (TextView) findViewById(R.id.homeTextView);
    peopleLabel = (TextView) findViewById(R.id.peopleTextView);
    searchLabel = (TextView) findViewById(R.id.searchTextView);
    inviteLabel = (TextView) findViewById(R.id.inviteTextView);
    followLabel = (TextView) findViewById(R.id.followTextView);
    messagesLabel = (TextView) findViewById(R.id.messagesTextView);
    notificationsLabel = (TextView) findViewById(R.id.notificationsTextView);
    frameContainer = findViewById(R.id.frame_container);
    creditsCountView = (TextView) findViewById(R.id.credits_count_view);

    drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

      @Override public void onDrawerSlide( View view,  float slideOffset) {
        // move the screen content along with the side pane
        if (view.getId() == R.id.sidepane) {

          // Pane width times slideOffset, e.g. a 280 px pane at 0.5 moves the content 140 px.
          float moveFactor = sidePane.getWidth() * slideOffset;

          // From API 11 the translation property moves the view itself; earlier versions need a
          // view animation instead.
          if (Build.VERSION.SDK_INT >= 11) {
            frameContainer.setTranslationX(moveFactor);
          } else {
            // A zero-length animation with fillAfter keeps the content drawn at moveFactor, and
            // starting from previousTranslationX stops it jumping back to 0 on each slide step.
            TranslateAnimation anim = new TranslateAnimation(previousTranslationX, moveFactor, 0, 0);
            anim.setDuration(0);
            anim.setFillAfter(true);

            frameContainer.startAnimation(anim);

            previousTranslationX = moveFactor;
          }
        }
      }

      @Override public void onDrawerStateChanged(final int newState) {
        // When a drag begins on a pane that is not open, repaint it first so its highlighting is
        // current as it appears.
        if (newState == DrawerLayout.STATE_DRAGGING) {
          View drawerView = sidePane;
          if (drawerView == null || !drawerLayout.isDrawerOpen(drawerView)) {
            refreshSidePane();
          }
        }
      }

      @Override public void onDrawerOpened(View drawerView) {
        FenrozaApp.trackNavigation();
      }

      @Override public void onDrawerClosed(View drawerView) {}
    });

        if (profilePic != null) {
          // Shows the profile bitmap kept in preferences.
          profilePic.setImageBitmap(AppPrefs.getProfileBitmap());
        }

    final ImageView onlineIndicator = (ImageView) findViewById(R.id.user_online_status_indicator);
    // Hidden until Firebase reports a status value.
    onlineIndicator.setVisibility(View.GONE);

    if(AppPrefs.isLoggedIn()) {
      // Points at the status node under the logged-in user's id.
      statusReference =
          FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-db.example/users/" + AppPrefs.getUserInfoMap().get("id").toString()+"/status");
      statusReference.addValueEventListener(statusListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
          // Skips empty snapshots and ones from another reference; "Online" shows the dot, and any
          // other value hides it with INVISIBLE so the layout keeps its space.
          if(snapshot.getValue() != null && statusReference.getRef().equals(snapshot.ref)) {
            String userStatus = snapshot.getValue().toString();
            onlineIndicator.setVisibility("Online".equals(userStatus) ? View.VISIBLE : View.INVISIBLE);
          }
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
      });
    }

    // Shows the last stored remaining count, or 0 if none was stored, until a refresh fetches a
    // new one.
    int remainingcredits = AppPrefs.getPreferences().getInt("KEY_REMAINING_CREDITS", 0);
    creditsCountView.setText(String.valueOf(remainingcredits));
    profilePic.setOnClickListener(menuClickListener);
    settingsIcon.setOnClickListener(menuClickListener);
    homeMenu.setOnClickListener(menuClickListener);
    peopleMenu.setOnClickListener(menuClickListener);
    searchMenu.setOnClickListener(menuClickListener);
    inviteMenu.setOnClickListener(menuClickListener);
    followMenu.setOnClickListener(menuClickListener);
    messagesMenu.setOnClickListener(menuClickListener);
    notificationsMenu.setOnClickListener(menuClickListener);

    // Makes sure the screen starts with the pane shut.
    closeSidePane();
  }

  public final void closeSidePane() {
    if (drawerLayout != null) {
      drawerLayout.closeDrawer(sidePane);
    }
  }

  /**
   * Requires initDrawer to have run, since drawerLayout is used here without a null check.
   */
  public final void openSidePane() {
    FenrozaApp.trackNavigation();
    drawerLayout.openDrawer(sidePane);
    refreshSidePane();
  }

  /**
   * Marks the item matching currentScreen as selected, with its selected icon and a white label,
   * and resets the others; a value matching no item, such as PROFILE_SETTING, leaves all seven in
   * the normal style.
   */
  public final void refreshSidePane() {
    final int selectedIconTintColor = Color.parseColor("#ffffff");
    // Parsed as ARGB, so the leading FF makes this grey-purple fully opaque.
    final int normalIconTintColor = Color.parseColor("#FF4a434E");
    final SharedPreferences settings = AppPrefs.getPreferences();
    final int minimumPeopleToMeet = settings.getInt("KEY_NUM_PEOPLE_TO_MEET_COUNT", 5);

    // Hidden first, so it shows only when the follow branch below turns it on.
    unseenBadge.setVisibility(View.GONE);

    if ("HOME".equals(currentScreen)) {
      homeMenu.setSelected(true);
      homeIcon.setImageResource(R.drawable.left_menu_home_selected);
      homeLabel.setTextColor(selectedIconTintColor);
    } else {
      homeMenu.setSelected(false);
      homeIcon.setImageResource(R.drawable.left_menu_home_normal);
      homeLabel.setTextColor(normalIconTintColor);
    }

    if ("PEOPLE".equals(currentScreen)) {
      peopleMenu.setSelected(true);
      peopleIcon.setImageResource(R.drawable.left_menu_people_selected);
      peopleLabel.setTextColor(selectedIconTintColor);
    } else {
      peopleMenu.setSelected(false);
      peopleIcon.setImageResource(R.drawable.left_menu_people_normal);
      peopleLabel.setTextColor(normalIconTintColor);
    }

    if ("SEARCH".equals(currentScreen)) {
      searchMenu.setSelected(true);
      searchIcon.setImageResource(R.drawable.left_menu_search_selected);
      searchLabel.setTextColor(selectedIconTintColor);
    } else {
      searchMenu.setSelected(false);
      searchIcon.setImageResource(R.drawable.left_menu_search_normal);
      searchLabel.setTextColor(normalIconTintColor);
    }

    if ("INVITE".equals(currentScreen)) {
      inviteMenu.setSelected(true);
      inviteIcon.setImageResource(R.drawable.left_menu_invite_friends_selected);
      inviteLabel.setTextColor(selectedIconTintColor);
    } else {
      inviteMenu.setSelected(false);
      inviteIcon.setImageResource(R.drawable.left_menu_invite_friends_normal);
      inviteLabel.setTextColor(normalIconTintColor);
    }

    if ("FOLLOW".equals(currentScreen)) {
      followMenu.setSelected(true);
      followIcon.setImageResource(R.drawable.left_menu_opinions_selected);
      followLabel.setTextColor(selectedIconTintColor);
      // Example: a stored count of 3 shows the dot drawable while FOLLOW is selected and the
      // balloon drawable otherwise; at 5 or more the badge stays hidden.
      if (minimumPeopleToMeet < 5) {
        unseenBadge.setImageResource(R.drawable.pagination_dot_selected);
        unseenBadge.setVisibility(View.VISIBLE);
      }
    } else {
      followMenu.setSelected(false);
      followIcon.setImageResource(R.drawable.left_menu_opinions_normal);
      followLabel.setTextColor(normalIconTintColor);

      if (minimumPeopleToMeet < 5) {
        unseenBadge.setImageResource(R.drawable.left_menu_icon_overlay_balloon_single_normal);
        unseenBadge.setVisibility(View.VISIBLE);
      }
    }

    if ("MESSAGES".equals(currentScreen)) {
      messagesMenu.setSelected(true);
      messagesIcon.setImageResource(R.drawable.left_menu_messages_selected);
      messagesLabel.setTextColor(selectedIconTintColor);
    } else {
      messagesMenu.setSelected(false);
      messagesIcon.setImageResource(R.drawable.left_menu_messages_normal);
      messagesLabel.setTextColor(normalIconTintColor);
    }

    if ("NOTIFICATIONS".equals(currentScreen)) {
      notificationsMenu.setSelected(true);
      notificationsIcon.setImageResource(R.drawable.left_menu_notifications_selected);
      notificationsLabel.setTextColor(selectedIconTintColor);
    } else {
      notificationsMenu.setSelected(false);
      notificationsIcon.setImageResource(R.drawable.left_menu_notifications_normal);
      notificationsLabel.setTextColor(normalIconTintColor);
    }

    // Runs on each refresh, so each resume, pane open and drag start sends a new credits request.
    loadCredits();
  }
}
