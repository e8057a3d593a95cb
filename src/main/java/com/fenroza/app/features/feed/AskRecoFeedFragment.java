/*
 * Sets up the ASK_RECOS feed on BaseFeedFragment with its key, type, empty filter tags and HTML
 * text in city. It tracks ASK_RECO_FEED as the screen.
 */
package com.fenroza.app.features.feed;

import android.os.Bundle;

import java.util.ArrayList;

public class AskRecoFeedFragment extends BaseFeedFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		feedKey = "ASK_RECOS";
		filterTags = new ArrayList<>();
		feedType = "ASK_RECOS";
		city = "No new " +
				"<font color=\"#4a434e\" size=\"14\"><b>questions</b></font>" +
				" for you.<br/>" +
				" Why don't you get glynkers to answer?";
	}

	@Override
	public final void initListeners() {
		super.initListeners();
		trackScreen("ASK_RECO_FEED");
	}

	/**
	 * Empty override, so this tab binds no viewing presence.
	 */
	@Override
	public final void bindViewingPresence() {
	}
}
