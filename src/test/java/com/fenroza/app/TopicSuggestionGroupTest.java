/*
 * Builds a topic JSON with people-to-meet entries and checks how TopicSuggestionGroup orders and
 * labels them. The parent entry moves to the end, labelled All plus its name. A topic with one
 * entry becomes a single suggestion instead of a group with sub-topics.
 */
package com.fenroza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A topic's people-to-meet entries: the parent entry goes last, labelled "All". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicSuggestionGroupTest {

    /**
     * Names starting with * become parent entries, with the star dropped from the name but kept in
     * the id. Every entry is marked not followed and without GIFs.
     */
    private static JsonObject topic(String... names) {
        // JsonParser.parseString parses leniently, so the single quotes and unquoted keys in this
        // base object are accepted.
        JsonObject json = JsonParser.parseString("{id:'t1', topic:'Music', image:'', color_code:'ffffff', unique_id:'u1'}")
                .getAsJsonObject();
        JsonArray people = new JsonArray();
        for (String name : names) {
            boolean parent = name.startsWith("*");
            JsonObject meet = new JsonObject();
            meet.addProperty("id", name);
            meet.addProperty("name", parent ? name.substring(1) : name);
            meet.addProperty("is_following", false);
            meet.addProperty("is_gif_enabled", false);
            meet.addProperty("is_parent_pref", parent);
            people.add(meet);
        }
        json.add("people_to_meet", people);
        return json;
    }

    @Test
    public void parentPreferenceComesLastAsAll() {
        // Musicians is the parent, and the two others keep their given order ahead of it: Singers,
        // Drummers, All Musicians.
        TopicSuggestionGroup group = new TopicSuggestionGroup(topic("*Musicians", "Singers", "Drummers"));

        assertEquals(3, group.getChildItemList().size());
        assertEquals("Singers", group.getChildItemList().get(0).meet.name);
        assertEquals("Drummers", group.getChildItemList().get(1).meet.name);
        assertEquals("All Musicians", group.getChildItemList().get(2).meet.name);
        // With more than one entry there is no single suggestion.
        assertNull(group.singleSuggestion);
    }

    @Test
    public void oneEntryIsASingleSuggestion() {
        TopicSuggestionGroup group = new TopicSuggestionGroup(topic("Singers"));

        assertFalse(group.hasSubTopics());
        // The single suggestion carries both its entry and its topic, and the topic's topic field
        // reads back as title.
        assertEquals("Singers", group.singleSuggestion.meet.name);
        assertEquals("Music", group.singleSuggestion.topic.title);
    }
}
