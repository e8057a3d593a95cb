/*
 * Home tab that holds a paged feed: a fixed set of leading pages, then one page per followed
 * suggestion. A sliding tab strip sits above it, and a header image cross-fades while swiping.
 * setupViews wires the back icon, tab strip, preference dot, page listener and suggestion click
 * handler, then loads the suggestions. They come from a JSON cache in AppPrefs when one exists,
 * with an API refresh that rebuilds the tabs only when there was no cache. Suggestion pages start
 * at index 4 when isFemale is set and at index 3 otherwise, and several methods repeat this
 * offset.
 */
package com.fenroza.app;

import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.Gson;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.SlidingTabLayout;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.features.account.UserAccountActivity;
import com.fenroza.app.features.feed.BaseFeedFragment;
import com.fenroza.app.features.feed.FeedViewPager;
import com.fenroza.app.features.feed.PreferenceFeedFragment;
import com.fenroza.app.service.StoreTabImagesService;
import com.makefriends.status.video.R;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class HomeTabView extends BaseHomeTabView {
    public static int FIRST_TAB_INDEX = 1;
    public static int SECOND_TAB_INDEX = 2;
    private static String TAB_NAME = "HomeTab";
    ImageView headerImage;
    View headerImageLayer;
    Boolean dataLoaded;
    FeedPagerAdapter tabAdapter;
    SlidingTabLayout tabLayout;
    AppBarLayout appBarLayout;
    /**
     * Created in setupViews and handed to the adapter in setTabs, so it must exist before setTabs
     * runs. That is why getUserPreference is called last.
     */
    OnSuggestionClickListener suggestionClickListener;
    boolean hasExtraTab;
    private FeedViewPager viewPager;
    /**
     * Rebuilt in setTabs. Header images are looked up here by page index minus the leading-page
     * offset.
     */
    private ArrayList<SuggestionToMeet> suggestionList;
    /**
     * The page whose header image was last applied. It starts at 0, so the first selection of page
     * 0 does not change the image.
     */
    private int currentTabIndex;

    @Override
    protected final void setupViews(View view) {
        this.dataLoaded = false;

        // Without a host activity nothing is wired, including the pager and the suggestion list.
        if (activity == null) {
            return;
        }

        if (this.activity != null) {
            headerImage = (ImageView) findViewById(R.id.interest_header_image);
            headerImageLayer = findViewById(R.id.interest_header_image_layer);

            ImageView backIcon = (ImageView) findViewById(R.id.iv_tab_back);
            backIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the first page without animation and logs the tap.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0, false);
                        FenrozaApp.logEvent("ALL_TAB_BACK_ICON");
                        FenrozaApp.onTabBackClicked();
                    }
                }
            });

            this.tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

            this.tabLayout.setCustomTabView(R.layout.tab_view_with_indicator, R.id.tab_text);
            tabLayout.setTabTitleTextColor((getResources().getColor(R.color.follow_tabs_bg)));
            // The selected tab is fully opaque; the others are drawn at 40%.
            this.tabLayout.selectedTabAlpha = 1.0f;
            this.tabLayout.unselectedTabAlpha = 0.4f;
            this.tabLayout.setTabTileTextBold(true);
            this.tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public final int getIndicatorColor(int position) {
                    return getResources().getColor(R.color.tabs_indicator);
                }

                @Override
                public final int getDividerColor(int position) {
                    return getResources().getColor(R.color.tabs_divider);
                }
            });
            tabLayout.setOnTabClickListener(new SlidingTabLayout.OnTabClickListener() {
                @Override
                public void onTabClicked(int i) {
                    // Any tab click clears the women-only dot and redraws that tab. It then
                    // scrolls the feed the adapter last recorded as current back to the top.
                    tabAdapter.womensOnlyEnabled = false;
                    tabLayout.refreshTab(FeedPagerAdapter.womensOnlyTabIndex);
                    BaseFeedFragment currentFragment = (BaseFeedFragment) tabAdapter.currentFragment;
                    if (currentFragment != null) {
                        currentFragment.scrollToTop();
                    }
                }
            });

            final ImageView preferenceDot = (ImageView) findViewById(R.id.imageview_set_preference_dot);
            this.appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);

            // The click hides the dot and opens UserAccountActivity for a result; 99 is the request
            // code the result comes back with.
            preferenceDot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FenrozaApp.onPreferenceDotClicked();
                    preferenceDot.setVisibility(View.INVISIBLE);
                    ((Activity) (getContext())).startActivityForResult(new Intent(HomeTabView.this.getContext(), UserAccountActivity.class).
                            putExtra("launchedFromHome", true), 99);
                }
            });

            SharedPreferences prefs = AppPrefs.getPreferences();
            String cityName = prefs.getString("KEY_CITY_NAME", "");
        }

        this.viewPager = (FeedViewPager) view.findViewById(R.id.viewpager);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Stays true until the first onPageScrolled with zero offset and zero pixels. That
            // callback is then treated as a selection of page 0, because the pager reports no
            // selection for the first page it shows.
            Boolean pendingInitialSelect = true;

            int scrollLeft = 0;
            int scrollRight = 1;
            int scrollNone = 2;

            int currentPage = 0;
            // The direction is fixed by the first scroll callback of a gesture and cleared when
            // the pager goes idle.
            int scrollDirection = scrollNone;

            @Override
            public void onPageScrolled(int position, float offset, int pixels) {
                if (pendingInitialSelect && offset == 0 && pixels == 0) {
                    onPageSelected(0);
                    pendingInitialSelect = false;
                }

                // Scrolling past the women-only page also clears its dot.
                if (position == FeedPagerAdapter.womensOnlyTabIndex) {
                    tabAdapter.womensOnlyEnabled = false;
                    tabLayout.refreshTab(FeedPagerAdapter.womensOnlyTabIndex);
                }

                if (scrollDirection == scrollNone) {
                    // offset is the fraction of the next page showing. Up to 0.5 counts as left,
                    // and above 0.5 as right.
                    if (1 - offset >= 0.5) {
                        scrollDirection = scrollLeft;
                    } else if (1 - offset <= 0.5) {
                        scrollDirection = scrollRight;
                    }
                }

                // Opacity is 1 at the page edges and 0 halfway. For example, offset 0.25 gives
                // |0.25 × 2| = 0.5 and a layer alpha of 0.5. At offset 0.5 the layer is fully
                // opaque, and that is where the image switches between the two pages.
                final float opacity = Math.abs((0.5f - offset) * 2);
                if (scrollDirection == scrollRight) {
                    if (offset > 0.5) {
                        currentPage = position + 1;
                        updateHeaderImage(currentPage);
                        headerImageLayer.setAlpha(1 - opacity);
                    } else if (offset < 0.5) {
                        currentPage = position;
                        updateHeaderImage(currentPage);
                        headerImageLayer.setAlpha(1 - opacity);
                    }
                }

                if (scrollDirection == scrollLeft) {
                    if (offset < 0.5) {
                        updateHeaderImage(position);
                        headerImageLayer.setAlpha(1 - opacity);
                    } else {
                        currentPage = position + 1;
                        updateHeaderImage(currentPage);
                        headerImageLayer.setAlpha(1 - opacity);
                    }
                }
            }

            // hashCode is a page index. Repeats are ignored; otherwise the page is recorded before
            // the lookup, so a failed lookup is not retried for the same page. When
            // show_tab_images is on, page p maps to suggestion p - 4 if isFemale and p - 3
            // otherwise. In the second branch any exception from the lookup is logged to
            // Crashlytics instead of thrown.
            private void updateHeaderImage(int hashCode) {
                if (HomeTabView.this.currentTabIndex == hashCode) {
                    return;
                }
                currentTabIndex = hashCode;
                SharedPreferences prefs = AppPrefs.getPreferences();
                if (prefs.getBoolean("show_tab_images", false)) {
                    if (tabAdapter.isFemale) {
                        SuggestionToMeet item = suggestionList.get(currentTabIndex - 4);
                        Bitmap ti = TextFormatter.getHeaderBitmap(item.id);
                        if (ti != null) {
                            headerImage.setImageBitmap(ti);
                        }
                    } else {
                        try {
                            SuggestionToMeet item = suggestionList.get(currentTabIndex - 3);
                            Bitmap ti = TextFormatter.getHeaderBitmap(item.id);
                            if (ti != null) {
                                headerImage.setImageBitmap(ti);
                            }
                        } catch (Exception e) {
                            CrashlyticsCore.getInstance().logException(e);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (HomeTabView.this.activity != null) {
                    View accountIcon = findViewById(R.id.ll_account_icon);
                    ImageView backIcon = (ImageView) findViewById(R.id.iv_tab_back);
                    accountIcon.setVisibility(View.GONE);
                    // The account icon is always hidden. The back icon shows only away from the
                    // first page.
                    backIcon.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

                    updateHeaderImage(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scrollDirection = scrollNone;
                }
            }
        });

        this.suggestionClickListener = new OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(SuggestionToMeet clickedSuggestion) {
                // Page index of the clicked suggestion, offset by the fixed tabs in front of it
                int index = -1;
                // index stays -1 when the clicked suggestion is not among the adapter's
                // suggestions.
                for (int i = 0; i < tabAdapter.suggestions.size(); i++) {
                    if (clickedSuggestion.id.equals(tabAdapter.suggestions.get(i).id)) {
                        index = tabAdapter.isFemale ? i + 4 : i + 3;
                        break;
                    }
                }
                SuggestionToMeet currentSuggestion = new SuggestionToMeet();
                // When the current page is a preference feed, its suggestion is compared with the
                // clicked one.
                Fragment currentFragment = tabAdapter.currentFragment;
                if (currentFragment instanceof PreferenceFeedFragment) {
                    PreferenceFeedFragment feedFragment = (PreferenceFeedFragment) currentFragment;
                    currentSuggestion = feedFragment.suggestion;
                }

                // A click navigates only when the current suggestion has no id. On a suggestion
                // page, clicking the same suggestion shows a toast and clicking a different one
                // does nothing. Otherwise a found index jumps there without animation, and an
                // unknown suggestion gets the not-followed toast.
                if (currentSuggestion.id != null) {
                    if (clickedSuggestion.id.equalsIgnoreCase(currentSuggestion.id)) {
                        FenrozaApp.showToast(getContext(), "Aren't you already here?🤔");
                        return;
                    }
                } else {
                    if (index != -1) {
                        if (viewPager != null) {
                            viewPager.setOffscreenPageLimit(1);
                            viewPager.setCurrentItem(index, false);
                            return;
                        }
                    }
                    FenrozaApp.showToast(getContext(), "You don't follow " + clickedSuggestion.name);
                }
            }
        };
        getUserPreference();
    }

    public AppBarLayout getAppBarLayout() {
        return this.appBarLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_tab;
    }

    /**
     * With a cached list, tabs are built at once and the API then only refreshes the cache. With
     * no cache, the API reply builds the tabs.
     */
    private void getUserPreference() {
        SharedPreferences prefs = AppPrefs.getPreferences();
        String storedJson = prefs.getString("KEY_MY_PREF_LIST_SORTED_JSON_V3", null);
        if (storedJson != null) {
            JsonParser parser = new JsonParser();
            JsonArray jsonArrayWrapper = parser.parse(storedJson).getAsJsonArray();
            setTabs(jsonArrayWrapper);
            fetchPreferenceTabs(false);
        } else {
            fetchPreferenceTabs(true);
        }
    }

    /**
     * setTabs decides whether the reply also rebuilds the tabs. Either way, a passing reply
     * overwrites the cached JSON for the next load. Failed or rejected replies leave the cache and
     * the tabs unchanged.
     */
    private void fetchPreferenceTabs(final boolean setTabs) {
        FenrozaApiClient.getApi().getMyPeopleToMeetOptionsSorted("-score", new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse res = (ApiResponse) o;
                if (!FenrozaApiClient.isPassResponse(res, response)) {
                    return;
                }

                JsonArray arrayWrapper = res.getAsJsonObject().getAsJsonArray("people_to_meet");
                Gson gson = new Gson();
                AppPrefs.editor.putString("KEY_MY_PREF_LIST_SORTED_JSON_V3", gson.toJson(arrayWrapper)).commit();

                if (setTabs) {
                    setTabs(arrayWrapper);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void setTabs(JsonArray jsonArrayWrapper) {
        // The list is rebuilt from scratch and follows the JSON array's order, which fixes each
        // suggestion's page index.
        suggestionList = new ArrayList<>();
        for (int i = 0; i < jsonArrayWrapper.size(); i++) {
            JsonObject suggest_json = (JsonObject) jsonArrayWrapper.get(i);
            SuggestionToMeet suggestion = new SuggestionToMeet(suggest_json);
            suggestionList.add(suggestion);
        }

        if (activity != null) {
            // The adapter is created only when there is a host activity. Otherwise only the list
            // is built, and the image sync below still runs.
            this.tabAdapter = new FeedPagerAdapter(this.activity.getSupportFragmentManager(), suggestionList, suggestionClickListener);

            // Attaching the adapter and restoring the page are posted, so they run after the
            // notifyDataSetChanged calls below.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    HomeTabView.this.viewPager.attachAdapter(HomeTabView.this.tabAdapter);
                    tabLayout.setViewPager(viewPager);

                    SharedPreferences prefs = AppPrefs.getPreferences();
                    boolean showForYouTabDot = prefs.getBoolean("KEY_SHOW_DOT_ON_FY_TAB", false);
                    tabAdapter.womensOnlyEnabled = showForYouTabDot;
                    // KEY_SHOW_DOT_ON_FY_TAB marks the women-only tab with a dot. KEY_OPEN_FY_TAB
                    // opens that tab directly and clears the dot. Without it, the page saved under
                    // keyFeedTab is restored, defaulting to 0.
                    if (showForYouTabDot) {
                        tabLayout.refreshTab(FeedPagerAdapter.womensOnlyTabIndex);
                    }

                    if (prefs.getBoolean("KEY_OPEN_FY_TAB", false)) {
                        tabLayout.scrollToTab(FeedPagerAdapter.womensOnlyTabIndex, 0);
                        tabAdapter.womensOnlyEnabled = false;
                        tabLayout.refreshTab(FeedPagerAdapter.womensOnlyTabIndex);

                        viewPager.setCurrentItem(FeedPagerAdapter.womensOnlyTabIndex, true);
                    } else {
                        int currentPosition = prefs.getInt("keyFeedTab", 0);
                        tabLayout.scrollToTab(currentPosition, 0);
                        viewPager.setCurrentItem(currentPosition, true);
                    }
                }
            });

            this.tabAdapter.notifyDataSetChanged();
            // The pager's adapter is notified only when one is already set.
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().notifyDataSetChanged();
            }
        }
        // The header images of these tabs are stored by StoreTabImagesService until all are there.
        if (!AppPrefs.getPreferences().getBoolean("KEY_ARE_TAB_IMAGES_SYNCED", false)) {
            // The whole list goes along as a parcelable extra. This is enqueued again on every
            // setTabs call until KEY_ARE_TAB_IMAGES_SYNCED is true.
            BaseIntentService.enqueue(getContext(), StoreTabImagesService.class, 1010, new Intent().putParcelableArrayListExtra("preferenceList", suggestionList));
        }
    }

    /**
     * Returns the suggestion of the shown page. It returns null on the leading pages and before
     * the pager and adapter exist. For example, page 6 returns suggestions[2] when isFemale and
     * suggestions[3] otherwise.
     */
    public final SuggestionToMeet getCurrentPreferenceTab() {
        SuggestionToMeet value = null;
        if (viewPager != null && tabAdapter != null) {
            int position = viewPager.getCurrentItem();

            if (tabAdapter.isFemale) {
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        return value;
                    default:
                        position = position - 4;
                        return tabAdapter.suggestions.get(position);
                }
            } else {
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                        return value;
                    default:
                        position = position - 3;
                        return tabAdapter.suggestions.get(position);
                }
            }
        }

        return null;
    }

    /**
     * The null context fails the base class's instanceof check, so this constructor always throws
     * IllegalArgumentException.
     */
    protected HomeTabView() {
        super(null);
    }

    /**
     * context must be a HomeTabScreenActivity. setupViews then runs later, from a posted task.
     */
    public HomeTabView(Context context) {
        super(context);
    }
}
