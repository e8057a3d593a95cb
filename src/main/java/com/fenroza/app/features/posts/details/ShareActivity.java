/*
 * Lets the user pick people from their friends list and share a post with them, or ask them for a
 * recommendation when the post type is question. Friends load one page at a time through
 * loadNextPage, where currentPage and pageCount keep a single request open. Rows are added to the
 * adapter as JSON objects. The adapter's select and action callbacks keep selectedIds, the count
 * label and the share button's state in step. Tapping share sends the selected ids once and closes
 * the screen on success; a failed share enables the button again.
 */
package com.fenroza.app.features.posts.details;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.MainActivity;
import com.fenroza.app.PeopleListAdapter;
import com.fenroza.app.PostType;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShareActivity extends MainActivity {
    /**
     * Both come from the extras and stay null without them; postType only changes the title and
     * button wording.
     */
    String postId;
    String postType;

    View emptyView;
    RecyclerView listView;
    PeopleListAdapter adapter;
    LoadingPage loadingPage;
    private TextView titleText;
    private TextView countText;
    private Button shareButton;
    /**
     * currentPage is the last page asked for and pageCount the last one answered; a new request
     * starts only when they are equal.
     */
    int currentPage = 0;
    int pageCount = 0;
    /**
     * Ids chosen in the list, in selection order; its size drives the count label and whether the
     * share button is enabled.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * True from sending a share until it fails; after a success it stays true while the screen
     * finishes.
     */
    private boolean isSharing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            postId = args.getString("KEY_POST_ID");
            postType = args.getString("KEY_POST_TYPE");

        }

        setContentView(R.layout.activity_share);


        titleText = (TextView) findViewById(R.id.activity_share_title);
        countText = (TextView) findViewById(R.id.activity_share_count);
        countText.setTypeface(countText.getTypeface(), Typeface.BOLD);
        shareButton = (Button) findViewById(R.id.textview_share_action);
        // equals on the PostType constant is false for a null postType, so missing extras fall
        // back to the share wording.
        if (PostType.question.equals(postType)) {
            titleText.setText("Ask for Recommendation");
            shareButton.setText("Ask now");
        } else {
            titleText.setText("Share Post");
            shareButton.setText("Share");
        }

        listView = (RecyclerView) findViewById(R.id.activity_share_listview);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new PeopleListAdapter(this, new JsonArray(), "FOLLOW", new PeopleListAdapter.PersonActionListener() {
            @Override
            public void onPersonAction(String userId) {

                // Removes the first occurrence of the id; the button stays enabled and selected
                // only while at least one id remains.
                selectedIds.remove(userId);
                countText.setText("" + selectedIds.size());
                if (selectedIds.size() > 0) {
                    shareButton.setEnabled(true);
                    shareButton.setSelected(true);
                } else {
                    shareButton.setEnabled(false);
                    shareButton.setSelected(false);
                }
            }

            @Override
            public void onPersonSelected(String userId) {
                // Each selection appends the id, so the count is the number of selections; right
                // after an add the list is non-empty, so the button is enabled.
                selectedIds.add(userId);
                countText.setText("" + selectedIds.size());
                if (selectedIds.size() > 0) {
                    shareButton.setEnabled(true);
                    shareButton.setSelected(true);
                } else {
                    shareButton.setEnabled(false);
                    shareButton.setSelected(false);
                }
            }

        });
        adapter.source = "SELECT";
        {
            View header = LayoutInflater.from(this).inflate(R.layout.view_fake_header_8, null);
            adapter.addHeader(header);
        }
        emptyView = ViewUtils.createLoaderFooter(this);

        listView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) listView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        listView.setAdapter(adapter);

        findViewById(R.id.header_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once and isSharing blocks a second request. The
                // success message and finish() wait for the server reply.
                if (selectedIds.size() > 0) {
                    shareButton.setEnabled(false);
                    shareButton.setSelected(false);

                    if (!isSharing) {
                        isSharing = true;
                        FenrozaApiClient.getApi().sharePostRequest(postId, selectedIds, new Callback<ApiResponse>() {
                            @Override
                            public void success(ApiResponse apiResponse, Response response) {
                                FenrozaApp.showToast(getApplicationContext(), "Shared successfully!");
                                // The selection is replaced before finish(), and isSharing stays
                                // true, so no second share can start from this screen.
                                selectedIds=new ArrayList<>();
                                finish();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // The same selection can be sent again: isSharing is cleared and
                                // the button enabled and selected once more.
                                isSharing = false;
                                shareButton.setEnabled(true);
                                shareButton.setSelected(true);
                                FenrozaApp.showToast(getApplicationContext(), "Share failed, please try again.");
                            }
                        });

                    }

                }
            }
        });

        loadingPage = (LoadingPage) findViewById(R.id.loading_page);

        // The loading page covers the list until the first reply: success dismisses it, and
        // failure turns it into an error view whose retry calls onRetry.
        loadingPage.show();
        // Retry after a failed load: currentPage returns to pageCount, so the failed page is
        // requested again.
        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                currentPage = pageCount;
                loadNextPage();
            }
        });

        loadNextPage();

    }

    /**
     * Same guard as a counter pair: starting from 0 and 0, the first call asks for page 1, and
     * later calls return until a reply sets pageCount to 1.
     */
    public final void loadNextPage() {
        if (currentPage != pageCount) {
            return;
        }
        currentPage += 1;

        FenrozaApiClient.getApi().getUserFriends(currentPage, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse result, Response response) {
                // The loader is dismissed before the response is checked, so a rejected reply
                // hides it and leaves pageCount behind currentPage, after which no further pages
                // load.
                loadingPage.dismissLoading();
                JsonObject json = result.getAsJsonObject();
                if (!FenrozaApiClient.isPassResponse(result, response)) {
                    return;
                }

                JsonArray users = json.getAsJsonArray("users");
                int _currentPage = json.get("page").getAsInt();
                pageCount = _currentPage;

                // An empty first page shows the no_following view instead of rows; an empty later
                // page only records its page number.
                if (users.size() == 0 && pageCount == 1) {
                    findViewById(R.id.no_following).setVisibility(View.VISIBLE);
                    return;
                }

                // Rows are stored as the JSON objects from the response and appended without any
                // check for repeated users.
                adapter.items.addAll(users);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                // Resetting currentPage reopens the guard so a retry or scroll can ask for the
                // same page again; the error view gets this class's simple name and the Retrofit
                // error.
                currentPage = pageCount;
                loadingPage.showError(ShareActivity.this.getClass().getSimpleName(), error);
            }
        });
    }
}
