/*
 * Holds a list of topic suggestions together with the topic and meet suggestion inherited from
 * TopicSuggestion, as one suggestion entry.
 */
package com.fenroza.app;

import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.Topic;

import java.util.List;

public final class MultiSelectionSuggestion extends TopicSuggestion {

    public List<TopicSuggestion> suggestions;

    public MultiSelectionSuggestion(Topic topic, SuggestionToMeet meet, List<TopicSuggestion> suggestions) {
        super(topic, meet);
        this.suggestions = suggestions;
    }
}
