/*
 * Sets up the CITY feed (key MY_FEED) on BaseFeedFragment, with an HTML message built from the
 * saved city name, or "your CITY" when no name is stored. initListeners also reads whether the
 * MY_FEED tab intro was shown and tracks the MY_FEED screen.
 */
package com.fenroza.app.features.feed;

import android.os.Bundle;

import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;

import java.util.ArrayList;

public class CityFeedFragment extends BaseFeedFragment {

	boolean shownTabIntro;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		feedKey = "MY_FEED";
		filterTags = new ArrayList<>();
		feedType = "CITY";
		String cityName = AppPrefs.getPreferences().getString("KEY_CITY_NAME", "your CITY");
		city = "No new posts in " +
				"<font color=\"#4a434e\" size=\"14\"><b>" + cityName + "</b></font>" +
				"<br/> Share something you love with your city.";
	}

	@Override
	public final void initListeners() {
		super.initListeners();
		shownTabIntro = AppPreferences.getPreferences().getBoolean("KEY_SHOWN_TAB_INTRO_HEADER_HOME_MY_FEED", false);
		trackScreen("MY_FEED");
	}
}
