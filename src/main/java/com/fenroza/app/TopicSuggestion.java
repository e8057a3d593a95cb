/*
 * Holds a topic paired with a meet suggestion in two public mutable fields set by the constructor.
 */
package com.fenroza.app;

import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.Topic;

public class TopicSuggestion {
    public SuggestionToMeet meet;
    public Topic topic;

    public TopicSuggestion(Topic topic, SuggestionToMeet meet) {
        this.topic = topic;
        this.meet = meet;
    }
}
