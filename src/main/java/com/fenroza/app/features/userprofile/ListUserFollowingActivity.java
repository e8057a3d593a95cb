/*
 * The target user's id comes from the argUserID extra and drives both the details request and the
 * getFollowingUsers paging. loadNextPage keeps the page in a counter that rises before each
 * request and falls back on failure, and it shows the loader footer from the second request on. On
 * an empty reply it either reveals the no-following view (first page) or appends a single
 * RESULT_END marker and drops the footer. Count changes from the adapter apply only when the
 * listed user is the current user.
 */
package com.fenroza.app.features.userprofile;

import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.NavigationDrawerActivity;
import com.fenroza.app.PeopleListAdapter;
import com.fenroza.app.ViewUtils;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Paged list of the users someone follows. Title and count come from user details, and the count is
 * adjusted locally by adapter callbacks.
 */
public class ListUserFollowingActivity extends NavigationDrawerActivity {
    PeopleListAdapter adapter;
    /**
     * Stops the RESULT_END marker from being added twice. Any non-empty page clears it again.
     */
    boolean hasReachedEnd;
    View footerView;
    String userId;
    /**
     * A boxed Long that starts at 0, so the callbacks can do arithmetic on it even before the
     * details reply arrives.
     */
    Long followingCount = 0L;
    RecyclerView recyclerView;
    TextView titleView;
    TextView countView;
    /**
     * The last page requested. It is 0 until the first request, which sends page 1.
     */
    int page = 0;
    private String tag = "UserFollowingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.userId = bundle.getString("argUserID");
        }
        setContentView(R.layout.activity_user_following);
        initDrawer("");
        titleView = findViewById(R.id.activity_user_following_title);
        // followingCount is read from the user-details reply, then changed by the callbacks.
        this.countView = (TextView) findViewById(R.id.activity_user_following_count);
        // Title and count are filled from this response. Its failure is ignored, leaving the layout
        // default.
        FenrozaApiClient.getApi().getUserDetails(this.userId, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse apiResponse = (ApiResponse) o;
                JsonObject jsonObject = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    // Reads only the first user. The name goes in single quotes, so first name A
                    // and last name B give 'A B' inside the title string.
                    JsonObject userJO = jsonObject.getAsJsonArray("users").get(0).getAsJsonObject();
                    StringBuilder unicodeStringBuilder = new StringBuilder();
                    unicodeStringBuilder.append("'");
                    unicodeStringBuilder.append(userJO.get("first_name").getAsString());
                    unicodeStringBuilder.append(" ");
                    unicodeStringBuilder.append(userJO.get("last_name").getAsString());
                    unicodeStringBuilder.append("'");
                    String title = getString(R.string.user_following_title, unicodeStringBuilder);
                    ListUserFollowingActivity.this.titleView.setText(title);
                    // This replaces any changes the adapter callbacks made before the reply
                    // arrived.
                    ListUserFollowingActivity.this.followingCount = userJO.get("number_of_following").getAsLong();
                    ListUserFollowingActivity.this.countView.setText(ListUserFollowingActivity.this.followingCount.toString());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
        this.recyclerView = (RecyclerView) findViewById(R.id.activity_user_following_listview);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new PeopleListAdapter(this, new JsonArray(), "FOLLOW", new PeopleListAdapter.PersonActionListener() {
            @Override
            public void onPersonSelected(String personId) {
                // Counts change only on the current user's own list. On anyone else's list both
                // callbacks return at once.
                if (!AppPrefs.isCurrentUserId(ListUserFollowingActivity.this.userId)) {
                    return;
                }

                // Each onPersonSelected call adds one to the shown count, so 5 becomes 6.
                ListUserFollowingActivity.this.followingCount = ListUserFollowingActivity.this.followingCount + 1;
                ListUserFollowingActivity.this.countView.setText(ListUserFollowingActivity.this.followingCount.toString());
            }

            @Override
            public void onPersonAction(String action) {
                if (!AppPrefs.isCurrentUserId(ListUserFollowingActivity.this.userId)) {
                    return;
                }

                // Each onPersonAction call takes one off, so 6 goes back to 5.
                ListUserFollowingActivity.this.followingCount = ListUserFollowingActivity.this.followingCount - 1;
                ListUserFollowingActivity.this.countView.setText(ListUserFollowingActivity.this.followingCount.toString());

            }
        });
        // The header row is added before the adapter is attached. It is inflated without a parent.
        View headerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.view_fake_header_8, null);
        adapter.addHeader(headerView);
        this.footerView = ViewUtils.createLoaderFooter(this);
        // Relies on the LinearLayoutManager set above. Each onLoadMore calls loadNextPage.
        this.recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) this.recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                ListUserFollowingActivity.this.loadNextPage();
            }
        });
        View back_button = findViewById(R.id.back_button);
        if (back_button != null) {
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListUserFollowingActivity.this.goBack();
                }
            });
        }
        this.recyclerView.setAdapter(adapter);
        // The first load, page 1, runs after the adapter is attached.
        loadNextPage();
    }

    public void loadNextPage() {
        // The footer is removed before page 1, added before page 2 and left alone afterwards, so
        // the loader row appears only once a second page is requested.
        if (this.page == 0) {
            adapter.removeFooter(this.footerView);
        } else if (this.page == 1) {
            adapter.addFooter(this.footerView);
        }
        // Raised before the call so that the reply compares against the page it asked for. The
        // first call sends 1.
        this.page++;
        FenrozaApiClient.getApi().getFollowingUsers(this.userId, this.page, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse apiResponse = (ApiResponse) o;
                JsonObject jsonObject = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray itemListJA = jsonObject.getAsJsonArray("users");
                    // An empty page 1 means the user follows nobody: the placeholder is shown and
                    // nothing is appended.
                    if (itemListJA.size() == 0 && ListUserFollowingActivity.this.page == 1) {
                        ListUserFollowingActivity.this.findViewById(R.id.no_following).setVisibility(View.VISIBLE);
                        return;
                    }
                    // On an empty later page, one RESULT_END object is appended to the items. A
                    // repeated empty page adds none, because hasReachedEnd is already true.
                    if (itemListJA.size() == 0 && !ListUserFollowingActivity.this.hasReachedEnd) {
                        itemListJA.add(new JsonParser().parse("{\n" +
                                "    \"type\": \"RESULT_END\"\n" +
                                "}\n").getAsJsonObject());
                        ListUserFollowingActivity.this.hasReachedEnd = true;
                    } else if (itemListJA.size() > 0) {
                        ListUserFollowingActivity.this.hasReachedEnd = false;
                    }
                    // Items are appended, never replaced, so pages build up in the order their
                    // replies arrive.
                    ListUserFollowingActivity.this.adapter.items.addAll(itemListJA);
                    ListUserFollowingActivity.this.adapter.notifyDataSetChanged();
                    if (ListUserFollowingActivity.this.hasReachedEnd) {
                        // Takes off the loader row that was added before page 2.
                        ListUserFollowingActivity.this.adapter.removeFooter(ListUserFollowingActivity.this.footerView);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Undoing the increment lets the next load retry the same page.
                ListUserFollowingActivity.this.page--;
            }
        });
    }
}
