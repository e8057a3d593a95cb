/*
 * Shows one meetup's card and its comment thread in a single list, with a box for posting a
 * comment. onCreate builds the card as the adapter's header and then calls loadMeetup. When that
 * succeeds, bindCard fills the card and loadComments requests the first comment page. commentsPage
 * is shared state: each request asks for the page after it, and it only advances on a passing
 * reply. A posted comment is appended using the comment object the server returns.
 */
package com.fenroza.app.features.meetups;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.BaseActivity2;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.MeetupDetailsCardView;
import com.fenroza.app.MeetupCommentAdapter;
import com.fenroza.app.PresenceValueListener;
import com.fenroza.app.ShareHelper;
import com.fenroza.app.application.FenrozaApp;
import com.google.gson.JsonArray;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A meetup's page: its card (host, place, attendees, join) above its comment thread, with a box
 * to add a comment. Started with the meetup's id in the "meetupId" extra.
 */
public class MeetupDetailsActivity extends BaseActivity2 {
    /**
     * Read from the intent in onCreate and passed to every meetup and comment request.
     */
    String meetupId;
    /**
     * Stays null until loadMeetup gets a passing reply; bindCard reads all card data from it.
     */
    JsonObject meetup;
    MeetupDetailsCardView card;
    MeetupCommentAdapter adapter;
    EditText commentInput;
    /**
     * The last comment page loaded, 0 before any; the next request asks for this plus one.
     */
    int commentsPage = 0;

    /**
     * Shares the meetup's title through the system share sheet.
     */
    public static void shareMeetup(Activity activity, JsonObject meetup) {
        ShareHelper.shareText(activity, meetup.get("title").getAsString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetup_details);
        meetupId = getIntent().getStringExtra("meetupId");

        // The card's previous-comments action is routed to loadComments, so each press fetches one
        // more page.
        card = new MeetupDetailsCardView(this) {
            @Override
            public void loadPreviousComments() {
                loadComments();
            }
        };
        adapter = new MeetupCommentAdapter(this);
        // As the header, the card scrolls above the comment rows in the same list.
        adapter.addHeader(card);
        RecyclerView list = (RecyclerView) findViewById(R.id.meetup_details_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        commentInput = (EditText) findViewById(R.id.meetup_comment_input);
        findViewById(R.id.meetup_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
        // Called last because its callback uses the card, adapter and list set up above.
        loadMeetup();
    }

    void loadMeetup() {
        FenrozaApiClient.getApi().getSingleMeetup(meetupId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // A reply that does not pass leaves the card unbound and no comments requested,
                // with no message shown.
                if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    return;
                }
                // Only the first element of the "meetups" array is used.
                meetup = apiResponse.getAsJsonObject().getAsJsonArray("meetups").get(0).getAsJsonObject();
                bindCard();
                // Comments are requested only after the card is bound, so the first page follows a
                // filled card.
                loadComments();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(MeetupDetailsActivity.this, "Could not load this meetup. Please try again.", Toast.LENGTH_LONG).show();
            }
        });
    }

    void bindCard() {
        // The creator object supplies the host id, name and picture used below.
        JsonObject creator = meetup.getAsJsonObject("created_by");
        card.meetupData = meetup;
        card.hostId = creator.get("id").getAsString();
        card.presenceRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://realtime-db.example/users/" + card.hostId + "/status");
        // The listener stays attached to the host's Firebase status path and updates the card's
        // presence as it changes.
        card.presenceListener = new PresenceValueListener(card);
        card.presenceRef.addValueEventListener(card.presenceListener);
        // joined is true only for an exact "APPROVED" status; any other value leaves it false.
        card.joined = "APPROVED".equals(meetup.get("meetup_request_status").getAsString());
        card.titleView.setText(meetup.get("title").getAsString());
        card.usernameView.setText(creator.get("first_name").getAsString() + " " + creator.get("last_name").getAsString());
        ImageUtils.loadUrlSafe(this, creator.get("profile_picture").getAsString(), card.userPic);
        ImageUtils.loadUrlSafe(this, meetup.get("image").getAsString(), card.meetupImage);
        // These calls run after the fields above are set, since they work from the card's own
        // data.
        card.updateLiveState();
        card.setJoinStatus(meetup.get("meetup_request_status").getAsString());
        card.bindLocation();
        card.bindAttendees();
        card.getMatchDetails();
        card.setCommentsCount(meetup.get("num_comments").getAsInt());
    }

    /**
     * Appends the next page of comments; the previous-comments button stays while a page comes
     * back full.
     */
    void loadComments() {
        // A final local keeps the requested page fixed for the callback. For example, with
        // commentsPage 2 this asks for page 3 and records 3 only on a passing reply.
        final int page = commentsPage + 1;
        FenrozaApiClient.getApi().getMeetupComments(meetupId, page, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // The loading indicator is hidden on every reply, before the pass check.
                card.setLoadingVisible(false);
                if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    return;
                }
                JsonObject data = apiResponse.getAsJsonObject();
                JsonArray comments = data.getAsJsonArray("comments");
                // Because commentsPage is advanced only here, a failed or rejected page is
                // requested again next time.
                commentsPage = page;
                adapter.addCommentsAndRefresh(comments);
                // The button stays visible while the server reports has_more.
                card.setPreviousCommentsVisible(data.get("has_more").getAsBoolean());
            }

            @Override
            public void failure(RetrofitError error) {
                card.setLoadingVisible(false);
            }
        });
    }

    void postComment() {
        // Trimming means input of only spaces counts as empty, shows the hint toast and sends
        // nothing.
        final String text = commentInput.getText().toString().trim();
        if (text.isEmpty()) {
            FenrozaApp.showToast(this, R.string.meetup_comment_hint);
            return;
        }
        FenrozaApiClient.getApi().createMeetupComment(meetupId, "[]", text, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    // The box is cleared only on a passing reply, so failed text remains for
                    // another try.
                    commentInput.setText("");
                    JsonArray added = new JsonArray();
                    // The single returned comment is wrapped in an array because
                    // addCommentsAndRefresh takes an array.
                    added.add(apiResponse.getAsJsonObject().getAsJsonObject("comment"));
                    adapter.addCommentsAndRefresh(added);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(MeetupDetailsActivity.this, "Your comment was not posted. Please try again.", Toast.LENGTH_LONG).show();
            }
        });
    }
}
