/*
 * Shows the people-to-meet preferences the viewer shares with another user as capsules in a card.
 * When there are none, or the request fails, it shows a message built from the other user's name
 * instead. The constructor fetches nothing: setUserName stores the name and then starts the
 * request, so the name is in place before any message is formatted. The card stays hidden until a
 * pass response, and the add-preference link opens interest selection.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.HorizontalFlowLayout;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.features.interests.InterestSelectionActivity;
import com.fenroza.app.features.userprofile.UserProfileInterestFragment;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class CommonPreferencesView extends LinearLayout {
    private View addPreferenceView;
    private View cardView;
    private HorizontalFlowLayout preferencesFlowLayout;
    /**
     * Starts empty so the messages still format if no name has been given; filled by setUserName.
     */
    private String userName = "";
    private String userId;

    private UserProfileInterestFragment.DataLoadListener dataLoadListener;

    public CommonPreferencesView(Context context, String userId) {
        super(context);

        this.userId = userId;
        // Inflating with this as the attached root returns this view, so hiding cardView hides the
        // whole component until a pass response.
        cardView = LayoutInflater.from(getContext()).inflate(R.layout.interested_in_meeting_card_view, this);

        cardView.setVisibility(View.GONE);

        preferencesFlowLayout = (HorizontalFlowLayout) cardView.findViewById(R.id.flowlayout_user_profile_suggestion);

        TextView headerText = (TextView) findViewById(R.id.card_header_text);
        headerText.setTypeface(headerText.getTypeface(), Typeface.BOLD);

        addPreferenceView = findViewById(R.id.textview_add_preference);
        // The add link starts the interest selection screen with no extras.
        addPreferenceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InterestSelectionActivity.class);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Sets the name used in the no-common-preference messages, then fetches; each call issues a
     * new request.
     */
    public void setUserName(String userName) {
        this.userName = userName;
        getCommonPreferences();
    }

    public void getCommonPreferences() {
        FenrozaApiClient.getApi().getCommonPeopleToMeetOptions(userId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                final JsonObject data = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {

                    // The response must pass isPassResponse and carry a "people_to_meet" array.
                    JsonArray suggestions = data.getAsJsonArray("people_to_meet");
                    cardView.setVisibility(View.VISIBLE);

                    if (dataLoadListener != null) {
                        dataLoadListener.onDataLoaded();
                    }

                    if (suggestions.size() > 0) {
                        // Capsules are appended without clearing the flow layout, so repeated
                        // fetches add to the capsules already shown. Each element is cast to a
                        // JSON object before it becomes a SuggestionToMeet.
                        for (int i = 0; i < suggestions.size(); i++) {
                            JsonObject suggestion = (JsonObject) suggestions.get(i);
                            SuggestionToMeet suggestionToMeet = new SuggestionToMeet(suggestion);
                            MeetSuggestionCapsule chipView = new MeetSuggestionCapsule(getContext());
                            chipView.suggestion = suggestionToMeet;
                            chipView.nameText.setText(suggestionToMeet.name);

                            // Only a peopleToMeetType exactly equal to "WOMEN_ONLY" gets the
                            // women-only icon; any other value gets the general icon.
                            if (suggestionToMeet.peopleToMeetType.equals("WOMEN_ONLY")) {
                                chipView.setWomenOnly(true);
                            } else {
                                chipView.setWomenOnly(false);

                            }

                            preferencesFlowLayout.addView(chipView);
                        }
                    } else {
                        // With no shared preferences, the message block replaces the capsule area.
                        findViewById(R.id.linearlayout_no_common_preference).setVisibility(View.VISIBLE);
                        preferencesFlowLayout.setVisibility(View.GONE);

                        TextView info = (TextView) findViewById(R.id.textview_no_common_preference_msg);
                        View infoIcon = findViewById(R.id.imageview_add_preference);

                        // The stored count defaults to 5 when the key is absent. Below 5, the
                        // message invites adding a preference and the add link and icon are shown;
                        // at 5 or more, it only states that nothing is shared. For example, a
                        // stored 3 shows the invitation, while a missing key reads as 5 and hides
                        // the link.
                        if (AppPrefs.getPreferences().getInt("KEY_NUM_PEOPLE_TO_MEET_COUNT", 5) < 5) {
                            info.setText(getContext().getString(R.string.add_preference_msg, userName));
                            addPreferenceView.setVisibility(View.VISIBLE);
                            infoIcon.setVisibility(View.VISIBLE);
                        } else {
                            info.setText(getContext().getString(R.string.no_common_preference, userName));
                            addPreferenceView.setVisibility(View.GONE);
                            infoIcon.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request fills the message block the same way an empty result does,
                // choosing the text by the same stored-count rule; the data-load listener is not
                // called on this path.
                findViewById(R.id.linearlayout_no_common_preference).setVisibility(View.VISIBLE);
                preferencesFlowLayout.setVisibility(View.GONE);

                TextView info = (TextView) findViewById(R.id.textview_no_common_preference_msg);
                View infoIcon = findViewById(R.id.imageview_add_preference);

                if (AppPrefs.getPreferences().getInt("KEY_NUM_PEOPLE_TO_MEET_COUNT", 5) < 5) {
                    info.setText(getContext().getString(R.string.add_preference_msg, userName));
                    addPreferenceView.setVisibility(View.VISIBLE);
                    infoIcon.setVisibility(View.VISIBLE);
                } else {
                    info.setText(getContext().getString(R.string.no_common_preference, userName));
                    addPreferenceView.setVisibility(View.GONE);
                    infoIcon.setVisibility(View.GONE);

                }
            }
        });
    }

    public void setDataLoadListener(UserProfileInterestFragment.DataLoadListener dataLoadListener) {
        this.dataLoadListener = dataLoadListener;
    }
}
