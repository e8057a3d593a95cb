/*
 * Searches colleges by name and shows paged results in a list. Typing and the search button each
 * start a new search: they bump searchGeneration, reset page, clear the list and request page 1,
 * while the scroll listener's onLoadMore requests the next page of the current search and appends
 * it. Each callback keeps the generation it started under and drops its result once a newer search
 * has begun, so late replies are not mixed into a newer search's list. The suggest button opens
 * SuggestCollegeActivity.
 */
package com.fenroza.app.features.college;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fenroza.app.EndlessScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.SearchCollegeAdapter;
import com.fenroza.app.ApiResponse;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchCollegeActivity extends MainActivity {


    EditText searchEditText;
    ListView resultsList;
    /**
     * This activity, kept so the callbacks can pass it to the adapter and to Toast.
     */
    Activity activity;
    /**
     * Last text read from the search box, set only on a text change; the search button and
     * load-more reuse it, so before any typing it is null.
     */
    String query;
    /**
     * Last page requested in the current search, where 0 means none yet. It is incremented before
     * each request, so a fresh search sends page 1.
     */
    int page = 0;
    /**
     * Counter bumped by every new search; callbacks compare the value they captured with it to
     * tell whether their search is still current.
     */
    int searchGeneration = 0;
    Button suggestButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_college);

        activity = this;

        resultsList = (ListView) findViewById(R.id.search_college_list_view);

        suggestButton = (Button) findViewById(R.id.activity_search_suggest_button);

        // Drops any all-caps transform so the label shows as written.
        suggestButton.setTransformationMethod(null);

        suggestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SearchCollegeActivity.this, SuggestCollegeActivity.class);
                startActivity(intent);
            }
        });

        searchEditText = (EditText) findViewById(R.id.activity_search_college_name);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each text change starts a new search from page 1 with the box's current text.
                query = searchEditText.getText().toString();
                page = 0;
                final int generation = ++searchGeneration;
                if (page == 0) {
                    // reset data
                    SearchCollegeAdapter adapter = (SearchCollegeAdapter) resultsList.getAdapter();
                    if (adapter != null) {
                        adapter.items = new JsonArray();
                        adapter.notifyDataSetChanged();
                    }
                }
                // ++page sends 1 and leaves the field at 1 for load-more to continue from.
                FenrozaApiClient.getApi()
                        .searchCollege(query, ++page, new Callback<ApiResponse>() {
                            @Override
                            public void success(ApiResponse apiResponse, Response response) {
                                final JsonObject jobj = apiResponse.getAsJsonObject();
                                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                    JsonArray users = jobj.getAsJsonArray("results");

                                    // Ignores the reply once a newer search has started, before
                                    // any view is touched.
                                    if (generation != searchGeneration) return;
                                    View noViewLayout = findViewById(R.id.no_results);
                                    // An empty reply for the first page shows the no-results view;
                                    // anything else hides it and either creates the adapter or
                                    // appends to its items. An empty later page only hides the
                                    // view.
                                    if (users.size() == 0 && page == 1) {
                                        if (noViewLayout != null) {
                                            noViewLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (noViewLayout != null) {
                                            noViewLayout.setVisibility(View.GONE);
                                        }
                                        SearchCollegeAdapter adapter = (SearchCollegeAdapter) resultsList.getAdapter();
                                        // The adapter is created from the first non-empty batch;
                                        // later batches, including those after a reset, are
                                        // appended to its items.
                                        if (adapter == null) {
                                            adapter = new SearchCollegeAdapter(activity, users);
                                            resultsList.setAdapter(adapter);
                                        } else {
                                            adapter.items.addAll(users);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }

                            // Failures are ignored here; page stays at 1.
                            @Override
                            public void failure(RetrofitError retrofitError) {

                            }
                        });
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The page argument is not used; the activity's page field decides which page is fetched.
        resultsList.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page) {
                // Captures the current generation without bumping it, since this request continues
                // the running search.
                final int generation = searchGeneration;
                // Clears the list if no page has been requested yet in this search.
                if (SearchCollegeActivity.this.page == 0) {
                    // reset data
                    SearchCollegeAdapter adapter = (SearchCollegeAdapter) resultsList.getAdapter();
                    if (adapter != null) {
                        adapter.items = new JsonArray();
                        adapter.notifyDataSetChanged();
                    }
                }
                // Asks for the page after the last one requested; after a search at page 1 this
                // sends 2.
                FenrozaApiClient.getApi()
                        .searchCollege(query, ++SearchCollegeActivity.this.page, new Callback<ApiResponse>() {
                            @Override
                            public void success(ApiResponse apiResponse, Response response) {
                                final JsonObject jobj = apiResponse.getAsJsonObject();
                                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                    JsonArray users = jobj.getAsJsonArray("results");

                                    if (generation != searchGeneration) return;
                                    View noViewLayout = findViewById(R.id.no_results);
                                    // Compares against the shared field at response time. A
                                    // response from before a reset is dropped above.
                                    if (users.size() == 0 && SearchCollegeActivity.this.page == 1) {
                                        if (noViewLayout != null) {
                                            noViewLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (noViewLayout != null) {
                                            noViewLayout.setVisibility(View.GONE);
                                        }
                                        SearchCollegeAdapter adapter = (SearchCollegeAdapter) resultsList.getAdapter();
                                        if (adapter == null) {
                                            adapter = new SearchCollegeAdapter(activity, users);
                                            resultsList.setAdapter(adapter);
                                        } else {
                                            adapter.items.addAll(users);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                // A failed page is stepped back so the next load-more asks for it
                                // again: a failed page 3 leaves page at 2. If a newer search has
                                // started, page belongs to it and is left alone.
                                if (generation == searchGeneration) SearchCollegeActivity.this.page--;
                            }
                        });
            }
        });

        // Re-runs the search for the stored query from page 1 as a new generation, without reading
        // the box.
        findViewById(R.id.activity_college_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 0;
                final int generation = ++searchGeneration;
                if (page == 0) {
                    // reset data
                    SearchCollegeAdapter adapter = (SearchCollegeAdapter) resultsList.getAdapter();
                    if (adapter != null) {
                        adapter.items = new JsonArray();
                        adapter.notifyDataSetChanged();
                    }
                }
                // ++page sends 1, just as a text change does.
                FenrozaApiClient.getApi()
                        .searchCollege(query, ++page, new Callback<ApiResponse>() {
                            @Override
                            public void success(ApiResponse apiResponse, Response response) {
                                final JsonObject jobj = apiResponse.getAsJsonObject();
                                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                    JsonArray users = jobj.getAsJsonArray("results");

                                    if (generation != searchGeneration) return;
                                    View noViewLayout = findViewById(R.id.no_results);
                                    if (users.size() == 0 && page == 1) {
                                        if (noViewLayout != null) {
                                            noViewLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (noViewLayout != null) {
                                            noViewLayout.setVisibility(View.GONE);
                                        }
                                        SearchCollegeAdapter adapter = (SearchCollegeAdapter) resultsList.getAdapter();
                                        if (adapter == null) {
                                            adapter = new SearchCollegeAdapter(activity, users);
                                            resultsList.setAdapter(adapter);
                                        } else {
                                            adapter.items.addAll(users);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                // Failures show a toast only while this search is still current.
                                if (generation == searchGeneration) {
                                    Toast.makeText(activity, "Search failed. Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        bindBackButton();
    }
}
