/*
 * Has the user answer a required number of polls in one topic, then sends them on to create a
 * post, create an event, or back with a result. onCreate reads topic and routing extras and wires
 * a PollsAdapter whose vote callback counts answers. It also fetches the topic name alongside the
 * first page of polls, and later pages load on scroll. When the answered count reaches
 * pollsLeftToAnswer, a Done button and a dialog appear, and both route the user by onDoneTarget.
 * The remaining count goes back to the caller through buildResultIntent.
 */
package com.fenroza.app.features.polls;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenroza.app.CreatePostActivity;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.NavigationDrawerActivity;
import com.fenroza.app.OkGotItDialog;
import com.fenroza.app.PollsAdapter;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.features.events.create.CreateEventActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MinTopicPollsActivity extends NavigationDrawerActivity {

    /**
     * Values a caller may pass under argOnDoneTarget; any other value, or none, makes the done
     * step return RESULT_OK to the caller.
     */
    public static String targetCreatePost = "TARGET_CREATE_POST";
    public static String targetCreateEvent = "TARGET_CREATE_EVENT";
    /**
     * Extra keys for the done target, topic name and topic color; onCreate reads the other extras
     * under literal keys.
     */
    public static String argOnDoneTarget = "ARG_ON_DONE_TARGET";
    public static String argTopicName = "ARG_TOPIC_NAME";
    public static String argTopicColor = "ARG_TOPIC_COLOR";

    String topicId;
    String topicName;
    String topicColor;
    private String postId;
    String actionType;
    private String replyUsername;
    String postPrivacy;
    String topicTitle;
    String onDoneTarget;
    PollsAdapter adapter;

    /**
     * Polls the user must answer on this screen; Bundle.getInt yields 0 when the extra is absent.
     */
    int pollsLeftToAnswer;

    private RecyclerView listView;
    private View loadingView;
    private boolean endReached;
    private String tag = "ListTopicPollsActivity";
    private int page = 0;
    /**
     * Votes submitted here; compared with pollsLeftToAnswer and subtracted from it for the
     * remaining count.
     */
    private int pollsAnswered = 0;
    TextView titleView;

    /**
     * Set only by onVoteChanged; it makes onPause ask the server for the initial polls.
     */
    private boolean hasAnswered = false;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            topicId = bundle.getString("argTopicID");
            postId = bundle.getString("argPostID");
            actionType = bundle.getString("argActionType");
            postPrivacy = bundle.getString("argPostPrivacy");
            pollsLeftToAnswer = bundle.getInt("argPollsLeftToAnswer");
            replyUsername = bundle.getString("argReplyUsername");
            onDoneTarget = bundle.getString(argOnDoneTarget);
            topicColor = bundle.getString(argTopicColor);
            topicName = bundle.getString(argTopicName);
        }

        setContentView(R.layout.activity_min_topic_polls);
        initDrawer("");
        titleView = (TextView) findViewById(R.id.activity_topic_polls_title);

        listView = (RecyclerView) findViewById(R.id.activity_topic_polls_listview);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(manager);
        adapter = new PollsAdapter(this, new JsonArray(),
                new PollsAdapter.PollListener() {
                    @Override
                    public void onVoteSubmitted(Long poll_id) {
                        // The done branch runs only on the vote that makes the count equal
                        // pollsLeftToAnswer. With 3 required, votes one and two only update the
                        // label to 2 and then 1 remaining, and the third vote opens the done step.
                        // Later votes fall back to the else branch.
                        pollsAnswered++;
                        if (pollsAnswered == pollsLeftToAnswer) {
                            findViewById(R.id.improve_polls_remaining).setVisibility(View.GONE);
                            // topicTitle is filled by the getTopic response in onCreate.
                            String topicTitleText = "You can now create posts in " + topicTitle;
                            titleView.setText(TextFormatter.formatText(topicTitleText));
                            Button button = (Button) findViewById(R.id.improve_match_done);
                            button.setSelected(true);
                            // Removing the transformation method shows the text Done exactly as
                            // set, without any transformation the button's style applies.
                            button.setTransformationMethod(null);
                            button.setText("Done");
                            button.setVisibility(View.VISIBLE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Post creation gets topic id, post type and privacy, and is
                                    // reordered to the front if already in the task. Event
                                    // creation gets topic id, name and color. Any other target
                                    // returns RESULT_OK with the remaining count. Every route
                                    // finishes this screen.
                                    if(targetCreatePost.equals(onDoneTarget)){
                                        Intent intent = new Intent(MinTopicPollsActivity.this, CreatePostActivity.class);
                                        intent.putExtra("argTopicId", topicId);
                                        intent.putExtra("argPostType", actionType);
                                        intent.putExtra("argPostPrivacy", postPrivacy);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);
                                        finish();
                                    }else if(targetCreateEvent.equals(onDoneTarget)){
                                        Intent intent = new Intent(MinTopicPollsActivity.this, CreateEventActivity.class);
                                        intent.putExtra("interestId", topicId);
                                        intent.putExtra("interestName", topicName);
                                        intent.putExtra("interestColor", topicColor);
                                        startActivity(intent);
                                        finish();
                                    }else {
                                        setResult(RESULT_OK, buildResultIntent());
                                        finish();
                                    }
                                }
                            });
                            // The dialog's OK button routes exactly like the Done button, so the
                            // user can continue from either.
                            OkGotItDialog okGotItDialog = new OkGotItDialog(MinTopicPollsActivity.this) {
                                @Override
                                public void onOkClicked() {
                                    if(targetCreatePost.equals(onDoneTarget)){
                                        Intent intent = new Intent(MinTopicPollsActivity.this, CreatePostActivity.class);
                                        intent.putExtra("argTopicId", topicId);
                                        intent.putExtra("argPostType", actionType);
                                        intent.putExtra("argPostPrivacy", postPrivacy);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);
                                        finish();
                                    }else if(targetCreateEvent.equals(onDoneTarget)){
                                        Intent intent = new Intent(MinTopicPollsActivity.this, CreateEventActivity.class);
                                        intent.putExtra("interestId", topicId);
                                        intent.putExtra("interestName", topicName);
                                        intent.putExtra("interestColor", topicColor);
                                        startActivity(intent);
                                        finish();
                                    }else {
                                        setResult(RESULT_OK, buildResultIntent());
                                        finish();
                                    }
                                }
                            };
                            okGotItDialog.setHeader("THAT WAS QUICK \ud83d\udc4a");
                            okGotItDialog.setText("You can now create posts, activities and also comment in " + topicTitle +".");
                            okGotItDialog.setButtonText("Great! Let me start.");
                            okGotItDialog.show();

                        } else {
                            ((TextView) findViewById(R.id.improve_polls_remaining)).setText(pollsLeftToAnswer - pollsAnswered + " remaining");
                        }
                    }

                    @Override
                    public void onVoteChanged(Long poll_id) {
                        // A changed vote does not touch pollsAnswered; it only marks that onPause
                        // should refresh the initial polls.
                        hasAnswered = true;
                    }
                });

        View dummyHeader = LayoutInflater.from(getBaseContext()).inflate(R.layout.view_fake_header_8, null);
        adapter.addHeader(dummyHeader);

        loadingView = ViewUtils.createLoaderFooter(MinTopicPollsActivity.this);

        // Later pages load on scroll; the first page is requested at the end of onCreate.
        listView.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        View back = MinTopicPollsActivity.this.findViewById(R.id.back_button);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        listView.setAdapter(adapter);

        // The topic is fetched in parallel with the polls. Its response sets topicTitle, which the
        // done path in onVoteSubmitted uses.
        FenrozaApiClient.getApi().getTopicDetail(topicId, new Callback() {
            @Override
            public void success(Object response, Response response2) {
                ApiResponse res = (ApiResponse) response;
                JsonObject body = res.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(res, response2)) {
                    // Reads the first entry of topics; its topic field becomes the quoted
                    // topicTitle, so Cooking gives 'Cooking'.
                    JsonObject p = body.getAsJsonArray("topics").get(0).getAsJsonObject();
                    titleView = (TextView) findViewById(R.id.activity_topic_polls_title);
                    String title = p.getAsJsonPrimitive("topic").getAsString();
                    p.getAsJsonPrimitive("color_code").getAsString();
                    topicTitle = "'" + title + "'";
                    TextView remainingPolls = (TextView) findViewById(R.id.improve_polls_remaining);
                    // Shows the full required count, such as 3 remaining, and a header such as
                    // Answer at least 3 questions in 'Cooking'. If votes were counted before this
                    // response arrived, the label is reset to the initial count.
                    remainingPolls.setText(pollsLeftToAnswer + " remaining");

                    String htitle = "Answer at least " + pollsLeftToAnswer + " questions in " + topicTitle;
                    titleView.setText(htitle);

                }
            }

            // On failure topicTitle stays null and both labels keep their layout text.
            @Override
            public void failure(RetrofitError error) {
            }
        });

        loadNextPage();
    }


    /**
     * Back press reports a result only when the done target is post creation. With 3 required and
     * 1 answered, the intent carries 2.
     */
    @Override
    public void onBackPressed() {
        if(targetCreatePost.equals(onDoneTarget)){
            setResult(RESULT_OK,buildResultIntent());
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The getInitialPolls request's response and failure are both ignored.
        if(hasAnswered){
            FenrozaApiClient.getApi().getInitialPolls(new Callback() {
                @Override
                public void success(Object o, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * Requests the next page of topic polls. The footer is removed before the first request and
     * added before the second, and later requests leave it alone.
     */
    private void loadNextPage() {
        if (page == 0) {
            adapter.removeFooter(loadingView);
        } else if (page == 1) {
            adapter.addFooter(loadingView);
        }
        page++;
        FenrozaApiClient.getApi().getTopicQuestions(topicId, page,
                new Callback() {
                    @Override
                    public void success(Object response, Response response2) {
                        ApiResponse res = (ApiResponse) response;
                        JsonObject body = res.getAsJsonObject();
                        if (FenrozaApiClient.isPassResponse(res, response2)) {
                            JsonArray items = body.getAsJsonArray("polls");
                            // An empty page appends one POLLS_END object unless the end was
                            // already seen. A non-empty page clears endReached, so a later empty
                            // page can append the marker again.
                            if (items.size() == 0 && !endReached) {
                                String resultEnd = "{\n" +
                                        "    \"type\": \"POLLS_END\"\n" +
                                        "}\n";
                                new JsonParser();
                                items.add(JsonParser.parseString(resultEnd).getAsJsonObject());
                                endReached = true;
                            } else if (items.size() > 0) {
                                endReached = false;
                            }
                            // Each page's array, including any marker, goes to setItems.
                            adapter.setItems(items);
                            if (endReached) {
                                MinTopicPollsActivity.this.adapter.removeFooter(MinTopicPollsActivity.this.loadingView);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failure always steps the counter back and removes the footer, so the
                        // next scroll asks for the same page number.
                        page--;
                        MinTopicPollsActivity.this.adapter.removeFooter(MinTopicPollsActivity.this.loadingView);
                    }
                }
        );
    }

    /**
     * polls_left_to_answer is required minus answered: 5 required and 2 answered gives 3. It
     * reaches zero or below once enough votes are in.
     */
    final Intent buildResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("polls_left_to_answer", pollsLeftToAnswer - pollsAnswered);
        return intent;
    }
}
