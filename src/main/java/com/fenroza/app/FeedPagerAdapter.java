/*
 * Builds the feed's pager pages: a fixed run of leading tabs, then one preference tab for each
 * SuggestionToMeet in suggestions, in list order. The fixed run depends on the stored gender
 * preference, read once at construction. It has four tabs when that preference is "female", with
 * the extra one at index 2, and three otherwise. getItem, getPageTitle and getCount therefore all
 * offset suggestion indexes by that count. Every page created gets the shared
 * OnSuggestionClickListener, and every creation logs an analytics event named after the tab.
 * setPrimaryItem keeps the shown page in currentFragment.
 */
package com.fenroza.app;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.features.feed.AllFeedFragment;
import com.fenroza.app.features.feed.AskRecoFeedFragment;
import com.fenroza.app.features.feed.ForYouFeedFragment;
import com.fenroza.app.features.feed.PreferenceFeedFragment;
import com.fenroza.app.features.feed.WomensOnlyFragment;

import java.util.ArrayList;
import java.util.HashMap;

public final class FeedPagerAdapter extends SelectableAdapter {

    /**
     * The constructor replaces this with the caller's list itself, so later changes to that list
     * change the page count and titles.
     */
    public ArrayList<SuggestionToMeet> suggestions = new ArrayList<>();
    /**
     * Static, so all adapter instances share it and the most recently constructed adapter sets it:
     * 3 for female, 2 otherwise. isItemSelectable compares positions against it.
     */
    public static int womensOnlyTabIndex = 2;
    boolean enableFeedTabs = AppPrefs.isShowMyFeed();
    OnSuggestionClickListener fragmentCallback;
    public boolean womensOnlyEnabled;
    public boolean isFemale;
    /**
     * Read at construction with "" as the default, so a missing value, or any value other than
     * "female", gives the three-tab layout.
     */
    private String genderPref = AppPrefs.getPreferences().getString("gender", "");
    public Fragment currentFragment;

    public FeedPagerAdapter(FragmentManager fm, ArrayList<SuggestionToMeet> suggestions, OnSuggestionClickListener listener) {
        super(fm);
        this.suggestions = suggestions;
        this.fragmentCallback = listener;
        this.isFemale = genderPref.equals("female") ? true : false;
        // the women-only tab pushes the following tab one place to the right
        womensOnlyTabIndex = isFemale ? 3 : 2;
    }

    /**
     * Creates a new fragment on each call. Example for female: position 5 maps to
     * suggestions.get(1) (5 − 4). For others, position 5 maps to suggestions.get(2) (5 − 3). A
     * position at or past getCount() makes the list get throw.
     */
    @Override
    public final Fragment getItem(int position) {
        SuggestionToMeet suggestionToMeet;
        if (isFemale) {
            switch (position) {
                case 0:
                    trackTab("All_Tab", position);
                    AllFeedFragment allFeedFragment = new AllFeedFragment();
                    allFeedFragment.feedListener = this.fragmentCallback;
                    return allFeedFragment;
                case 1:
                    trackTab("Ask_Reco_Tab", position);
                    AskRecoFeedFragment askRecoFeedFragment = new AskRecoFeedFragment();
                    askRecoFeedFragment.feedListener = this.fragmentCallback;
                    return askRecoFeedFragment;
                case 2:
                    trackTab("Womens_Only_Tab", position);
                    WomensOnlyFragment womensOnlyFragment = new WomensOnlyFragment();
                    womensOnlyFragment.feedListener = this.fragmentCallback;
                    return womensOnlyFragment;
                case 3:
                    trackTab("For_You_Tab", position);
                    ForYouFeedFragment forYouFeedFragment = new ForYouFeedFragment();
                    forYouFeedFragment.feedListener = this.fragmentCallback;
                    return forYouFeedFragment;
                default:
                    suggestionToMeet = this.suggestions.get(position - 4);
                    trackTab(suggestionToMeet.name + "_Tab", position);
                    PreferenceFeedFragment preferenceFeedFragment = new PreferenceFeedFragment();
                    Bundle bundle = new Bundle();
                    preferenceFeedFragment.feedListener = this.fragmentCallback;
                    // The suggestion goes into the fragment's arguments under ARG_SUGGEST_TO_MEET,
                    // while feedListener is only a plain field set on the instance.
                    bundle.putParcelable("ARG_SUGGEST_TO_MEET", suggestionToMeet);
                    preferenceFeedFragment.setArguments(bundle);
                    return preferenceFeedFragment;
            }
        }
        // Non-female layout: there is no women-only tab, so FOLLOWING sits at 2 and suggestions
        // start at 3.
        switch (position) {
            case 0:
                trackTab("All_Tab", position);
                AllFeedFragment allFeedFragment1 = new AllFeedFragment();
                allFeedFragment1.feedListener = this.fragmentCallback;
                return allFeedFragment1;
            case 1:
                trackTab("Ask_Reco_Tab", position);
                AskRecoFeedFragment askRecoFeedFragment1 = new AskRecoFeedFragment();
                askRecoFeedFragment1.feedListener = this.fragmentCallback;
                return askRecoFeedFragment1;
            case 2:
                trackTab("For_You_Tab", position);
                ForYouFeedFragment forYouFeedFragment1 = new ForYouFeedFragment();
                forYouFeedFragment1.feedListener = this.fragmentCallback;
                return forYouFeedFragment1;
            default:
                suggestionToMeet = this.suggestions.get(position - 3);
                trackTab(suggestionToMeet.name + "_Tab", position);
                PreferenceFeedFragment preferenceFeedFragment1 = new PreferenceFeedFragment();
                Bundle bundle1 = new Bundle();
                preferenceFeedFragment1.feedListener = this.fragmentCallback;
                bundle1.putParcelable("ARG_SUGGEST_TO_MEET", suggestionToMeet);
                preferenceFeedFragment1.setArguments(bundle1);
                return preferenceFeedFragment1;
        }
    }

    /**
     * Titles follow the same mapping as getItem. Suggestion tabs use the name upper-cased in the
     * default locale, e.g. "Coffee" gives "COFFEE".
     */
    @Override
    public final CharSequence getPageTitle(int position) {
        if (!isFemale) {
            switch (position) {
                case 0:
                    return "ALL";
                case 1:
                    return "QUESTIONS";
                case 2:
                    return "FOLLOWING";
                default:
                    return this.suggestions.get(position - 3).name.toUpperCase();
            }
        }
        switch (position) {
            case 0:
                return "ALL";
            case 1:
                return "QUESTIONS";
            case 2:
                return "WOMEN ONLY";
            case 3:
                return "FOLLOWING";
            default:
                return this.suggestions.get(position - 4).name.toUpperCase();
        }
    }

    @Override
    public final int getCount() {
        // Example: two suggestions give 6 pages for female and 5 otherwise.
        return isFemale ? this.suggestions.size() + 4 : this.suggestions.size() + 3;
    }

    @Override
    public final void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        super.setPrimaryItem(container, position, object);
        if (this.currentFragment != object) {
            this.currentFragment = (Fragment) object;
        }
    }

    @Override
    public final boolean isItemSelectable(int position) {
        return position == womensOnlyTabIndex && this.womensOnlyEnabled;
    }

    /**
     * The event name is the tab name, with the position as a string under tab_index, e.g.
     * "All_Tab" with tab_index "0".
     */
    private static void trackTab(String tabName, int index) {
        HashMap map = new HashMap<>();
        map.put("tab_index", String.valueOf(index));
        FenrozaApp.logEvent(tabName, map);
    }
}
