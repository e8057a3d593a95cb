package com.fenroza.app.datamodel;

import com.google.gson.JsonObject;

/**
 * One thing a user likes, as the common-likes answer lists it.
 */
public class Like {
    private final String name;

    public Like(JsonObject json) {
        this.name = json.has("name") && !json.get("name").isJsonNull() ? json.get("name").getAsString() : "";
    }

    public String getName() {
        return name;
    }
}
