/*
 * Lets the user search for a place by text and returns the chosen place's id and description to
 * the caller. The text field, an EndlessScrollListener on the list and a search button each send
 * the current searchQuery to the region autocomplete call from ApiClients.getMapsApi(). Each
 * success reads the response's "predictions" array into one shared LocationAdapter, creating it on
 * the first response and replacing its array after that. Only the text-change path discards
 * responses for queries the user has already typed past. Tapping a row sets RESULT_OK with
 * "PLACE_ID" and "LOCATION_DESC" extras and finishes the activity.
 */
package com.fenroza.app.features.posts.create;

import com.fenroza.app.ApiResponse;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroza.app.ApiClients;
import com.fenroza.app.EndlessScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchLocationActivity extends MainActivity {

    /**
     * Latest text of the search field, written only by onTextChanged; the scroll and button paths
     * reuse it, so before any typing they send null.
     */
    String searchQuery;
    int page = 0;
    EditText locationEditText;
    ListView locationListView;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        // Kept so the anonymous callbacks below can pass the activity as the adapter's Context.
        this.activity = this;
        locationListView = (ListView) findViewById(R.id.activity_search_location_listview);
        locationEditText = (EditText) findViewById(R.id.activity_search_location_edittext);
        locationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The full field text is read instead of s, and this final copy is captured by the
                // callback so the response can later be matched against the query that produced
                // it.
                final String query = locationEditText.getText().toString();
                searchQuery = query;
                page = 0;
                // Every keystroke starts a new request. A response is only applied if its query
                // still matches the current text, so older queries cannot replace the list.
                ApiClients.getMapsApi().autocompleteRegions(searchQuery, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        // For example, typing "Pa" then "Par" sends two requests; if the "Pa"
                        // reply arrives last, searchQuery is already "Par", so the reply is
                        // dropped.
                        if (!query.equals(searchQuery)) {
                            return;
                        }
                        JsonObject jsonObject = apiResponse.getAsJsonObject();
                        // An error_message is reported but does not stop the update; the list is
                        // still refilled from predictions below.
                        if (jsonObject.has("error_message")) {
                            FenrozaApiClient.reportIssue("AUTO_COMPLETE_REGIONS_API_FAIL", jsonObject.toString());
                        }
                        JsonArray predictions = jsonObject.getAsJsonArray("predictions");
                        // The adapter is created from the first successful response; later
                        // responses keep that adapter and only replace its array, so scroll
                        // position and listeners on the ListView survive.
                        LocationAdapter adapter = (LocationAdapter) locationListView.getAdapter();
                        if (adapter == null) {
                            adapter = new LocationAdapter(activity, predictions);
                            locationListView.setAdapter(adapter);
                        } else {
                            // The adapter gets a new array holding the response's elements, so
                            // each response replaces the rows rather than adding to them.
                            adapter.predictions = new JsonArray();
                            adapter.predictions.addAll(predictions);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Failures are ignored, so the list keeps showing the previous results.
                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each load-more request sends the same searchQuery, and its result replaces the adapter's
        // array in the same way as a text change does.
        locationListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page) {
                ApiClients.getMapsApi().autocompleteRegions(searchQuery, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        // This callback does no query comparison, so whichever response arrives
                        // last sets the list.
                        JsonObject jsonObject = apiResponse.getAsJsonObject();
                        if (jsonObject.has("error_message")) {
                            FenrozaApiClient.reportIssue("AUTO_COMPLETE_REGIONS_API_FAIL", jsonObject.toString());
                        }
                        JsonArray predictions = jsonObject.getAsJsonArray("predictions");
                        LocationAdapter adapter = (LocationAdapter) locationListView.getAdapter();
                        if (adapter == null) {
                            adapter = new LocationAdapter(activity, predictions);
                            locationListView.setAdapter(adapter);
                        } else {
                            adapter.predictions = new JsonArray();
                            adapter.predictions.addAll(predictions);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
        });

        // The button reruns the request for the text last seen by onTextChanged and, like the
        // scroll path, has no staleness check.
        findViewById(R.id.activity_college_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 0;
                ApiClients.getMapsApi().autocompleteRegions(searchQuery, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        JsonObject jsonObject = apiResponse.getAsJsonObject();
                        if (jsonObject.has("error_message")) {
                            FenrozaApiClient.reportIssue("AUTO_COMPLETE_REGIONS_API_FAIL", jsonObject.toString());
                        }
                        JsonArray predictions = jsonObject.getAsJsonArray("predictions");
                        LocationAdapter adapter = (LocationAdapter) locationListView.getAdapter();
                        if (adapter == null) {
                            adapter = new LocationAdapter(activity, predictions);
                            locationListView.setAdapter(adapter);
                        } else {
                            adapter.predictions = new JsonArray();
                            adapter.predictions.addAll(predictions);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
        });

        bindBackButton();
    }

    /**
     * Shows prediction objects, each of which must have "description" and "place_id" string
     * fields; getView reads both for every row it binds.
     */
    public final class LocationAdapter extends BaseAdapter {
        /**
         * Public and reassigned by the activity's callbacks; call notifyDataSetChanged after
         * replacing it.
         */
        public JsonArray predictions;
        private Context context;

        public LocationAdapter(Context c, JsonArray candidates) {
            this.context = c;
            this.predictions = candidates;
        }

        @Override
        public int getCount() {
            return predictions.size();
        }

        @Override
        public Object getItem(int position) {
            return predictions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, which is why hasStableIds returns false: the same id
            // means a different place after every array swap.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LocationItemView postItemView;
            // A recycled convertView can be cast because this adapter only ever returns
            // LocationItemView rows.
            if (convertView == null) {
                postItemView = new LocationItemView(SearchLocationActivity.this);
            } else {
                postItemView = (LocationItemView) convertView;
            }

            JsonObject object = (JsonObject) getItem(position);
            String description = object.getAsJsonPrimitive("description").getAsString();
            String placeId = object.getAsJsonPrimitive("place_id").getAsString();
            postItemView.descriptionText.setText(description);
            // Stored on the row so its click handler can return them; binding a recycled row
            // overwrites the values of the place it showed before.
            postItemView.description = description;
            postItemView.placeId = placeId;
            return postItemView;
        }

        /**
         * An inner class, so a row's click can call the activity's setResult and finish directly.
         */
        final class LocationItemView extends LinearLayout implements View.OnClickListener {
            String description;
            String placeId;
            TextView descriptionText;
            private View container;

            public LocationItemView(Context context) {
                super(context);
                // Inflating with this as root attaches the card layout inside this LinearLayout
                // and returns this view, so container is the row itself and the whole row takes
                // the click.
                this.container = LayoutInflater.from(context).inflate(R.layout.cardview_search_college, this);
                descriptionText = (TextView) container.findViewById(R.id.search_college_text);
                container.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The caller reads the result extras under the keys "PLACE_ID" and
                // "LOCATION_DESC".
                Intent intent = new Intent();
                intent.putExtra("PLACE_ID", placeId);
                intent.putExtra("LOCATION_DESC", description);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }
}
