/*
 * onCreate reads an optional open_tab extra into the static openTab, builds a pager adapter whose
 * page count and titles come from the follow_tab_names array, wires the SlidingTabLayout to it and
 * then moves to openTab. Because openTab is static and updated on every page change, a launch
 * without the extra reopens the last page selected in the process. Page changes and tab taps both
 * call scrollToTop on likeMindedFragment, the field the adapter also returns for page 0. Page
 * changes also show the filter bar only on page 1 and the footer only on page 0.
 */
package com.fenroza.app.features.improvenetwork;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.MainActivity;
import com.fenroza.app.NavigationDrawerActivity;
import com.fenroza.app.custom.widgets.SlidingTabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import com.makefriends.status.video.R;

/**
 * Interests screen: a sliding tab strip over a pager whose pages each show a
 * LikeMindedInterestFragment.
 */
public class ImproveNetworkActivity extends MainActivity {

    /**
     * Static, so it is shared by every instance of this activity for the life of the process.
     */
    public static int openTab;
    ViewPager pager;
    SlidingTabLayout tabLayout;
    private LikeMindedInterestFragment likeMindedFragment;
    private View filterView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);

        Bundle extras = getIntent().getExtras();
        // The key is checked for presence, so a launch without open_tab keeps whatever page was
        // stored earlier instead of resetting to 0.
        if (extras != null && extras.get("open_tab") != null) {
            openTab = extras.getInt("open_tab");
        }

        final TextView titleView = (TextView) findViewById(R.id.headerTextView);
        titleView.setText("My Interests");

        filterView = findViewById(R.id.linearlayout_improve_match_filter_polls);

        /**
         * Adding Tabs
         */

        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);

        /**
         * Initializing ViewPager
         */

        pager = (ViewPager) findViewById(R.id.tabs_screen_pager);
        pager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
        pager.getAdapter().notifyDataSetChanged();


        tabLayout.setCustomTabView(R.layout.tab_view_improve_nw, R.id.tab_text);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.follow_tabs_bg));
        tabLayout.setTabTitleTextColor(getResources().getColor(R.color.follow_tabs_text));
        tabLayout.setViewPager(pager);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.follow_tabs_indicator);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.follow_tabs_divider);
            }
        });

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Remembering the page here lets the next launch without an open_tab extra start
                // on this same page.
                openTab = position;

                // Creating the field lazily here or in getItem means whichever runs first makes
                // the instance, and the other then reuses it.
                if (likeMindedFragment == null)
                    likeMindedFragment = new LikeMindedInterestFragment();
                likeMindedFragment.scrollToTop();
                filterView.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                findViewById(R.id.footer_text_container).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }
        });
        tabLayout.setOnTabClickListener(new SlidingTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                if (likeMindedFragment == null)
                    likeMindedFragment = new LikeMindedInterestFragment();
                likeMindedFragment.scrollToTop();
            }
        });
        // ViewPager clamps a value past the last page to the last page. When openTab is 0 the page
        // does not change, so onPageSelected does not run and the filter and footer keep their
        // visibility from the layout.
        pager.setCurrentItem(openTab);
        markHeaderFragmentVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared screen marker on every resume, so it is restored when returning here
        // from another screen.
        NavigationDrawerActivity.currentScreen = "FOLLOW";
    }

    final class TabsPagerAdapter extends FragmentPagerAdapter {

        String[] tabNames;

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
            // The tab names are read once here, and their array length fixes how many pages the
            // pager has.
            tabNames = getResources().getStringArray(R.array.follow_tab_names);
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
        public Fragment getItem(int index) {
            // Page 0 uses the kept fragment instance; every other page gets its own instance.
            if (index != 0)
                return new LikeMindedInterestFragment();
            if (likeMindedFragment == null)
                likeMindedFragment = new LikeMindedInterestFragment();
            return likeMindedFragment;
        }
    }
}
