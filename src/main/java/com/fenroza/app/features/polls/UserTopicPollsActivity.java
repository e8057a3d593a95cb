/*
 * Shows a user's polls and the viewer's match with that user, in one of two modes chosen by
 * whether the launching intent carries a topic id. With a topic, loadNextPage pages that user's
 * questions in the topic and loadMatchPercentage asks for the topic match. Without one,
 * loadNextPage pages the user's answered questions, and loadMatchPercentage chains a user-details
 * request into an overall-match request that can reveal a button leading to ChatActivity. Both
 * vote callbacks of the adapter go to onSelectionChanged, which sets subscribed for onPause and
 * reloads the match on every second change of voted user id.
 */
package com.fenroza.app.features.polls;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ItemSpacing;
import com.fenroza.app.NavigationDrawerActivity;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.PollsAdapter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.features.chat.ChatActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserTopicPollsActivity extends NavigationDrawerActivity {

    View loadingView;
    TextView matchPercentView;
    View footerView;
    RecyclerView matchList;
    String topicId;
    String userId;
    /**
     * Placeholder until the user-details request returns, then replaced by the first name, which
     * is shortened when long.
     */
    String userName = "User";
    String profilePicture;
    String topicName;

    PollsAdapter adapter;

    /**
     * Pages requested so far; loadNextPage raises it before a request and lowers it again on
     * failure.
     */
    int page = 0;
    /**
     * Set by any vote callback through onSelectionChanged and read only in onPause.
     */
    boolean subscribed = false;
    /**
     * False until the scroll listener has fired once, because the first load-more signal only sets
     * it.
     */
    boolean scrolled = false;
    boolean pollsEnded = false;
    ImageView backButton;
    /**
     * User id from the last vote callback, null until the first one.
     */
    Long selectedUserId;
    /**
     * Flips on each change of voted user id. It starts true, so the first change turns it false
     * and loads nothing.
     */
    boolean matchToggle = true;

    private String tag = "UserTopicPollsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without extras both ids stay null, and a null topicId puts the screen in the user-wide
        // mode.
        if (bundle != null){
            this.topicId = bundle.getString("argTopicID");
            this.userId = bundle.getString("argUserID");
        }
        setContentView(R.layout.activity_user_topic_polls);
        initDrawer("");

        matchList = (RecyclerView) findViewById(R.id.improve_match_listview);
        matchList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        matchList.addItemDecoration(ItemSpacing.createSpacing(PixelUtils.toPixels(this, 6)));

        // Submitting a vote and changing a vote are handled alike: both pass the voted user id to
        // onSelectionChanged.
        adapter = new PollsAdapter(this, new JsonArray(), new PollsAdapter.PollListener() {
            @Override
            public void onVoteChanged(Long userId) {
                onSelectionChanged(userId);
            }

            @Override
            public void onVoteSubmitted(Long userId) {
                onSelectionChanged(userId);
            }
        });

        View topicView = LayoutInflater.from(getBaseContext())
                .inflate(R.layout.view_fake_header_8, null);

        footerView = findViewById(R.id.imrove_match_footer);

        adapter.addHeader(topicView);

        backButton = (ImageView) findViewById(R.id.back_action);
        matchPercentView = (TextView) findViewById(R.id.match);

        // Unlike the other polls screen, back here just finishes and opens nothing else.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadingView = ViewUtils.createLoaderFooter(this);
        matchList.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) matchList.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // The first signal loads nothing and leaves the first page to onCreate. It finds
                // scrolled false and sets it, and every later signal calls loadNextPage.
                if (scrolled){
                    loadNextPage();
                }
                scrolled = true;
            }
        });

        matchList.setAdapter(adapter);

        TextView currentMatchTitle = (TextView) findViewById(R.id.improve_match_topic);
        // Set here as well as in the topic callback, so the label is also filled in the user-wide
        // mode, where no topic request is made.
        currentMatchTitle.setText(getString(R.string.current_match));

        FenrozaApiClient.getApi().getUserDetails(userId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse jsonResponse, Response response) {
                JsonObject json = jsonResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(jsonResponse, response)) {
                    JsonObject userJson = json.getAsJsonArray("users").get(0).getAsJsonObject();
                    TextView title = (TextView) findViewById(R.id.improve_match_user_title);
                    userName = userJson.get("first_name").getAsString();
                    // Names of up to 14 characters are shown whole. Longer ones keep their first
                    // 14 characters plus "..", so a 20-character name becomes 16 characters, and
                    // that shortened form is what the later match messages use.
                    if (userName.length() < 15){
                        title.setText("Improve match with " + userName);
                    } else {
                        userName = userName.substring(0, 14) + "..";
                        title.setText("Improve match with " + userName);
                    }
                    profilePicture = userJson.get("profile_picture").getAsString();
                    TextView noPollsView = (TextView) findViewById(R.id.no_polls_textview);
                    // The no-polls message is filled in here, but it only becomes visible through
                    // the topic branch of loadNextPage.
                    noPollsView.setText(getString(R.string.improve_user_match_no_polls, userName));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });

        // Topic details are fetched only in topic mode; the topic name is stored, and the topic
        // title is hidden rather than filled.
        if (topicId != null) {
            FenrozaApiClient.getApi().getTopicDetail(topicId, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse jsonResponse, Response response) {
                    JsonObject json = jsonResponse.getAsJsonObject();
                    if (FenrozaApiClient.isPassResponse(jsonResponse, response)) {
                        JsonObject topicJson = json.getAsJsonArray("topics").get(0).getAsJsonObject();
                        TextView title = (TextView) findViewById(R.id.improve_match_topic_title);
                        topicName = topicJson.get("topic").getAsString();
                        title.setVisibility(View.GONE);
                        TextView currentMatchTitle = (TextView) findViewById(R.id.improve_match_topic);
                        currentMatchTitle.setText(getString(R.string.current_match));
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        }

        // Both requests go out alongside the detail requests above, so their callbacks can land in
        // any order.
        loadNextPage();
        loadMatchPercentage();
    }


    @Override
    public void onPause() {
        super.onPause();
        // subscribed is only set by a vote callback, so a visit without a vote makes no settings
        // request on pause.
        if (subscribed) {
            FenrozaApiClient.getApi().getUserSettings(new retrofit.Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse jsonResponse, Response response) {
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                }
            });
        }
    }

    /**
     * page is incremented before the request, so the first call asks for page 1. A failed request
     * steps the page back, so the next load asks for it again.
     */
    private void loadNextPage() {
        page += 1;

        // Both branches handle a page the same way and differ only in the request: the user's
        // answered questions when there is no topic id, and the user's questions in the topic
        // otherwise.
        if (topicId == null) {
            FenrozaApiClient.getApi().getUserAnsweredQuestions(userId, page, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse jsonResponse, Response response) {
                    JsonObject json = jsonResponse.getAsJsonObject();
                    if (FenrozaApiClient.isPassResponse(jsonResponse, response)) {
                        JsonArray items = json.getAsJsonArray("polls");

                        // An empty page, while the list is not yet ended, is padded with one item
                        // of type IMPROVE_POLLS_END and marks the list ended. A later empty page
                        // passes through empty, and a non-empty page clears the mark.
                        if (items.size() == 0 && pollsEnded == false){
                            JsonObject endJson = new JsonParser().parse("{\n" +
                                    "    \"type\": \"IMPROVE_POLLS_END\"\n" +
                                    "}\n").getAsJsonObject();
                            items.add(endJson);
                            pollsEnded = true;
                        }
                        else if (items.size() > 0){
                            pollsEnded = false;
                        }

                        adapter.setItems(items);
                        // The adapter's userId is assigned after its items, on every successful
                        // page.
                        adapter.userId = userId;
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    page -= 1;
                }
            });
        } else {
            FenrozaApiClient.getApi().getTopicUserQuestions(userId, topicId, page, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse jsonResponse, Response response) {
                    JsonObject json = jsonResponse.getAsJsonObject();
                    if (FenrozaApiClient.isPassResponse(jsonResponse, response)) {
                        JsonArray items = json.getAsJsonArray("polls");

                        // Same padding rule as the user-wide branch, with the same end type.
                        if (items.size() == 0 && pollsEnded == false){
                            JsonObject endJson = new JsonParser().parse("{\n" +
                                    "    \"type\": \"IMPROVE_POLLS_END\"\n" +
                                    "}\n").getAsJsonObject();
                            items.add(endJson);
                            pollsEnded = true;
                        }
                        else if (items.size() > 0){
                            pollsEnded = false;
                        }

                        adapter.setItems(items);
                        adapter.userId = userId;

                        View noPollsView = findViewById(R.id.no_polls);
                        // The message is hidden on every page. It is then shown, with the list
                        // hidden, when the adapter holds only the end item, as after an empty first
                        // page padded with the end item.
                        noPollsView.setVisibility(View.GONE);

                        if (adapter.items.size() == 1 && pollsEnded){
                            noPollsView.setVisibility(View.VISIBLE);
                            matchList.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    page -= 1;
                }
            });
        }
    }

    private void loadMatchPercentage() {
        // In user-wide mode the overall-match request starts only after user details succeed, so a
        // failed details request leaves both the figure and the done button untouched.
        if (topicId == null) {
            FenrozaApiClient.getApi().getUserDetails(userId, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse jsonResponse, Response response) {
                    JsonObject json = jsonResponse.getAsJsonObject();
                    if (FenrozaApiClient.isPassResponse(jsonResponse, response)) {
                        JsonObject userMatchJson = json.getAsJsonArray("users").get(0).getAsJsonObject();
                        final TextView currentMatch = (TextView) findViewById(R.id.improve_match_current_match);
                        // The fraction is shown as a truncated whole percent in bold: 0.425
                        // becomes 42.5, is cast to 42, and is shown as "42%".
                        Float percent = userMatchJson.get("percentage_match").getAsFloat();
                        int num = (int) (percent * 100);
                        String percentage = Integer.toString(num) + "%";
                        matchPercentView.setTypeface(Typeface.DEFAULT_BOLD);
                        matchPercentView.setText(percentage);
                        final Activity activity = UserTopicPollsActivity.this;
                        FenrozaApiClient.getApi().getOverallMatch(userId, new Callback<ApiResponse>() {
                            @Override
                            public void success(ApiResponse jsonResponse, Response response) {
                                JsonObject json = jsonResponse.getAsJsonObject();
                                if (FenrozaApiClient.isPassResponse(jsonResponse, response)) {
                                    // The value is tested as a regular expression against the
                                    // whole string. "PASS" has no special characters, so only that
                                    // exact text shows the done button.
                                    if (json.get("percentage_match").getAsString().matches("PASS")) {
                                        final Button doneButton = (Button) findViewById(R.id.improve_match_done);
                                        doneButton.setVisibility(View.VISIBLE);
                                        doneButton.setSelected(true);
                                        // Opens chat with the same user id, then finishes this
                                        // screen through the activity captured above.
                                        doneButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(getBaseContext(), ChatActivity.class);
                                                intent.putExtra("argUserID", userId);
                                                startActivity(intent);
                                                activity.finish();
                                            }
                                        });
                                    } else {
                                        boolean noChatCondition = false;
                                        String errorString = json.get("error").getAsString();
                                        if ("NO_CHAT".equals(errorString)) {
                                            noChatCondition = true;
                                        }

                                        // Any other value hides the done button, including one
                                        // shown by an earlier call.
                                        Button doneButton = (Button) findViewById(R.id.improve_match_done);
                                        doneButton.setVisibility(View.GONE);
                                    }
                                }
                            }
                            @Override
                            public void failure(RetrofitError retrofitError) {}
                        });
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        } else {
            // There is no isPassResponse check here. A response counts only if it carries a
            // non-empty "topics" array, and the figure comes from its first entry.
            FenrozaApiClient.getApi().getTopicMatch(userId, topicId, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse jsonResponse, Response response) {
                    JsonArray items = jsonResponse.getAsJsonObject().getAsJsonArray("topics");
                    if (items != null && items.size() > 0) {
                        JsonObject userMatchJson = items.get(0).getAsJsonObject();
                        TextView currentMatch = (TextView) findViewById(R.id.improve_match_current_match);
                        Float percent = userMatchJson.get("percentage_match").getAsFloat();
                        int num = (int) (percent * 100);
                        String percentage = Integer.toString(num) + "%";
                        matchPercentView.setTypeface(Typeface.DEFAULT_BOLD);
                        matchPercentView.setText(percentage);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        }

    }

    /**
     * userId must not be null, since equals is called on it. Starting from selectedUserId null and
     * matchToggle true: a vote for user 5 flips the toggle to false and loads nothing; another
     * vote for 5 changes nothing; a vote for 7 flips it to true and reloads the match.
     */
    public final void onSelectionChanged(Long userId) {
        subscribed = true;
        if (!userId.equals(selectedUserId)) {
            matchToggle = !matchToggle;
            if (matchToggle)
                loadMatchPercentage();
        }
        // Stored after the comparison, so the next call compares against this id.
        selectedUserId = userId;
    }
}
