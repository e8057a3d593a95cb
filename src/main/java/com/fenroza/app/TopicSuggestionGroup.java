/*
 * Builds one expandable topic group from a JSON topic object and its people_to_meet array. Two or
 * more entries become child suggestions, with the parent-preference entry moved to the end.
 * Exactly one entry becomes a single suggestion with no children. The list adapter reads
 * hasSubTopics to choose the expandable row or the single-suggestion row.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonNull;
import com.google.gson.JsonArray;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.Topic;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

public final class TopicSuggestionGroup implements ParentListItem {
    public static String allLabel = "All";
    public static String allId = "id_all";
    Topic topic;
    /**
     * Set only when people_to_meet has exactly one entry. Otherwise it stays null.
     */
    TopicSuggestion singleSuggestion;
    /**
     * The child list handed to the expandable adapter. It stays empty unless people_to_meet has
     * two or more entries.
     */
    private List<TopicSuggestion> subTopics;

    public TopicSuggestionGroup(JsonObject json) {
        this.topic = new Topic(json);
        this.subTopics = new ArrayList<>();

        // people_to_meet must be present, because its size is read straight away.
        JsonArray peopleToMeetArray = json.getAsJsonArray("people_to_meet");
        int count = peopleToMeetArray.size();
        if (count > 1) {
            JsonObject parentPref = null;
            for (int i = 0; i < count; i++) {
                // JsonNull entries are skipped, and only the first entry flagged is_parent_pref is
                // taken out.
                if (!(peopleToMeetArray.get(i) instanceof JsonNull) && peopleToMeetArray.get(i).getAsJsonObject().get("is_parent_pref").getAsBoolean()) {
                    parentPref = peopleToMeetArray.get(i).getAsJsonObject();
                    // Removing the entry shifts every later entry down by one.
                    peopleToMeetArray.remove(i);
                    break;
                }
            }
            // Move the parent preference to the end of the list
            peopleToMeetArray.add(parentPref);

            for (int i = 0; i < count; i++) {
                // JsonNull slots are skipped, so they add no child.
                if (!(peopleToMeetArray.get(i) instanceof JsonNull)) {
                    SuggestionToMeet meet = new SuggestionToMeet((JsonObject) peopleToMeetArray.get(i), true);
                    subTopics.add(new TopicSuggestion(topic, meet));
                }
            }
        } else if (count == 1) {
            singleSuggestion = new TopicSuggestion(topic, new SuggestionToMeet((JsonObject) peopleToMeetArray.get(0)));
        }
    }

    @Override
    public List<TopicSuggestion> getChildItemList() {
        // Returns the live list rather than a copy.
        return subTopics;
    }

    /** Groups start collapsed; a tap on the topic opens its sub-topics. */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    /**
     * True only when the constructor found two or more entries and at least one was not JsonNull.
     */
    public boolean hasSubTopics() {
        return subTopics.size() > 0;
    }
}
