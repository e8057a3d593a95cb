/*
 * Caches and stores a passing people_to_meet reply and shows it in the topic selection layout.
 */
package com.fenroza.app.features.posts.create;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.fenroza.app.SessionState;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ApiResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * With the raw Callback type, success receives an Object, which it casts to ApiResponse.
 */
final class TopicPreferencesCallback implements Callback {
    final TopicSubSelectionLayout layout;

    TopicPreferencesCallback(TopicSubSelectionLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void success(Object o, Response response) {
        ApiResponse apiResponse = (ApiResponse) o;
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            SessionState.secondaryCache = apiResponse.getAsJsonObject().getAsJsonArray("people_to_meet");
            JsonArray likedTopics = SessionState.secondaryCache;
            // Same handling as the inline people-to-meet callback, but here hints are shown. It
            // overwrites both the session cache and the stored JSON.
            this.layout.showPreferenceList(likedTopics, true);
            // This is serialized from the cache just assigned, so the stored JSON matches the list
            // shown.
            String myString = new Gson().toJson(SessionState.secondaryCache);
            AppPrefs.editor.putString("KEY_MY_PREF_LIST_JSON", myString).commit();
        }
    }

    /**
     * A failed request leaves the cache, the stored JSON and the layout unchanged.
     */
    @Override
    public final void failure(RetrofitError retrofitError) {
    }
}
