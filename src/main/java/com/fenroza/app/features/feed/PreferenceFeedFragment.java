/*
 * Configures a feed filtered to one SuggestionToMeet passed in the arguments. Its id becomes both
 * the feed key and the only filter tag, with type "INTEREST_SPECIFIC", and its name goes into the
 * empty-feed HTML message and the tracked screen name.
 */
package com.fenroza.app.features.feed;

import android.os.Bundle;

import com.fenroza.app.datamodel.SuggestionToMeet;

import java.util.ArrayList;

public class PreferenceFeedFragment extends BaseFeedFragment {
    public SuggestionToMeet suggestion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // The feed key here and the filter tag below both come from the parcelable stored under
        // "ARG_SUGGEST_TO_MEET".
        if (arguments != null && arguments.containsKey("ARG_SUGGEST_TO_MEET")) {
            suggestion = arguments.getParcelable("ARG_SUGGEST_TO_MEET");
            feedKey = String.valueOf(suggestion.id);
        }


        if (suggestion.name != null) {
            // The name is wrapped in colored bold markup inside the message.
            String nameInnerHTML = "<font color=\"#4a434e\" size=\"14\"><b>" +
                    suggestion.name + "</b></font>";
            city = "No new posts in " + nameInnerHTML + "<br/> Liven things up, post something you love.";
        } else {
            city = "No new posts! <br/> Liven things up,post something you love.";

        }

        filterTags = new ArrayList<>();
        filterTags.add(suggestion.id);
        feedType = "INTEREST_SPECIFIC";
    }


    @Override
    public final void initListeners() {
        super.initListeners();

        if (suggestion != null && suggestion.name != null) {
            // Example: a suggestion named "Music" is tracked as "MUSIC_FEED".
            trackScreen(suggestion.name.toUpperCase() + "_FEED");
        } else {
            trackScreen("INTEREST_FEED");
        }
        if (noPostsView != null) {
            noPostsView.setMessage("<b>No new posts to show.</b><br/>Post something you love & meet people who like it too!");
            noPostsView.setCTA("POST NOW");
            noPostsView.setSuggestionToMeet(suggestion);

        }
    }

    @Override
    public final void bindViewingPresence() {

    }


}
