/*
 * Carries a meetup suggestion together with a flag for whether it was chosen, as a plain data
 * holder with public fields.
 */
package com.fenroza.app.eventbus;

import com.fenroza.app.datamodel.SuggestionToMeet;

public class ChangePreferenceEvent {
    public SuggestionToMeet suggestionToMeet;
    public boolean isChosen;

    public ChangePreferenceEvent(SuggestionToMeet suggestionToMeet, boolean isChosen) {
        this.suggestionToMeet = suggestionToMeet;
        this.isChosen = isChosen;
    }

    public ChangePreferenceEvent() {}

}
