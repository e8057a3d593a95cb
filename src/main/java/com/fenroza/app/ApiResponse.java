/*
 * Keeps the raw JSON tree of a server reply, so callers choose at read time whether to treat it as
 * an object or an array; the nested Adapter, registered through @JsonAdapter, is what Gson uses to
 * build and write it.
 */
package com.fenroza.app;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The body of a server reply, as retrofit's GsonConverter builds it from the JSON: the parsed tree,
 * read as an object or an array.
 */
@JsonAdapter(ApiResponse.Adapter.class)
public class ApiResponse {
    private final JsonElement json;

    public ApiResponse(JsonElement json) {
        this.json = json;
    }

    /**
     * Throws IllegalStateException when the reply is not a JSON object; getAsJsonArray does the
     * same for arrays.
     */
    public JsonObject getAsJsonObject() {
        return json.getAsJsonObject();
    }

    public JsonArray getAsJsonArray() {
        return json.getAsJsonArray();
    }

    @Override
    public String toString() {
        return json.toString();
    }

    static final class Adapter extends TypeAdapter<ApiResponse> {
        @Override
        public void write(JsonWriter out, ApiResponse value) throws IOException {
            Streams.write(value.json, out);
        }

        @Override
        public ApiResponse read(JsonReader in) throws IOException {
            // Parses whatever value comes next (object, array, primitive or null), so the reply's
            // shape is only checked when it is read.
            return new ApiResponse(JsonParser.parseReader(in));
        }
    }
}
