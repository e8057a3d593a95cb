/*
 * Shows a paged list of events for one place, taken from a launch extra or the saved current
 * place, and switches to the worldwide event feed when that place's first page comes back empty.
 * onCreate resolves the place id, fetches the place name for the header, wires tap-to-check-in,
 * builds the list with a spacer header and a loading footer, then either loads page one or shows
 * an enable-location card. loadEvents and the worldwide callback share pageNumber, endReached and
 * the adapter's events array; each request increments pageNumber before it is sent, and a failed
 * request rolls it back. The scroll listener's onLoadMore pages whichever feed is active, and a
 * LocationRefreshEvent resets this state and starts again from page one.
 */
package com.fenroza.app.features.events;

import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.AudienceType;
import com.fenroza.app.EnableLocationCard;
import com.fenroza.app.EndlessScrollListener;
import com.fenroza.app.EventsAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.NavigationDrawerActivity;
import com.fenroza.app.LocationRefreshEvent;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.custom.observablescrollview.ObservableListView;
import com.fenroza.app.datamodel.Place;
import com.fenroza.app.features.checkin.BusinessPlaceActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventsListActivty extends NavigationDrawerActivity {
    /**
     * Marker item whose type field sets it apart from real events; it is parsed once into
     * noEventItem below.
     */
    private static final String noEventJson = "{\n" + "\"type\": \"EXTERNAL_NO_EVENT\"\n" + "}";
    private static final String eventsEndJson = "{\n" + "\"type\": \"EVENTS_END\"\n" + "}";
    /**
     * Static, so every instance and every worldwide first page add this same parsed object to
     * their arrays.
     */
    static JsonObject noEventItem = new JsonParser().parse(noEventJson).getAsJsonObject();
    Place place;
    /**
     * Saved to preferences on each loadEvents call; the fallback to the worldwide feed happens
     * only while it holds AudienceType.all.
     */
    String feedSwitch = AudienceType.all;
    /**
     * Number of the last page requested: 0 means nothing has been requested yet, and it is rolled
     * back by one when a request fails.
     */
    int pageNumber = 0;
    private ProgressBar doneProgressBar;
    private View fakeHeader;
    LinearLayout enableLocationLayout;
    ObservableListView eventsListView;
    View footerView;
    /**
     * Set once a page returns fewer items than a full page; it decides whether the loading footer
     * is removed.
     */
    boolean endReached;
    TextView placeNameView;
    /**
     * Null while paging the place feed; set when the worldwide fallback starts, after which
     * onLoadMore pages the worldwide feed with this callback.
     */
    Callback worldwideCallback;
    /**
     * Default from preferences; an extra passed in onCreate replaces it.
     */
    private String placeId = AppPrefs.getCurrentPlaceId();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.get("KEY_PLACE_ID") != null)
            placeId = extras.getString("KEY_PLACE_ID");

        setContentView(R.layout.activity_event_list);
        placeNameView = (TextView) findViewById(R.id.textview_events_list_checkin_place_name);

        // With a place id, fetch its details so the header shows the place name; with an empty id
        // the header reads "Worldwide" and place stays null.
        if (placeId.length() > 0)
            FenrozaApiClient.getApi().getPlaceDetails(placeId, new Callback() {
                @Override
                public final void success(final Object obj, final Response response) {
                    final ApiResponse apiResponse = (ApiResponse) obj;
                    final JsonObject json = apiResponse.getAsJsonObject();
                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        JsonArray places = json.getAsJsonArray("places");
                        if (places.size() > 0) {
                            // Only the first entry of the returned places array is used; an empty
                            // array leaves place null.
                            place = new Place((JsonObject) places.get(0));
                            placeNameView.setText(place.getName());
                        }
                    }
                }

                @Override
                public final void failure(final RetrofitError retrofitError) {
                }
            });
        else placeNameView.setText("Worldwide");
        // Tapping the place checks in there; the place's conversation opens as a first visit.
        placeNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the details request has filled place.
                if (place != null) FenrozaApiClient.getApi().checkInPlace(place.getGoogle_id(), place.getName(), "", new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            // The check-in state is saved with a synchronous commit before the
                            // place screen is opened.
                            AppPrefs.editor.putBoolean("KEY_IS_CHECKED_IN", true).putString("KEY_CHECKIN_PLACE_ID", place.getId())
                                    .putString("KEY_CHECKIN_PLACE_NAME", place.getName()).putLong("KEY_CHECKIN_TIME", System.currentTimeMillis()).commit();
                            startActivity(new Intent(EventsListActivty.this, BusinessPlaceActivity.class)
                                    .putExtra("argPlaceId", place.getId()).putExtra("firstTime", true));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
        });

        initDrawer("");
        eventsListView = (ObservableListView) findViewById(R.id.fragment_events_list_view);

        // The footer's spinner starts hidden; the footer is added to the list only once a second
        // page is requested.
        footerView = ViewUtils.createLoaderFooter(this);
        if (footerView != null)
            footerView.findViewById(R.id.progressBar2).setVisibility(View.GONE);

        doneProgressBar = (ProgressBar) findViewById(R.id.done_progress_bar);
        ViewUtils.tintProgressBar(this, doneProgressBar);

        final View headerLayout = findViewById(R.id.header_layout);
        fakeHeader = LayoutInflater.from(this).inflate(R.layout.view_fake_header, null);
        // The fake list header reserves the space covered by the real header
        headerLayout.post(new Runnable() {
            @Override
            public final void run() {
                fakeHeader.setMinimumHeight(headerLayout.getHeight());
            }
        });
        if (eventsListView != null) {
            eventsListView.addHeaderView(fakeHeader);
            eventsListView.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public final void onLoadMore(int page) {
                    // After the fallback, more pages come from the worldwide feed, reusing its
                    // callback so results keep appending to the same adapter.
                    if (worldwideCallback != null) {
                        // When moving from page 1 to page 2 the loading footer is attached, for
                        // example pageNumber 1 adds it and then becomes 2.
                        if (pageNumber == 1)
                            eventsListView.addFooterView(footerView);
                        pageNumber++;
                        FenrozaApiClient.getApi().getEventFeed(pageNumber, null, null, worldwideCallback);
                    } else
                    loadEvents();
                }
            });
        }
        initScrollView(eventsListView, headerLayout, findViewById(R.id.header));
        findViewById(R.id.sticky_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToTop();
            }
        });


        enableLocationLayout = (LinearLayout) findViewById(R.id.enable_location_layout);
        // Without a place id no request is made: the spinner is hidden and the card asks for
        // location permission, and a later LocationRefreshEvent loads the events.
        if (placeId == null || TextUtils.isEmpty(placeId)) {
            showProgress(false);
            EnableLocationCard enableLocationCard = new EnableLocationCard(this);
            enableLocationCard.setEnableLocationListener(new EnableLocationCard.ActionListener() {
                @Override
                public final void onEnableLocationAction() {
                    requestLocationPermission(true);
                }
            });
            enableLocationCard.setTitle(R.string.enable_location_title_event_feed);
            enableLocationCard.setMessage(R.string.enable_location_message_event_feed);
            enableLocationCard.setActon(R.string.enable_location_action);
            enableLocationLayout.addView(enableLocationCard);
            enableLocationLayout.setVisibility(View.VISIBLE);
        } else {
            loadEvents();
        }

    }

    /**
     * Once a header or footer is added, the list wraps its adapter in a HeaderViewListAdapter, so
     * the EventsAdapter is unwrapped here; null means no adapter has been set yet.
     */
    final EventsAdapter getEventsAdapter() {
        ListAdapter adapter = eventsListView.getAdapter();
        if (adapter != null) {
            if (adapter instanceof HeaderViewListAdapter) {
                return (EventsAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            return (EventsAdapter) adapter;
        }
        return null;
    }

    @Subscribe
    public void readPlaceEvent(LocationRefreshEvent event) {
        placeId = AppPrefs.getCurrentPlaceId();
        if (placeId != null && !TextUtils.isEmpty(placeId)) {
            enableLocationLayout.setVisibility(View.GONE);
            // Resets paging and clears worldwideCallback so the next request is page 1 of the
            // place feed, not of the worldwide feed.
            pageNumber = 0;
            endReached = false;
            worldwideCallback = null;
            EventsAdapter eventsadapter = eventsListView != null ? getEventsAdapter() : null;
            if (eventsadapter != null) {
                // Existing rows are dropped so the new place's events do not append to the old
                // list.
                eventsadapter.events = new JsonArray();
                eventsadapter.notifyDataSetChanged();
            }
            loadEvents();
        }
    }


    /**
     * Requests the next page of the current place's events; the place id must already be set.
     */
    public final void loadEvents() {
        if (eventsListView != null) {
            // First page: no footer and a full-screen spinner; going to the second page adds the
            // footer so further loading shows at the list's end.
            if (pageNumber == 0) {
                eventsListView.removeFooterView(footerView);
                showProgress(true);
            } else if (pageNumber == 1)
                eventsListView.addFooterView(footerView);
        }
        // Incremented before the request so the call asks for the next page; the failure handler
        // undoes it.
        pageNumber++;
        AppPrefs.editor.putString("KEY_FEED_EVENT_SWITCH", feedSwitch).commit();
        FenrozaApiClient.getApi().getPlaceEvents(placeId, pageNumber, new Callback() {
            @Override
            public final void success(Object obj, Response response) {
                ApiResponse apiResponse = (ApiResponse) obj;
                JsonObject json = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    enableLocationLayout.setVisibility(View.GONE);
                    showProgress(false);
                    // The page number is taken from the response rather than from pageNumber.
                    int page = json.get("page").getAsInt();
                    int itemsPerPage = json.get("items_per_page").getAsInt();
                    JsonArray events = json.getAsJsonArray("events");

                    // Only an empty first page triggers the fallback; an empty later page goes to
                    // the else branch and marks the end.
                    if (events.size() == 0 && page == 1){
                        // No events at this place: fall back to the worldwide feed
                        if (feedSwitch == AudienceType.all) {
                            // Paging restarts for the worldwide feed; the adapter is emptied or
                            // created empty so place rows and worldwide rows never mix.
                            pageNumber = 0;
                            endReached = false;
                            if (eventsListView != null) {
                                EventsAdapter eventsadapter = getEventsAdapter();
                                if (eventsadapter == null) {
                                    eventsadapter = new EventsAdapter(EventsListActivty.this, new JsonArray()) {
                                    };
                                    eventsListView.setAdapter(eventsadapter);
                                } else {
                                    eventsadapter.events = new JsonArray();
                                    eventsadapter.notifyDataSetChanged();
                                }
                                eventsListView.removeFooterView(footerView);
                                eventsListView.setVisibility(View.VISIBLE);
                                showProgress(true);
                            }
                            // pageNumber is 0 at this point, so this removes the footer and the
                            // request below asks for worldwide page 1.
                            if (pageNumber == 0) {
                                eventsListView.removeFooterView(footerView);
                            } else if (pageNumber == 1)
                                eventsListView.addFooterView(footerView);
                            pageNumber++;
                            // The assignment inside the call stores the callback so onLoadMore
                            // sends later worldwide pages through it.
                            FenrozaApiClient.getApi().getEventFeed(pageNumber, null, null, worldwideCallback = new Callback() {
                                @Override
                                public final void success(Object obj, Response response) {
                                    ApiResponse apiResponse = (ApiResponse) obj;
                                    final JsonObject json = apiResponse.getAsJsonObject();
                                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                        showProgress(false);
                                        int page = json.get("page").getAsInt();
                                        int itemsPerPage = json.get("items_per_page").getAsInt();
                                        final JsonArray events = new JsonArray();
                                        // The marker is prepended only on page 1 and counts toward
                                        // the size check below: with 10 items per page, 9 events
                                        // plus the marker make 10, so endReached stays false.
                                        if (page == 1)
                                            events.add(noEventItem);
                                        events.addAll(json.getAsJsonArray("events"));

                                        // Here endReached only ever turns true; nothing in this
                                        // callback sets it back to false.
                                        if (events.size() < itemsPerPage && !endReached) {
                                            endReached = true;
                                        }
                                        final EventsAdapter adapter = getEventsAdapter();
                                        if (adapter == null) {
                                            EventsAdapter newAdapter = new EventsAdapter(EventsListActivty.this, events) {
                                            };
                                            eventsListView.setAdapter(newAdapter);
                                        } else {
                                            // Later pages append to the existing rows rather than
                                            // replacing them.
                                            adapter.events.addAll(events);
                                            adapter.notifyDataSetChanged();
                                        }
                                        if (endReached) {
                                            eventsListView.removeFooterView(footerView);
                                        }
                                    }
                                }

                                @Override
                                public final void failure(RetrofitError retrofiterror) {
                                    // Rolling back lets the next onLoadMore ask for the same page
                                    // again.
                                    pageNumber--;
                                    showProgress(false);
                                }
                            });
                            return;
                        }
                    }
                    else {
                        // A short page ends paging and the flag stays true once set: with 20 per
                        // page, 20 events keep it false while 15 set it true.
                        if (events.size() < itemsPerPage || endReached) {
                            endReached = true;
                        } else {
                            endReached = false;
                        }
                        EventsAdapter eventsadapter = getEventsAdapter();
                        if (eventsadapter == null) {
                            eventsadapter = new EventsAdapter(EventsListActivty.this, events) {
                            };
                            eventsListView.setAdapter(eventsadapter);
                        } else {
                            eventsadapter.events.addAll(events);
                            eventsadapter.notifyDataSetChanged();
                        }
                        if (endReached) {
                            eventsListView.removeFooterView(footerView);
                        }
                    }
                }
            }

            @Override
            public final void failure(RetrofitError retrofiterror) {
                // Undoes the increment so a retry asks for the same place page.
                pageNumber--;
                showProgress(false);
            }
        });
    }


    /**
     * Toggles the full-screen spinner, not the footer's.
     */
    public final void showProgress(boolean flag) {
        doneProgressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
    }
}
