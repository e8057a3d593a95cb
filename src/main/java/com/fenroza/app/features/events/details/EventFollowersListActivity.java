/*
 * Lists the users going to an event, one page at a time, appending each page to a
 * PeopleListAdapter. The adapter is kept only as guestList's current adapter, so getGuestsAdapter
 * creates and attaches it on first use and finds it there afterwards. onCreate hides the comment
 * input. onEventLoaded shows the invite button and the going count, requests the first page, then
 * attaches an endless-scroll listener that shows the footer loader and fetches each further page.
 */
package com.fenroza.app.features.events.details;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.EventMetaActivity;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.HeaderFooterRecyclerAdapter;
import com.fenroza.app.PeopleListAdapter;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventFollowersListActivity extends EventMetaActivity {
    protected final PeopleListAdapter getGuestsAdapter() {
        // guestList holds the only reference, so this cast returns the same adapter on every later
        // call.
        PeopleListAdapter adapter = (PeopleListAdapter)guestList.getAdapter();
        if (adapter == null) {
            adapter = new PeopleListAdapter(this, new JsonArray()," ", new PeopleListAdapter.PersonActionListener() {
                @Override
                public void onPersonSelected(String personId) {

                }

                @Override
                public void onPersonAction(String personId) {

                }
            });
            guestList.setAdapter(adapter);
        }
        return adapter;
    }

    @Override
    public final HeaderFooterRecyclerAdapter getFooterHelper() {
        return getGuestsAdapter();
    }

    @Override
    public final String getCountLabel() {
        return " Going";
    }

    @Override
    public final void loadNextPage() {
        // Advanced before the request; failure decrements it so the same page is retried next
        // time.
        pageOffset++;
        FenrozaApiClient.getApi().getUsersAttendingEvent(eventId, pageOffset, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse res = (ApiResponse) o;
                hideProgress();
                showFooterLoader(false);

                JsonObject obj = res.getAsJsonObject();
                JsonArray oldItems = obj.get("users").getAsJsonArray();
                PeopleListAdapter adapter = getGuestsAdapter();
                adapter.items.addAll(oldItems);
                adapter.notifyDataSetChanged();

                // An empty page marks the end of the list; the invite card is added there, and the
                // footer count check keeps it to one card.
                if (oldItems.size() == 0 && adapter.getFooterCount() == 0) {
                    adapter.addFooter(createInviteCard());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                pageOffset--;
                hideProgress();

                showFooterLoader(false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen lists people only, so the comment input is hidden from the start.
        findViewById(R.id.comment_edit_text_holder).setVisibility(View.GONE);
    }

    @Override
    public final void onEventLoaded() {
        super.onEventLoaded();
        final View inviteButton = findViewById(R.id.invite_friends_button_pink);
        inviteButton.setVisibility(View.VISIBLE);
        inviteButton.setOnClickListener(this);
        goingCountText.setText(event.goingCount + " Going");
        // The first page is requested before the scroll listener is attached. Each load-more calls
        // showFooterLoader(true) and then requests the next page.
        loadNextPage();
        guestList.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) guestList.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                showFooterLoader(true);
                loadNextPage();
            }
        });
        super.bindRsvpButtons();
    }
}
