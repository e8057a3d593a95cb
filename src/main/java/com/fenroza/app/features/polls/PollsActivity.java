/*
 * Shows a paged list of opinion polls inside the navigation drawer screen. Pages are fetched
 * through loadNextPage, first from onCreate and then each time the list scrolls near its end. A
 * topic filter popup edits selectedTopics, and its Done button clears the list, sets pageIndex to
 * 0 and loads again. Each vote raises a stored opinion count, and at 15, 30, 60 or 120 votes a
 * popup of up to three matched users appears. loadNextPage, the popups and the adapter's vote
 * listener share pageIndex, endReached, selectedTopics and savedTopics.
 */
package com.fenroza.app.features.polls;

import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.ActivityNavigator;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.MatchFilters;
import com.fenroza.app.NavigationDrawerActivity;
import com.fenroza.app.PollsAdapter;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.app.features.userprofile.UserProfileActivity;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PollsActivity extends NavigationDrawerActivity implements View.OnClickListener {

    private RecyclerView questionList;
    private ImageView backIcon;
    private ImageView homeIcon;
    /**
     * Set after Done to the applied or the plain filter drawable, depending on whether any topic
     * is selected.
     */
    ImageView filterIcon;
    /**
     * Stays null until the filter popup first opens, which is why updateDoneIconTint checks it
     * before tinting.
     */
    private ImageView filterDoneIcon;
    PollsAdapter questionAdapter;
    /**
     * Replaced with a new popup each time the filter area is clicked.
     */
    PopupWindow filterPopup;
    /**
     * Anchor view for both popups, which are shown at the bottom of the screen.
     */
    View footerView;
    /**
     * Loader row added below the polls while further pages may follow, and removed once the end is
     * reached.
     */
    private View paginationFooter;
    private View noPollsView;
    /**
     * Number of the last page requested, with 0 meaning none yet. loadNextPage increments it
     * before sending, so the first request asks for page 1. A failed request rolls it back.
     */
    int pageIndex = 0;
    /**
     * Set by an empty page so that only one end-marker row is added. A non-empty page clears it
     * again.
     */
    private boolean endReached = false;
    /**
     * Set by any vote and read by onPause.
     */
    boolean opinionSubmitted = false;
    /**
     * Vote totals that trigger the match popup. They are Long so that contains, which compares
     * with equals, matches the boxed Long count.
     */
    static final ArrayList<Long> opinionCountMilestones = new ArrayList<>();

    LinearLayout filterTopicsLayout;
    /**
     * True after Done when at least one topic is selected.
     */
    boolean filterApplied = false;
    /**
     * Copy of selectedTopics taken when the filter popup opens, used as the baseline for the Done
     * icon tint.
     */
    private List<String> savedTopics;
    /**
     * Read once, when the activity is constructed. The user info map must hold an "id" entry at
     * that point, or toString on a null value throws.
     */
    private String userId = AppPrefs.getUserInfoMap().get("id").toString();
    /**
     * Ids of the ticked topics. The same list is sent with every getPolls request and is changed
     * by the tiles, the Reset button and its own clear.
     */
    List<String> selectedTopics = new ArrayList<>();

    static {
        // Runs once when the class loads, so every instance shares these four thresholds.
        opinionCountMilestones.add(15L);
        opinionCountMilestones.add(30L);
        opinionCountMilestones.add(60L);
        opinionCountMilestones.add(120L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polls);

        // Uses the same key that startScreen ignores, so choosing this screen again from the
        // drawer does nothing.
        initDrawer("OPINIONS");

        questionList = (RecyclerView) findViewById(R.id.question_list);
        // Must stay a LinearLayoutManager, because the endless scroll listener below casts the
        // layout manager to that type.
        questionList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        backIcon = (ImageView) findViewById(R.id.back_icon);
        homeIcon = (ImageView) findViewById(R.id.home_icon);
        noPollsView = findViewById(R.id.no_polls);
        filterIcon = (ImageView) findViewById(R.id.filter_icon);
        footerView = findViewById(R.id.footer);
        // One footer instance is created here and reused, so loadNextPage can add and remove the
        // same view.
        paginationFooter = ViewUtils.createLoaderFooter(this);

        homeIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        findViewById(R.id.filter_layout).setOnClickListener(this);

        // Starts with an empty array. Polls arrive later through setItems in loadNextPage.
        questionAdapter = new PollsAdapter(this, new JsonArray(), new PollsAdapter.PollListener() {
            @Override
            public void onVoteSubmitted(final Long type) {
                // Lets onPause know that the polls request in onPause should be sent.
                opinionSubmitted = true;

                // Reads the stored total, defaulting to 0, and adds this vote. A stored 14 becomes
                // 15, which matches the first threshold. With no stored value the first vote gives
                // 1.
                final Long opinionCount = AppPreferences.getPreferences().getLong("KEY_OPINION_COUNT", 0L) + 1L;
                AppPreferences.editor.putLong("KEY_OPINION_COUNT", opinionCount);
                // commit writes synchronously, so the new total is saved before the threshold
                // check runs.
                AppPreferences.editor.commit();

                // Only an exact hit on a threshold opens the popup. A count of 16 shows nothing,
                // and so does any count above 120.
                if (opinionCountMilestones.contains(opinionCount)) {
                    // Fail-silently.
                    Callback cb = new Callback() {
                        public void success(final Object o, final Response response) {
                        }

                        public void failure(final RetrofitError error) {
                        }
                    };
                    FenrozaApiClient.getApi().getInitialPolls(cb);

                    // Builds the matched-users popup from the people network response.
                    Callback callback = new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            ApiResponse apiResponse = (ApiResponse) o;
                            final JsonObject responseObject = apiResponse.getAsJsonObject();
                            // Nothing is shown unless isPassResponse accepts the response.
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                JsonArray percentMatchUsers = responseObject.getAsJsonObject().getAsJsonArray("users");

                                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                View popupView = layoutInflater.inflate(R.layout.popup_people_network_update, null, false);

                                // The popup spans the full screen width, and its height is
                                // measured from the inflated content.
                                int width = Math.round(getResources().getDisplayMetrics().widthPixels);
                                int height = ViewUtils.measureHeight(popupView);

                                final PopupWindow popupWindow = new PopupWindow(popupView, width, height, true);
                                popupWindow.setContentView(popupView);
                                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // Not focusable and not outside-touchable, so taps outside do not
                                // close it. The Continue button's listener dismisses it.
                                popupWindow.setFocusable(false);
                                popupWindow.setOutsideTouchable(false);
                                popupWindow.setAnimationStyle(R.style.CreatePostPopupAnimation);


                                final TextView seeAll = (TextView) popupView.findViewById(R.id.match_popup_see_all);
                                final TextView newMatches = (TextView) popupView.findViewById(R.id.match_popup_improved_matches);
                                Button cont = (Button) popupView.findViewById(R.id.match_popup_continue);
                                // Clearing the transformation method shows the button text exactly
                                // as written, instead of in capitals.
                                cont.setTransformationMethod(null);
                                cont.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindow.dismiss();
                                    }
                                });

                                seeAll.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });

                                final CircularImageView toastUserProfilePic1 = (CircularImageView) popupView.findViewById(R.id.toast_user_profilepic1);
                                final CircularImageView toastUserProfilePic2 = (CircularImageView) popupView.findViewById(R.id.toast_user_profilepic2);
                                final CircularImageView toastUserProfilePic3 = (CircularImageView) popupView.findViewById(R.id.toast_user_profilepic3);
                                final TextView percent1 = (TextView) popupView.findViewById(R.id.toast_user1_match);
                                final TextView percent2 = (TextView) popupView.findViewById(R.id.toast_user2_match);
                                final TextView percent3 = (TextView) popupView.findViewById(R.id.toast_user3_match);
                                final CircularImageView moreUser = (CircularImageView) popupView.findViewById(R.id.toast_more_user);
                                toastUserProfilePic1.setBorderWidth(5);
                                toastUserProfilePic2.setBorderWidth(5);
                                toastUserProfilePic3.setBorderWidth(5);
                                moreUser.setBorderWidth(5);

                                // The total_users number is converted to a string before it is
                                // formatted into the message.
                                newMatches.setText(getString(R.string.match_popup_improved_matches, Long.valueOf(responseObject.getAsJsonObject().get("total_users").getAsLong()).toString()));

                                // Fills as many of the three slots as there are users. With two
                                // users, slots one and two are filled and slot three keeps its
                                // layout defaults.
                                int numUsers = percentMatchUsers.size();

                                if (numUsers > 0) {
                                    ImageUtils.loadUrlSafe(PollsActivity.this, percentMatchUsers.get(0).getAsJsonObject().get("profile_picture").getAsString(), toastUserProfilePic1);
                                    // percentage_match is a fraction that is truncated for
                                    // display. For 0.874, value * 100 is 87.4, the int cast gives
                                    // 87, and the text is "87%".
                                    final Float value = percentMatchUsers.get(0).getAsJsonObject().get("percentage_match").getAsFloat();
                                    // The picture ring receives the raw fraction, not the
                                    // percentage.
                                    toastUserProfilePic1.setCircumferenceParameters(value);
                                    percent1.setText((int) (value * 100) + "%");

                                    // Captured as final so the click listener can open this user's
                                    // profile on the home tab.
                                    final String profileId = percentMatchUsers.get(0).getAsJsonObject().get("id").getAsString();
                                    toastUserProfilePic1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(PollsActivity.this, ProfileActivity.class);
                                            intent.putExtra("argUserID", profileId);
                                            intent.putExtra("whichTab", UserProfileActivity.HOME_TAB);
                                            startActivity(intent);
                                        }
                                    });
                                }

                                // Same steps as the first slot, using the second user.
                                if (numUsers > 1) {
                                    ImageUtils.loadUrlSafe(PollsActivity.this, percentMatchUsers.get(1).getAsJsonObject().get("profile_picture").getAsString(), toastUserProfilePic2);
                                    final Float value = percentMatchUsers.get(1).getAsJsonObject().get("percentage_match").getAsFloat();
                                    toastUserProfilePic2.setCircumferenceParameters(value);
                                    percent2.setText((int) (value * 100) + "%");

                                    final String profileId = percentMatchUsers.get(1).getAsJsonObject().get("id").getAsString();
                                    toastUserProfilePic2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(PollsActivity.this, ProfileActivity.class);
                                            intent.putExtra("argUserID", profileId);
                                            intent.putExtra("whichTab", UserProfileActivity.HOME_TAB);
                                            startActivity(intent);
                                        }
                                    });
                                }

                                // Same steps as the first slot, using the third user.
                                if (numUsers > 2) {
                                    ImageUtils.loadUrlSafe(PollsActivity.this, percentMatchUsers.get(2).getAsJsonObject().get("profile_picture").getAsString(), toastUserProfilePic3);
                                    final Float value = percentMatchUsers.get(2).getAsJsonObject().get("percentage_match").getAsFloat();
                                    toastUserProfilePic3.setCircumferenceParameters(value);
                                    percent3.setText((int) (value * 100) + "%");

                                    final String profileId = percentMatchUsers.get(2).getAsJsonObject().get("id").getAsString();
                                    toastUserProfilePic3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(PollsActivity.this, ProfileActivity.class);
                                            intent.putExtra("argUserID", profileId);
                                            intent.putExtra("whichTab", UserProfileActivity.HOME_TAB);
                                            startActivity(intent);
                                        }
                                    });
                                }

                                // The backdrop stays visible while the popup is open, and the
                                // dismiss listener hides it again.
                                final View backdrop = findViewById(R.id.back_drop);
                                backdrop.setVisibility(View.VISIBLE);
                                int navHeight = ViewUtils.getNavigationBarHeight(PollsActivity.this);
                                // The navigation bar height is used as the y offset, so the popup
                                // sits just above the bar.
                                popupWindow.showAtLocation(footerView, Gravity.BOTTOM, 0, navHeight);
                                // Set after showing. The listener still runs when the popup is
                                // dismissed later.
                                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        backdrop.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    };
                    // Asks for page 1 of the people network, filtered by percentage match and with
                    // an empty list argument.
                    FenrozaApiClient.getApi().getPeopleNetwork(MatchFilters.percentageMatch, new ArrayList<String>(), 1, callback);
                }
            }

            @Override
            public void onVoteChanged(Long type) {

            }
        });

        // Add empty view.
        View emptyHeaderView = LayoutInflater.from(this).inflate(R.layout.view_fake_header, null);
        questionAdapter.addHeader(emptyHeaderView);

        // Scrolling near the end requests the next page through loadNextPage.
        questionList.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) questionList.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        questionList.setAdapter(questionAdapter);

        String headerTxt = getString(R.string.opinions_activity_header);
        TextView headerTxtView = (TextView) findViewById(R.id.headerTextView);
        headerTxtView.setText(headerTxt);

        // pageIndex is 0 here, so this call removes the footer, hides the no-polls view and
        // requests page 1.
        loadNextPage();
    }

    @Override
    public final void startScreen(final String screenKey) {
        // Keys other than this screen's own go to the drawer's default handling.
        if (!"OPINIONS".equals(screenKey)) {
            super.startScreen(screenKey);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Once any vote has been cast, every later pause of this activity sends the request below.
        if (opinionSubmitted) {
            // Fail-silently.
            Callback cb = new Callback() {
                public void success(final Object o, final Response response) {
                }

                public void failure(final RetrofitError error) {
                }
            };
            FenrozaApiClient.getApi().getInitialPolls(cb);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_icon: // finish and return
                // Finishing after starting home removes this screen from the back stack.
                startActivity(ActivityNavigator.createHomeIntent(PollsActivity.this));
                finish();
                break;
            case R.id.back_icon:
                goBack();
                break;
            case R.id.filter_layout:
                // Each click inflates a new popup and replaces filterPopup, filterDoneIcon and
                // filterTopicsLayout with views from it.
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup_polls_filter, null, false);
                int width = Math.round(getResources().getDisplayMetrics().widthPixels);
                int height = ViewUtils.measureHeight(popupView);

                filterPopup = new PopupWindow(popupView, width, height, true);
                filterPopup.setContentView(popupView);
                filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Focusable and outside-touchable, so a tap outside or the back key closes the
                // popup and runs its dismiss listener.
                filterPopup.setFocusable(true);
                filterPopup.setOutsideTouchable(true);
                filterPopup.setAnimationStyle(R.style.CreatePostPopupAnimation);

                filterDoneIcon = (ImageView) filterPopup.getContentView().findViewById(R.id.done);

                TextView headerTextView = (TextView) filterPopup.getContentView().findViewById(R.id.common_filter_topic_header);
                headerTextView.setText(getString(R.string.opinions_topic_filter_popup_header));
                // Snapshot of the current selection. For example, opening with [a] and then
                // ticking b gives [a, b], which differs from the snapshot, so the Done icon turns
                // grey.
                savedTopics = new ArrayList<String>(selectedTopics);

                filterTopicsLayout = (LinearLayout) filterPopup.getContentView().findViewById(R.id.filter_horizontal_scroll_list);
                int navHeight = ViewUtils.getNavigationBarHeight(this);
                filterPopup.showAtLocation(footerView, Gravity.BOTTOM, 0, navHeight);
                final LinearLayout layout = (LinearLayout) findViewById(R.id.back_drop);
                layout.setLayoutParams((RelativeLayout.LayoutParams) layout.getLayoutParams());
                layout.setVisibility(View.VISIBLE);
                // The selection still equals the snapshot here, so the Done icon starts without
                // the grey filter.
                updateDoneIconTint();

                // Builds one tile for each followed topic once the topics response arrives.
                Callback callback = new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        ApiResponse responseObject = (ApiResponse) o;
                        JsonObject body = responseObject.getAsJsonObject();
                        JsonArray topics = body.getAsJsonArray("topics");
                        JsonObject topic;
                        View v;
                        for (int i = 0; i < topics.size(); i++) {
                            v = LayoutInflater.from(PollsActivity.this).inflate(R.layout.cardview_interest_filter, null, false);
                            topic = topics.get(i).getAsJsonObject();
                            String imageUrl = topic.get("image").getAsString();
                            String name = topic.get("topic").getAsString();
                            final String id = topic.get("id").getAsString();
                            // The tile's tag carries the topic id, which its click listener reads
                            // back.
                            v.setTag(id);

                            ColorMatrix matrix = new ColorMatrix();
                            // A saturation of 0 turns the image greyscale. Selected topics show a
                            // tick instead, while unselected ones are greyed.
                            matrix.setSaturation(0);
                            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);

                            ImageView image = (ImageView) v.findViewById(R.id.feed_filter_topic_image);
                            ImageUtils.loadUrlSafe(PollsActivity.this, imageUrl, image);
                            if (selectedTopics.contains(id))
                                v.findViewById(R.id.tick_mark).setVisibility(View.VISIBLE);
                            else
                                image.setColorFilter(cf);
                            TextView textView = (TextView) v.findViewById(R.id.feed_filter_topic_name);
                            textView.setText(name);
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final String id = (String) v.getTag();
                                    final View tick = v.findViewById(R.id.tick_mark);

                                    final ColorMatrix matrix = new ColorMatrix();
                                    matrix.setSaturation(0);
                                    final ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);

                                    // Toggles the topic. Because id is a String, remove(Object)
                                    // removes it by equality, not by index. After removal the tick
                                    // is hidden and the image greyed; otherwise the id is added,
                                    // the tick shown and the colour restored.
                                    if (selectedTopics.contains(id)) {
                                        selectedTopics.remove(id);
                                        // The alpha animation starts, but the visibility change
                                        // takes effect immediately.
                                        tick.animate().alpha(0.0f);
                                        tick.setVisibility(View.INVISIBLE);
                                        ((ImageView) v.findViewById(R.id.feed_filter_topic_image)).setColorFilter(cf);
                                    } else {
                                        selectedTopics.add(id);
                                        tick.animate().alpha(1.0f);
                                        tick.setVisibility(View.VISIBLE);
                                        ((ImageView) v.findViewById(R.id.feed_filter_topic_image)).clearColorFilter();
                                    }
                                    // Recompares the selection with the snapshot after each
                                    // toggle.
                                    updateDoneIconTint();
                                }
                            });
                            filterTopicsLayout.addView(v);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                };
                // Get topics the user is interested in from APIs
                FenrozaApiClient.getApi().getTopicsFollowed(userId, "following", callback);

                // Hides the backdrop whether the popup was closed by Done, Close or an outside
                // tap.
                filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        layout.setVisibility(View.GONE);
                        filterPopup.dismiss();
                    }
                });

                // Clears the selection and greys every tile without loading anything. The list
                // only reloads when Done is pressed.
                filterPopup.getContentView().findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedTopics.clear();
                        if (filterTopicsLayout.getChildCount() != 0) {
                            View imageLayout;
                            for (int i = 0; i < filterTopicsLayout.getChildCount(); i++) {
                                imageLayout = filterTopicsLayout.getChildAt(i);
                                ImageView image = (ImageView) imageLayout.findViewById(R.id.feed_filter_topic_image);
                                ColorMatrix matrix = new ColorMatrix();
                                matrix.setSaturation(0);
                                ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
                                image.setColorFilter(cf);

                                View tick = imageLayout.findViewById(R.id.tick_mark);
                                tick.animate().alpha(0.0f);
                                tick.setVisibility(View.INVISIBLE);
                            }
                        }
                        updateDoneIconTint();
                    }
                });

                filterPopup.getContentView().findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empties the adapter's items before the reload, so page 1 of the new
                        // filter starts from an empty list.
                        if (questionAdapter != null) {
                            PollsAdapter adapter = questionAdapter;
                            adapter.items = new JsonArray();
                            adapter.notifyDataSetChanged();
                        }
                        // Stores the selected topic ids in AppPrefs.
                        AppPrefs.setFilterTopicIds(selectedTopics);
                        // Must be reset before loadNextPage. With 0 it removes the footer and
                        // requests page 1, and page 1 is the only page that can show the no-polls
                        // view.
                        pageIndex = 0;
                        loadNextPage();
                        // Reset first, so that an empty selection shows the plain filter icon.
                        filterApplied = false;
                        if (selectedTopics.size() > 0) {
                            filterApplied = true;
                        }
                        if (filterApplied) {
                            filterIcon.setImageResource(R.drawable.footer_filter_applied);
                        } else {
                            filterIcon.setImageResource(R.drawable.footer_filter);
                        }
                        // The loader shows until loadNextPage's callback hides it, either on a
                        // passing response or on failure.
                        View loader = findViewById(R.id.loading);
                        loader.setVisibility(View.VISIBLE);
                        filterPopup.dismiss();
                    }
                });
                // Closes without reloading. Any toggles made in the popup remain in selectedTopics
                // and are sent with the next getPolls request.
                filterPopup.getContentView().findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterPopup.dismiss();
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Compares selectedTopics with the snapshot taken when the popup opened, using
     * TextFormatter.areListsEqual. When they match, the Done icon is shown in colour, and when
     * they differ it is greyed. The result is returned either way, even while the icon is still
     * null.
     */
    final boolean updateDoneIconTint() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        final ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        final boolean equal = TextFormatter.areListsEqual(selectedTopics, savedTopics);
        if (filterDoneIcon != null) {
            if (equal)
                filterDoneIcon.clearColorFilter();
            else
                filterDoneIcon.setColorFilter(cf);
        }
        return equal;
    }

    /**
     * Requests the page after pageIndex with the current selectedTopics. On success it applies the
     * no-polls, end-marker and footer rules.
     */
    public final void loadNextPage() {
        // The footer is toggled on the value before the increment. At 0, a fresh start, it is
        // removed and the no-polls view hidden. At 1, the first scroll after page 1, it is added and stays for later pages.
        if (pageIndex == 0) {
            questionAdapter.removeFooter(paginationFooter);
            noPollsView.setVisibility(View.GONE);
        } else if (pageIndex == 1) {
            questionAdapter.addFooter(paginationFooter);
        }

        // requestedPage keeps the number this call asked for, so the callback can tell whether a
        // newer request has since changed pageIndex.
        pageIndex++;
        final int requestedPage = pageIndex;

        Callback callback = new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse apiResponse = (ApiResponse) o;
                JsonObject responseObject = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    View loader = findViewById(R.id.loading);
                    loader.setVisibility(View.GONE);
                    JsonArray polls = responseObject.getAsJsonArray("polls");
                    // An empty first page shows the no-polls view, leaves the adapter untouched
                    // and marks the end, so a later empty page adds no end row.
                    if (polls.size() == 0 && requestedPage == 1) {
                        noPollsView.setVisibility(View.VISIBLE);
                        endReached = true;
                        return;
                    } else if (polls.size() == 0 && !endReached) {
                        JsonParser p = new JsonParser();
                        JsonObject obj = p.parse("{\n" +
                                "    \"type\": \"POLLS_END\"\n" +
                                "}\n").getAsJsonObject();
                        polls.add(obj);
                        endReached = true;
                    } else if (polls.size() > 0) {
                        endReached = false;
                    }
                    questionAdapter.setItems(polls);
                    // Once the end is reached, the loader footer is removed.
                    if (endReached) {
                        questionAdapter.removeFooter(paginationFooter);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Rolls back only if no other request has moved pageIndex since. If page 2 fails
                // while pageIndex is still 2, it drops to 1 and the next scroll retries page 2. If
                // Done has already restarted at page 1, pageIndex is left alone.
                if (pageIndex == requestedPage) {
                    pageIndex--;
                }
                findViewById(R.id.loading).setVisibility(View.GONE);
            }
        };
        // pageIndex still equals requestedPage at this point.
        FenrozaApiClient.getApi().getPolls(selectedTopics, pageIndex, callback);
    }
}
