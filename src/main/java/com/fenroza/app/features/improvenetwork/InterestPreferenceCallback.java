/*
 * Reacts to the reply of an interest-preference request. When that reply passes
 * FenrozaApiClient.isPassResponse, it fetches the people-to-meet options with the sort key
 * "-score", writes the returned array to shared preferences and posts a ChangePreferenceEvent on
 * the app bus. The event is posted after every finished fetch, passed or not, so subscribers hear
 * about it even when the stored list was not replaced.
 */
package com.fenroza.app.features.improvenetwork;

import com.google.gson.Gson;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.eventbus.ChangePreferenceEvent;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class InterestPreferenceCallback implements Callback {

  final LikeMindedInterestFragment fragment;

  public InterestPreferenceCallback(LikeMindedInterestFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void success(Object _response, Response response) {
    // Retrofit hands this raw Callback an Object body; the cast assumes an ApiResponse endpoint
    // and throws ClassCastException otherwise.
    ApiResponse apiResponse = (ApiResponse) _response;

    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
      FenrozaApiClient.getApi().getMyPeopleToMeetOptionsSorted("-score", new Callback<ApiResponse>() {
        @Override
        public void success(ApiResponse response, Response response2) {
          if (FenrozaApiClient.isPassResponse(response, response2)) {

            JsonObject json = response.getAsJsonObject();

            JsonArray peopleToMeetArray = json.getAsJsonArray("people_to_meet");

            int size = peopleToMeetArray.size();

            List<SuggestionToMeet> topics = new ArrayList<>();
            if (size > 0) {

              topics.clear();


              for (int position = 0; position < size; position++) {
                // Every array element must be a JSON object, or this cast throws.
                JsonObject peopleToMeet = (JsonObject) peopleToMeetArray.get(position);
                SuggestionToMeet sugg = new SuggestionToMeet(peopleToMeet);
                topics.add(sugg);
              }
            }

            Gson jsonMapper = new Gson();

            // The raw array is stored, not the parsed list, so readers of this key get the
            // server's JSON as sent. commit writes synchronously, so the value is in place before
            // the event below is posted.
            AppPrefs.editor.putString("KEY_MY_PREF_LIST_SORTED_JSON_V3", jsonMapper.toJson(peopleToMeetArray)).commit();


          }

          // Posted once the fetch has finished, so subscribers read the stored list.
          FenrozaApp.bus.post(new ChangePreferenceEvent());
        }

        @Override
        public void failure(RetrofitError error) {
          // Posting here too means subscribers get the event on every outcome; they then read
          // whatever the key held before.
          FenrozaApp.bus.post(new ChangePreferenceEvent());
        }
      });
    }


  }

  @Override
  public final void failure(RetrofitError error) {

  }
}
