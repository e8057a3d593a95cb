/*
 * Callback that FeedPagerAdapter is given so that HomeTabView hears of a tapped suggestion.
 */
package com.fenroza.app;

import com.fenroza.app.datamodel.SuggestionToMeet;

public interface OnSuggestionClickListener {
    void onSuggestionClick(SuggestionToMeet suggestion);
}
