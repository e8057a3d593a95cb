/*
 * Shows a paged list of people to pick from, with the kind of list set by a type string in the
 * fragment arguments. onCreate reads that type, and onCreateView inflates the list, resets the
 * page counter and requests the first page. The endless scroll listener then requests each further
 * page as the user nears the end. Each request goes through the shared API client and, on a
 * passing response, hands its JSON to showUsers, which builds the list adapter or appends to it.
 * Picks and un-picks in the list are forwarded to selectionListener, which callers set directly.
 */
package com.fenroza.app.common.fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.PeopleListAdapter;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseFenrozaShareFragment extends BaseFragment {

    /**
     * Argument key under which the caller stores one of the four type strings below; a value
     * matching none of them makes loadNextPage send no request at all.
     */
    public static String dataTypeArgKey = "KEY_ARG_DATA_TYPE";
    public static String friendType = "FRIEND";
    public static String followType = "FOLLOW";

    public static String collegeFriendType = "COLLEGE_FRIEND";
    public static String collegeFollowType = "COLLEGE_FOLLOW";

    private BaseFenrozaShareFragment.FragmentCallback callback;
    /**
     * Kept from onAttach and passed to the adapter when showUsers first builds it.
     */
    private Context context;

    private String dataType;
    private String userId;
    private TextView hintText;

    public interface FragmentCallback {

    }

    /**
     * Told about each person picked or un-picked in the list; the adapter's action callback is
     * reported here as a deselection.
     */
    public interface SelectionListener {
        void onSelected(String id);
        void onDeselected(String id);
    }

    /**
     * May be null; both adapter callbacks check it before use, so picks made while it is unset are
     * dropped.
     */
    public SelectionListener selectionListener;
    public View rootView;
    public RecyclerView recyclerView;
    /**
     * Public and shared by every request this fragment sends; onCreateView sets it back to 0 so a
     * re-created view starts from page 1 again.
     */
    public int page = 0;

    {
        // Runs at construction, before onAttach, so the stored user info map must already hold an
        // id; a missing id makes toString throw.
        userId = AppPrefs.getUserInfoMap().get("id").toString();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null for a fragment created without arguments, so such a fragment
        // throws here.
        dataType = getArguments().getString(dataTypeArgKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fenroza_invite_people, container, false);
        hintText = (TextView) rootView.findViewById(R.id.fragment_invite_hint_text);
        hintText.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_invite_people_listview);
        // The layout must already give the RecyclerView a LinearLayoutManager; the code sets none
        // itself and the cast fails otherwise.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        // Reset right before the first request so that it asks for page 1.
        page = 0;
        loadNextPage();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    public final void loadNextPage() {
        // page counts requests, not received pages. The first call asks for page 1, and a failed
        // request steps page back, so the next call asks for that page again.
        page += 1;
        // Each branch sends the same kind of request for its type; the friends request passes no
        // userId, the other three do.
        if(followType.equals(dataType)) {
            FenrozaApiClient.getApi().getUserFollowers(userId, page, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse jsonResponse, Response response) {
                    JsonObject json = jsonResponse.getAsJsonObject();
                    // A response that fails this check leaves page advanced; only failure() steps
                    // it back.
                    if(FenrozaApiClient.isPassResponse(jsonResponse, response)) {
                        showUsers(json);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    page -= 1;
                }
            });
        } else if(friendType.equals(dataType)) {
            FenrozaApiClient.getApi().getUserFriends(page, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse jsonResponse, Response response) {
                    JsonObject json = jsonResponse.getAsJsonObject();
                    if(FenrozaApiClient.isPassResponse(jsonResponse, response)) {
                        showUsers(json);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    page -= 1;
                }
            });
        } else if(collegeFollowType.equals(dataType)) {
            // The two college types also show a hint line above the list; it is set again on every
            // page request and stays visible for the life of the view.
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(getContext().getString(R.string.invite_college_followers));
            FenrozaApiClient.getApi().getCollegeFollowers(userId, page, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse jsonResponse, Response response) {
                    JsonObject json = jsonResponse.getAsJsonObject();
                    if(FenrozaApiClient.isPassResponse(jsonResponse, response)) {
                        showUsers(json);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    page -= 1;
                }
            });
        } else if(collegeFriendType.equals(dataType)) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(getContext().getString(R.string.invite_college_friends));
            FenrozaApiClient.getApi().getCollegeFriends(userId, page, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse jsonResponse, Response response) {
                    JsonObject json = jsonResponse.getAsJsonObject();
                    if(FenrozaApiClient.isPassResponse(jsonResponse, response)) {
                        showUsers(json);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    page -= 1;
                }
            });
        }
    }

    /**
     * Expects json to hold a users array and an integer page. An empty array with page 1 shows the
     * no-data view, if the layout has one, and returns without building an adapter, so the list
     * stays empty.
     */
    public final void showUsers(JsonObject json) {
        JsonArray array = json.getAsJsonArray("users");
        int pageNum = json.getAsJsonPrimitive("page").getAsInt();
        // Example: users [] with page 1 shows the empty state; users [] with page 3 falls through
        // and appends nothing.
        if(array.size() == 0 && pageNum == 1) {
            View noDataView = rootView.findViewById(R.id.no_data);
            if(noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The adapter is created on the first non-empty response and reused after; later pages are
        // appended to its items, so rows build up in the order responses arrive.
        PeopleListAdapter adapter  = (PeopleListAdapter) recyclerView.getAdapter();
        if(adapter == null) {
            // "SELECT" is passed to the adapter as a mode string; onPersonSelected maps to
            // onSelected and onPersonAction to onDeselected.
            adapter = new PeopleListAdapter(context, array, "SELECT", new PeopleListAdapter.PersonActionListener() {
                @Override
                public void onPersonSelected(String id) {
                    if (null != selectionListener) {
                        selectionListener.onSelected(id);
                    }
                }

                @Override
                public void onPersonAction(String id) {
                    if (null != selectionListener) {
                        selectionListener.onDeselected(id);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.items.addAll(array);
            adapter.notifyDataSetChanged();
        }
    }
}
