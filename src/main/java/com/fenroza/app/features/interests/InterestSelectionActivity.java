/*
 * Hosts a LikeMindedInterestFragment and, when the next button is tapped, turns its selection into
 * saved state: the size of followingIds goes into AppPrefs, the user is marked onboarded, the ids
 * are sent through setPeopleToMeetOption, and the names of chosen tiles are logged before the
 * screen closes. The click handler reads likeMindedFragment at click time, so it works even though
 * onCreate assigns that field only after the listeners are wired.
 */
package com.fenroza.app.features.interests;

import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.WhomToMeetTile;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.improvenetwork.LikeMindedInterestFragment;
import com.fenroza.app.features.improvenetwork.InterestPreferenceCallback;
import com.makefriends.status.video.R;

import java.util.HashMap;

/**
 * Screen where the user picks interests; the choice is saved when the next button is tapped.
 */
public class InterestSelectionActivity extends MainActivity {
    LikeMindedInterestFragment likeMindedFragment;
    ImageView backButton;
    LinearLayout whomToMeetButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_selection);

        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InterestSelectionActivity.this.onBackPressed();
            }
        });

        whomToMeetButton = (LinearLayout) findViewById(R.id.linearlayout_whom_to_meet_next);
        whomToMeetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LikeMindedInterestFragment likeMindedInterestFragment = likeMindedFragment;
                // The stored count is the number of followed ids from the fragment, not the number
                // of chosen tiles counted in the loop below.
                int followingCount = likeMindedInterestFragment.followingIds.size();
                AppPrefs.editor.putInt("KEY_NUM_PEOPLE_TO_MEET_COUNT", followingCount);
                // commit() writes the staged int synchronously on the calling thread before
                // onboarding is marked.
                AppPrefs.editor.commit();
                AppPrefs.markOnboarded(likeMindedInterestFragment.getContext());
                FenrozaApiClient.getApi().setPeopleToMeetOption(likeMindedInterestFragment.followingIds, "true",
                        new InterestPreferenceCallback(likeMindedInterestFragment));
                StringBuilder stringBuilder = new StringBuilder();

                // Each chosen tile's name is followed by a comma, so choosing tiles named Music
                // and Travel logs "Music,Travel,", and choosing none logs an empty string.
                for (WhomToMeetTile tile : likeMindedInterestFragment.suggestionItems) {
                    boolean chosen = tile.getIsChosen();
                    if (chosen) {
                        stringBuilder.append(tile.getSuggestionToMeet().name).append(",");
                    }
                }

                HashMap map = new HashMap();
                map.put("interests", stringBuilder.toString());
                FenrozaApp.logEvent("Interests_Selection", map);
                // The fragment is hosted here, so this closes this screen; the null check skips
                // finishing once the fragment is detached.
                if (likeMindedInterestFragment.getActivity() != null) {
                    likeMindedInterestFragment.getActivity().finish();
                }
            }
        });

        // The fragment is created and added on every onCreate, replacing whatever is in the
        // container.
        likeMindedFragment = new LikeMindedInterestFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, likeMindedFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() follows the default back handling so the screen is closed in either case.
        finish();
    }
}
