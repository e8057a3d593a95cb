/*
 * Onboarding screen where the user picks interest tiles before entering the home screen. onCreate
 * reads saved preferences and builds one tile per entry in SessionState.topics. It re-selects
 * tiles whose names were saved earlier and sorts the tiles into women-only, top and other flow
 * layouts; the women-only section is visible only when the saved gender is female. Tile taps keep
 * chosenIds at 15 or fewer and switch the Next button between a countdown and an enabled state.
 * Next saves the count, marks onboarding done, sends the choices to the server, logs them and
 * opens the home screen, while screenName records the last stage reached for onStop.
 */
package com.fenroza.app.features.login;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.NetworkStateListener;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.SessionState;
import com.fenroza.app.UserDropHelper;
import com.fenroza.app.WhomToMeetTile;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.HorizontalFlowLayout;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PreferenceSelectionActivity extends MainActivity {

	private TextView nextTextView;
	private View nextLayout;
	/**
	 * Ids of the currently chosen topics, in selection order; the Next button stays disabled while
	 * it holds fewer than 5.
	 */
	private ArrayList<String> chosenIds = new ArrayList<String>();
	private HorizontalFlowLayout womenOnlyInterestsLayout,topInterestsLayout, otherInterestsLayout;
	/**
	 * One tile per topic, indexed like SessionState.topics; read again on Next to collect the
	 * chosen names.
	 */
	private WhomToMeetTile[] interestViews;
	private LinearLayout womenOnlySection;
	/**
	 * Stage label that onStop writes as the drop-off screen.
	 */
	String screenName;
	private List<String> preSelectedPrefs = new ArrayList<String>();
	private ImageView arrowImage;
	/**
	 * Field initializers run when the activity object is constructed, before onCreate, so gender
	 * and isFemale reflect the preference at that moment.
	 */
	private String gender = AppPrefs.getPreferences().getString("gender", "");
	boolean isFemale = gender.equals("female");

	/**
	 * True for 3000 ms after a first back press; see onBackPressed.
	 */
	private boolean backPressedOnce = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding_preferences);
		nextTextView = (TextView) findViewById(R.id.textview_whom_to_meet_next);
		nextLayout = findViewById(R.id.linearlayout_whom_to_meet_next);


		// Stays disabled until at least 5 tiles are chosen.
		nextLayout.setEnabled(false);
		Handler handler = new Handler();
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PixelUtils.toPixels(getBaseContext(), 300), PixelUtils.toPixels(getApplicationContext(),2));
		params.gravity = Gravity.START;
		final View progressView = findViewById(R.id.progress);
		// After 500 ms the progress bar is resized to 300 by 2 units, each converted through
		// PixelUtils, and aligned to the start.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				progressView.setLayoutParams(params);
			}
		}, 500);
		womenOnlyInterestsLayout = (HorizontalFlowLayout) findViewById(R.id.flowlayout_whom_to_meet_women_only_interests);
		topInterestsLayout = (HorizontalFlowLayout) findViewById(R.id.flowlayout_whom_to_meet_top_intersets);
		otherInterestsLayout = (HorizontalFlowLayout) findViewById(R.id.flowlayout_whom_to_meet_other_intersets);
		womenOnlySection = (LinearLayout) findViewById(R.id.womens_only_interest_section);
		// The response of this call is only passed to isPassResponse; the tiles are built from
		// SessionState.topics instead.
		FenrozaApiClient.getApi().getPeopleToMeetOptions(new Callback<ApiResponse>() {
			@Override
			public void success(ApiResponse apiResponse, Response response) {
				apiResponse.getAsJsonObject();
				FenrozaApiClient.isPassResponse(apiResponse, response);
			}
			@Override
			public void failure(RetrofitError retrofitError) {
			}
		});
		arrowImage = (ImageView) findViewById(R.id.arrow);
		// Comma-separated topic names saved earlier; in buildTiles, each tile whose name appears
		// in this list is restored as chosen.
		preSelectedPrefs= new ArrayList<String>(Arrays.asList(AppPrefs.getPreferences().getString("KEY_PRE_SELECTED_PREFS", "").split(",")));
		// Must run after preSelectedPrefs is loaded, since buildTiles reads it.
		buildTiles();
		// A non-empty facebook_id counts as logged in and starts a NetworkStateListener.
		boolean isLoggedIn = AppPrefs.getPreferences().getString("facebook_id", "").length() > 0;
		if (isLoggedIn) {
			new NetworkStateListener(getApplicationContext());
		}
		if (!isFemale) {
			womenOnlySection.setVisibility(View.GONE);
		} else {
			womenOnlySection.setVisibility(View.VISIBLE);
		}
		nextLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changed before leaving, so onStop records that the user finished this step.
				screenName = "ONBRD_CHOSE_5_PREFERENCE";
				FenrozaApp.refreshSession(getApplicationContext());
				// The count and the onboarded flag are committed before the network call, so they
				// persist even if that call fails.
				AppPrefs.editor.putInt("KEY_NUM_PEOPLE_TO_MEET_COUNT", chosenIds.size());
				AppPrefs.editor.commit();
				AppPrefs.markOnboarded(PreferenceSelectionActivity.this);
				// The home screen opens right after this call is queued, without waiting for its
				// callback chain.
				FenrozaApiClient.getApi().setPeopleToMeetOption(chosenIds, "true", new Callback<ApiResponse>() {
					@Override
					public void success(ApiResponse contactsReturnData, Response response) {
						if (FenrozaApiClient.isPassResponse(contactsReturnData, response)) {
							// The sorted list is fetched only after the server accepts the
							// choices, with "-score" as the sort argument, and the raw
							// people_to_meet array is cached as JSON.
							FenrozaApiClient.getApi().getMyPeopleToMeetOptionsSorted("-score", new Callback<ApiResponse>() {
								@Override
								public void success(ApiResponse contactsReturnData, Response response) {
									if (FenrozaApiClient.isPassResponse(contactsReturnData, response)) {
										JsonArray peopleToMeet = contactsReturnData.getAsJsonObject().getAsJsonArray("people_to_meet");
										int len = peopleToMeet.size();
										List<SuggestionToMeet> suggestionToMeetList = new ArrayList<SuggestionToMeet>();
										if (len > 0) {
											suggestionToMeetList.clear();
											for (int i = 0; i < len; i++) {
												suggestionToMeetList.add(new SuggestionToMeet(((JsonObject) peopleToMeet
														.get(i))));
											}
										}
										Gson jsonMapper = new Gson();
										AppPrefs.editor
												.putString("KEY_MY_PREF_LIST_SORTED_JSON_V3", jsonMapper.toJson(peopleToMeet)).commit();
									}
								}

								@Override
								public void failure(RetrofitError error) {

								}
							});
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
					}
				});

				// Builds a comma-terminated list of chosen tile names for the analytics event; for
				// example, chosen tiles A and B give "A,B,".
				String ids = "";
				for (int i = 0; i < interestViews.length; i++) {
					WhomToMeetTile tile = interestViews[i];
					if (tile.getIsChosen()) {
						ids += tile.getSuggestionToMeet().name + ",";
					}
				}
				Map<String, String> eventValue = new HashMap<String, String>();
				eventValue.put("interests", ids);
				FenrozaApp.logEvent("Interests_Selection", eventValue);

				Intent myIntent = new Intent(PreferenceSelectionActivity.this, HomeTabScreenActivity.class);
				myIntent.putExtra("app_start_flag", true);
				myIntent.putExtra("NEW_USER_FLAG", true);
				startActivity(myIntent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		requestLocationPermission(false);
		screenName = "ONBRD_PREFERENCE_SCREEN";
	}

	@Override
	public void onStop() {
		// Records screenName under LOGIN each time the activity stops, so it holds
		// ONBRD_PREFERENCE_SCREEN unless Next was tapped.
		UserDropHelper.saveUserDropScreen(this, "LOGIN", screenName);
		super.onStop();
	}


	private void buildTiles() {
		JsonArray topics = SessionState.topics;
		// Sized to the topic count; each index receives exactly one tile.
		interestViews = new WhomToMeetTile[topics.size()];
		for (int i = 0; i < topics.size(); i++) {
			WhomToMeetTile tile = new WhomToMeetTile(this) {
				@Override
				public void onChosenChanged(WhomToMeetTile tile, boolean isChosen) {
					// An add when 15 are already chosen is refused with a toast and no state
					// change.
					if (chosenIds.size() >= 15 && !isChosen) {
						Toast.makeText(PreferenceSelectionActivity.this, R.string.max_interest_msg, Toast.LENGTH_SHORT).show();
						return;
					}else if (chosenIds.size() == 5 && isChosen) {
						Toast.makeText(PreferenceSelectionActivity.this, R.string.minm_interest_msg, Toast.LENGTH_SHORT).show();
					}
					SuggestionToMeet data = tile.getSuggestionToMeet();
					if (!isChosen) {
						chosenIds.add(data.id);
					} else {
						chosenIds.remove(data.id);
					}
					tile.setIsChosen(!isChosen);
					// Below 5 the button shows the remaining count (3 chosen gives "CHOOSE 2
					// MORE") and fades in if it was hidden, but stays disabled; at 5 or more it is
					// enabled, shows "NEXT" and reveals the arrow.
					if (chosenIds.size() < 5) {
						nextTextView.setText("CHOOSE " + (5 - chosenIds.size()) + " MORE");
						if (nextLayout.getVisibility() == View.GONE) {
							nextLayout.setVisibility(View.VISIBLE);
							nextLayout.animate().alpha(1.0f).setDuration(400);
						}
						nextLayout.setEnabled(false);
					} else {
						nextLayout.setEnabled(true);
						arrowImage.setVisibility(View.VISIBLE);
						nextTextView.setText("NEXT");
					}
				}
			};
			int COLOR_NORMAL = Color.parseColor("#4a434e");
			int COLOR_SELECTED = Color.parseColor("#4a434e");
			tile.setColors(COLOR_SELECTED, COLOR_NORMAL);
			tile.bind(new SuggestionToMeet((JsonObject) topics.get(i)));
			interestViews[i] = tile;

			// Restore preferences that were selected earlier
			if (preSelectedPrefs.contains(tile.getSuggestionToMeet().name)) {
				// Restores a saved choice by adding the id and marking the tile chosen directly,
				// then repeats the button-state update without the fade animation or the arrow.
				tile.performClick();
				chosenIds.add(tile.getSuggestionToMeet().id);
				tile.setIsChosen(true);
				if (chosenIds.size() < 5) {
					nextTextView.setText("CHOOSE " + (5 - chosenIds.size()) + " MORE");
					if (nextLayout.getVisibility() == View.GONE) {
						nextLayout.setVisibility(View.VISIBLE);
					}
					nextLayout.setEnabled(false);
				} else {
					nextLayout.setEnabled(true);
					nextTextView.setText("NEXT");
				}
			}
		}



		// Each tile is added to the layout that matches its type; a tile of any other type is
		// placed in no layout.
		for (WhomToMeetTile tile : interestViews) {
			if (tile.getSuggestionToMeet().peopleToMeetType.equals("WOMEN_ONLY")) {
				tile.setGenderIconVisible(true);
				womenOnlyInterestsLayout.addView(tile);
			}
			if (tile.getSuggestionToMeet().peopleToMeetType.equals("TOP")){
				topInterestsLayout.addView(tile);
				tile.setGenderIconVisible(false);
			}
			if (tile.getSuggestionToMeet().peopleToMeetType.equals("OTHER")){
				otherInterestsLayout.addView(tile);
				tile.setGenderIconVisible(false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A toast is created on every press but shown only on the first one.
		final Toast toast = Toast.makeText(this, "Gender cannot be changed. Pressing back again will close the app.", Toast.LENGTH_SHORT);

		// A second back press within the timeout closes the app
		if (backPressedOnce) {
			// A second press within 3000 ms sends the task to the background and finishes this
			// activity.
			toast.cancel();


			moveTaskToBack(true);
			finish();
			return;
		}


		this.backPressedOnce = true;
		toast.show();

		// Resets the flag after 3000 ms, so a later press starts over.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				backPressedOnce = false;
			}
		}, 3000);

	}
}
