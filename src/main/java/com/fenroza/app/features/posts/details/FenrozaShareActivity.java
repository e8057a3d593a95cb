/*
 * Lets the user pick people from two tabbed lists and send them an invitation to a post or an
 * event. The launching intent's extras choose the target (KEY_INVITE_OBJECT is POST or EVENT), the
 * id to send, which pair of lists the tabs show (KEY_INVITE_PEOPLE is INVITE_ALL or
 * INVITE_COLLEGE_ONLY) and the header wording. Each tab's fragment reports picks through a
 * SelectionListener. The listener edits the shared selectedUsers list and then calls
 * updateDoneButton to refresh the button and the count. Tapping done sends selectedUsers with the
 * post or event id, and the screen closes once the server accepts.
 */
package com.fenroza.app.features.posts.details;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.NavigationDrawerActivity;
import com.fenroza.app.PostType;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.fragment.BaseFenrozaShareFragment;
import com.fenroza.app.custom.widgets.SlidingTabLayout;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FenrozaShareActivity extends NavigationDrawerActivity implements BaseFenrozaShareFragment.FragmentCallback {

    /**
     * Extra keys and their expected values. KEY_INVITE_OBJECT holds POST or EVENT, and
     * KEY_INVITE_PEOPLE holds INVITE_ALL or INVITE_COLLEGE_ONLY. They are compared with equals, so
     * the caller must put these exact strings.
     */
    public static String INVITE_ALL = "INVITE_ALL";
    public static String EVENT_ID = "EVENT_ID";
    public static String POST_ID = "POST_ID";
    public static String POST_TYPE = "POST_TYPE";
    public static String KEY_INVITE_OBJECT = "KEY_INVITE_OBJECT";
    public static String KEY_INVITE_PEOPLE = "KEY_INVITE_PEOPLE";
    public static String EVENT = "EVENT";
    public static String POST = "POST";
    public static String INVITE_COLLEGE_ONLY = "INVITE_COLLEGE_ONLY";
    /**
     * postId is set only when POST_ID is present, and eventId is read even when EVENT_ID is
     * absent, so either may be null. The done handler sends only the id that matches inviteObject.
     */
    String postId;
    String eventId;
    private String inviteObject;
    private String invitePeople;

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private ImageView doneButton;
    private TextView selectedCountView;

    /**
     * User ids picked across both tabs, in pick order. Every tab's listener shares this list, so
     * picks made in either tab go into the same request. add does not check for repeats, and
     * remove drops only the first match.
     */
    List<String> selectedUsers = new ArrayList<>();


    /**
     * The done handler is set up before the extras are read. This works because the handler reads
     * postId, eventId and inviteObject only when tapped, after onCreate has filled them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenroza_share);

        doneButton = (ImageView) findViewById(R.id.done);
        selectedCountView = (TextView) findViewById(R.id.num_users_selected_textview);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only POST and EVENT send anything; any other inviteObject makes the tap do
                // nothing. An empty selection also does nothing, because it is checked here as
                // well as in updateDoneButton.
                if (POST.equals(inviteObject)) {
                    final FenrozaShareActivity activity = FenrozaShareActivity.this;
                    if (selectedUsers.size() > 0) {
                        // The screen closes only on success. On failure the callback shows a message,
                        // so the selection stays and the user can tap again.
                        FenrozaApiClient.getApi().internalPostInvite(postId, selectedUsers, new Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                FenrozaApp.showToast(activity, "Invitation sent successfully");
                                activity.finish();
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                FenrozaApp.showToast(activity, "Invitation could not be sent. Please try again");
                            }
                        });
                    }
                } else if (EVENT.equals(inviteObject)) {
                    final FenrozaShareActivity activity = FenrozaShareActivity.this;
                    if (selectedUsers.size() > 0) {
                        // Same flow as the post branch, but the request carries eventId and goes
                        // to the event invite call.
                        FenrozaApiClient.getApi().inviteToEvent(eventId, selectedUsers, new Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                FenrozaApp.showToast(activity, "Invitation sent successfully");
                                activity.finish();
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                FenrozaApp.showToast(activity, "Invitation could not be sent. Please try again");
                            }
                        });
                    }
                }
            }
        });


        initDrawer("");

        // Expects the launching intent to carry extras; every key below is read straight from this
        // bundle.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey(POST_ID)) {
            postId = bundle.getString(POST_ID);
        }
        eventId = bundle.getString(EVENT_ID);
        inviteObject = bundle.getString(KEY_INVITE_OBJECT);
        invitePeople = bundle.getString(KEY_INVITE_PEOPLE);

        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);


        viewPager = (ViewPager) findViewById(R.id.tabs_screen_pager);
        // getItem builds tab fragments from invitePeople, which has already been read from the
        // extras by this point.
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0);

        tabLayout.setCustomTabView(R.layout.view_tabview_purple, R.id.tab_text);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.tabs_bg));


        // Returns the same indicator colour and divider colour for every tab position.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabs_indicator);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.tabs_divider);
            }
        });


        // The header wording follows the post type for posts and is fixed for events. A post with
        // no POST_TYPE extra keeps the header text the layout gives it, and an unknown type falls
        // back to a generic share line. Example: POST with PostType.question shows
        // p_share_post_type_question.
        String postType = bundle.getString(POST_TYPE);
        TextView headerText = (TextView) findViewById(R.id.headerTextView);

        if (POST.equals(inviteObject)) {
            if (postType != null) {
                if (postType.equals(PostType.discuss)) {
                    headerText.setText(getString(R.string.p_share_post_type_discuss));
                } else if (postType.equals(PostType.question)) {
                    headerText.setText(getString(R.string.p_share_post_type_question));
                } else if (postType.equals(PostType.recommend)) {
                    headerText.setText(getString(R.string.p_share_post_type_recommend));
                } else if (postType.equals(PostType.share)) {
                    headerText.setText(getString(R.string.p_share_post_type_share));
                } else if (postType.equals(PostType.lookingToMeet)) {
                    headerText.setText(getString(R.string.p_share_post_type_meet));
                } else {
                    headerText.setText("Share this post");
                }
            }
        } else if (EVENT.equals(inviteObject)) {
            headerText.setText(getString(R.string.invite_activity));
        }

        super.bindBackButton();
    }



    @Override
    public void bindBackButton() {
        super.bindBackButton();
    }

    /**
     * Keeps the done button and the count in step with selectedUsers and is called after every
     * pick or unpick. The null check covers calls made before onCreate has found the button.
     * Example: after picks u1 and u2, the button turns active and the count reads "2 selected";
     * after both are unpicked, it turns disabled and reads "0 selected".
     */
    public void updateDoneButton() {
        if (doneButton == null) return;
        if (selectedUsers.size() > 0) {
            doneButton.setImageResource(R.drawable.filter_done);
            doneButton.setClickable(true);
            selectedCountView.setText(selectedUsers.size() + " selected");
        } else {
            doneButton.setImageResource(R.drawable.filter_disabled);
            doneButton.setClickable(false);
            selectedCountView.setText("0 selected");
        }
    }

    /**
     * Pager adapter that reads tab titles from a string array and creates the tab fragments.
     * Fragments exist only for positions 0 and 1. For other positions, or when invitePeople
     * matches neither INVITE_ALL nor INVITE_COLLEGE_ONLY, getItem returns null.
     */
    final class TabsAdapter extends FragmentPagerAdapter {

        /**
         * Read once when the adapter is built; its length is the tab count that getCount reports.
         */
        String[] tabNames = getResources().getStringArray(R.array.fenroza_share_tab_names);

        public TabsAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Each case makes the same fragment, and only the data type argument differs. Position
            // 0 lists friendType or collegeFriendType, and position 1 lists followType or
            // collegeFollowType, chosen by invitePeople. Example: INVITE_COLLEGE_ONLY at position
            // 1 gives collegeFollowType.
            switch (position) {
                case 0:
                    if (INVITE_ALL.equals(invitePeople)) {
                        BaseFenrozaShareFragment shareFragment = new BaseFenrozaShareFragment();
                        // The listener is assigned straight to the fragment's field, not passed
                        // through its arguments. Its onSelected and onDeselected calls write to
                        // the activity's selectedUsers and refresh the button.
                        shareFragment.selectionListener = new BaseFenrozaShareFragment.SelectionListener() {
                            @Override
                            public void onSelected(String userId) {
                                selectedUsers.add(userId);
                                updateDoneButton();
                            }

                            @Override
                            public void onDeselected(String userId) {
                                selectedUsers.remove(userId);
                                updateDoneButton();
                            }
                        };
                        Bundle argBundle = new Bundle();
                        argBundle.putString(BaseFenrozaShareFragment.dataTypeArgKey, BaseFenrozaShareFragment.friendType);
                        shareFragment.setArguments(argBundle);
                        return shareFragment;
                    } else if (INVITE_COLLEGE_ONLY.equals(invitePeople)) {
                        BaseFenrozaShareFragment shareFragment = new BaseFenrozaShareFragment();
                        shareFragment.selectionListener = new BaseFenrozaShareFragment.SelectionListener() {
                            @Override
                            public void onSelected(String userId) {
                                selectedUsers.add(userId);
                                updateDoneButton();
                            }

                            @Override
                            public void onDeselected(String userId) {
                                selectedUsers.remove(userId);
                                updateDoneButton();
                            }
                        };
                        Bundle argBundle = new Bundle();
                        argBundle.putString(BaseFenrozaShareFragment.dataTypeArgKey, BaseFenrozaShareFragment.collegeFriendType);
                        shareFragment.setArguments(argBundle);
                        return shareFragment;
                    }
                    break;
                case 1:
                    if (INVITE_ALL.equals(invitePeople)) {
                        BaseFenrozaShareFragment shareFragment = new BaseFenrozaShareFragment();
                        shareFragment.selectionListener = new BaseFenrozaShareFragment.SelectionListener() {
                            @Override
                            public void onSelected(String userId) {
                                selectedUsers.add(userId);
                                updateDoneButton();
                            }

                            @Override
                            public void onDeselected(String userId) {
                                selectedUsers.remove(userId);
                                updateDoneButton();
                            }
                        };
                        Bundle argBundle = new Bundle();
                        argBundle.putString(BaseFenrozaShareFragment.dataTypeArgKey, BaseFenrozaShareFragment.followType);
                        shareFragment.setArguments(argBundle);
                        return shareFragment;
                    } else if (INVITE_COLLEGE_ONLY.equals(invitePeople)) {
                        BaseFenrozaShareFragment shareFragment = new BaseFenrozaShareFragment();
                        shareFragment.selectionListener = new BaseFenrozaShareFragment.SelectionListener() {
                            @Override
                            public void onSelected(String userId) {
                                selectedUsers.add(userId);
                                updateDoneButton();
                            }

                            @Override
                            public void onDeselected(String userId) {
                                selectedUsers.remove(userId);
                                updateDoneButton();
                            }
                        };
                        Bundle argBundle = new Bundle();
                        argBundle.putString(BaseFenrozaShareFragment.dataTypeArgKey, BaseFenrozaShareFragment.collegeFollowType);
                        shareFragment.setArguments(argBundle);
                        return shareFragment;
                    }
                    break;
                default:
                    break;
            }
            return null;
        }
    }
}
