/*
 * Shows the people currently in a post's, meetup's or place's online room as a paged list, and
 * lets the user send them chat or video call requests. onCreate works out which target the screen
 * is for and sets the title. It then builds the list and ads, joins the room over the socket when
 * a room id is known, and asks for the first page. loadNextPage adds each page from the chat API
 * to the adapter, using usersById to skip ids already shown, and uses currentPage and pageCount to
 * keep one request open at a time. sendChatRequest posts a request for one listed user; when the
 * server answers NO_ADDA_CASH it opens ChatRequestScreen, whose result returns through
 * onActivityResult and leads to sendChatRequest being called again.
 */
package com.fenroza.app.features.posts.details;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ChatApiClient;
import com.fenroza.app.ChatClient;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.JoinRequestStatus;
import com.fenroza.app.MainActivity;
import com.fenroza.app.PeopleRecyclerAdapter;
import com.fenroza.app.SessionState;
import com.fenroza.app.SocketClient;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.fenroza.app.features.inapppurchase.ChatRequestScreen;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListUserViewingPostActivity extends MainActivity implements View.OnClickListener {
    String postId;
    String meetupId;
    String placeId;
    String placeName;
    View emptyView;
    LoadingPage loadingPage;
    ObservableRecyclerView listView;
    String genderPrivacy;
    PeopleRecyclerAdapter adapter;
    TextView countText;
    /**
     * Room used for the socket join and for getOnlineUsers; it comes from the extras, or onCreate
     * builds it from a post or meetup id.
     */
    String roomId;

    /**
     * currentPage is the last page asked for and pageCount the last page answered; they are equal
     * only while no load is pending.
     */
    private int currentPage = 0;
    private int pageCount = 0;

    /**
     * Users already listed, keyed by id, so a user returned on more than one page is added to the
     * adapter only once.
     */
    HashMap<String, User> usersById = new HashMap<>();
    HashMap<String, User> requestedUsers=new HashMap<>();
    private String logTag = "ListUserOnlinePostActivity";
    private TextView titleText;
    private NativeBannerAdView footerAdView;
    private NativeBannerAdView headerAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read in a fixed order: a post id wins over a meetup id, which wins over a
        // place id, so at most one of the three is set. Room id and gender privacy are read
        // regardless of which one is present.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            if (args.containsKey("KEY_ARG_POST_ID")) {
                postId = args.getString("KEY_ARG_POST_ID");
            } else if (args.containsKey("KEY_ARG_MEETUP_ID")) {
                meetupId = args.getString("KEY_ARG_MEETUP_ID");
            } else if (args.containsKey("KEY_ARG_PLACE_ID")) {
                placeId = args.getString("KEY_ARG_PLACE_ID");
                if (args.containsKey("KEY_ARG_PLACE_NAME")) {
                    placeName = args.getString("KEY_ARG_PLACE_NAME");
                }
            }
            if (args.containsKey("KEY_ARG_ROOM_ID")) {
                roomId = args.getString("KEY_ARG_ROOM_ID");
            }
            if (args.containsKey("KEY_GENDER_PRIVACY")) {
                genderPrivacy = args.getString("KEY_GENDER_PRIVACY");
            }
        }

        setContentView(R.layout.activity_user_viewing);

        countText = (TextView) findViewById(R.id.activity_post_following_count);
        titleText = (TextView) findViewById(R.id.activity_post_following_title);

        // The title follows the same priority as the extras; with none of the three ids the
        // layout's own title text stays.
        if (postId!=null){
            titleText.setText("People currently viewing this post");
        }else if (meetupId !=null){
            titleText.setText("People currently viewing this meetup");
        }else if (placeId !=null){
            if (placeName!=null){
                titleText.setText("Currently viewing in "+placeName);
            }else {
                titleText.setText("Currently Online");
            }
        }

        listView = (ObservableRecyclerView) findViewById(R.id.activity_post_following_listview);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Scroll-triggered loads go through loadNextPage, whose page guard drops calls while a page
        // is still in flight.
        listView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) listView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        footerAdView = (NativeBannerAdView) findViewById(R.id.adView);
        headerAdView = (NativeBannerAdView) findViewById(R.id.banner_adView);

        footerAdView.load(getResources().getString(R.string.native_banner_ad_unit_currently_online), null, "Currently Online Screen Footer");
        headerAdView.load(getResources().getString(R.string.native_banner_ad_unit_currently_online_header), null, "Currently Online Screen Header");

        ArrayList<User> users = new ArrayList<>();
        // usersById is still empty here, so the label starts as (0); the first accepted page
        // replaces it with the server's total.
        countText.setText("(" + usersById.size() + ")");
        adapter = new PeopleRecyclerAdapter(this, users);
        {
            View header = LayoutInflater.from(this).inflate(R.layout.view_fake_header_8, null);
            adapter.addHeader(header);
        }
        emptyView = ViewUtils.createLoaderFooter(this);

        listView.setAdapter(adapter);

        loadingPage = (LoadingPage) findViewById(R.id.loading_page);

        findViewById(R.id.header_back_button).setOnClickListener(this);
        findViewById(R.id.activity_post_following_header_view).setOnClickListener(this);


        // For posts and meetups the room id is built from the id and replaces any room id from the
        // extras, e.g. post id 42 gives post_42. For places, the room id from the extras is used
        // as given.
        if (postId != null) {
            roomId = "post_" + postId;
        } else if (meetupId != null) {
            roomId = "meetup_" + meetupId;
        }
        // The room is joined only when there is a room id and a socket client. Handlers for
        // add_to_online and remove_from_online are registered before connect. This user is
        // announced with room_id, user_id and user_obj only when the session has user JSON.
        if (roomId != null) {
            try {
                SocketClient socketClient = ((FenrozaApp) getApplication()).getSocketClient();
                if (socketClient != null) {
                    socketClient.on("add_to_online", args1 -> {
                        ListUserViewingPostActivity.onUserAdded(args1);
                    });
                    socketClient.on("remove_from_online", args1 -> {
                        ListUserViewingPostActivity.onUserRemoved(args1);
                    });
                    socketClient.connect();

                    if (SessionState.getUserJson() != null) {
                        JSONObject addToOnlineArgs = new JSONObject();
                        addToOnlineArgs.put("room_id", roomId);
                        addToOnlineArgs.put("user_id", AppPrefs.getUserId());
                        addToOnlineArgs.put("user_obj", SessionState.getUserJson());
                        if (socketClient != null) {
                            socketClient.emit("add_to_online", addToOnlineArgs);
                        }
                    }
                }
            } catch (JSONException e) {
                CrashlyticsCore.getInstance().logException(e);
                e.printStackTrace();

            }


        }
        // The first page is requested whether or not the socket join took place.
        loadNextPage();

    }

    private static void onUserAdded(Object[] args) {


    }

    private static void onUserRemoved(Object[] args) {


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 202:
                String id = intent.getStringExtra("id");
                // The returned intent's action picks the request kind: watchVideoAction means a
                // video call request, and any other action means a chat request.
                boolean isVideCallRequest = intent.getAction().equals(ChatRequestScreen.watchVideoAction);
                User user = new User(id);
                // The listed user is found by indexOf with a User built only from the returned id;
                // when indexOf gives -1, nothing is sent.
                int index = adapter.users.indexOf(user);
                if (index >= 0){
                    sendChatRequest(adapter.users.get(index), isVideCallRequest);
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Both the header view and the back button close the screen the same way.
        switch (v.getId()) {
            case R.id.activity_post_following_header_view:
                onBackPressed();
                break;
            case R.id.header_back_button:
                onBackPressed();
                break;
        }
    }

    /**
     * A new page is requested only after the previous one was answered. Example: with currentPage
     * 1 and pageCount 0, page 1 is in flight and every call returns here. A reply with "page": 1
     * sets pageCount to 1, so the next call asks for page 2. A failed reply resets currentPage so
     * the page can be asked for again; a rejected reply leaves the two unequal, so no further
     * pages load.
     */
    private void loadNextPage() {
        if (currentPage != pageCount) {
            return;
        }
        currentPage += 1;

        ChatClient.getChatApi().getOnlineUsers(roomId, currentPage, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse result, Response response) {

                // traverse response and add into adapter
                if (!ChatApiClient.isPassed(result)){
                    return;
                }

                JsonObject json = result.getAsJsonObject();
                JsonArray users = json.getAsJsonArray("users");
                int _currentPage = json.get("page").getAsInt();
                pageCount = _currentPage;

                // Each entry carries the user under user_obj. Ids already in usersById are
                // skipped, so the adapter keeps first-seen order without duplicates.
                for (int i = 0; i < users.size(); i++) {
                    User user = new User();
                    JsonObject jsonObject = (JsonObject) users.get(i);
                    user.bindJsonData(jsonObject.getAsJsonObject("user_obj"));
                    if (!usersById.containsKey(user.id)) {
                        usersById.put(user.id, user);
                        adapter.users.add(user);
                    }
                }

                adapter.notifyDataSetChanged();
                // The label shows the server's total for the room, not the number of rows loaded;
                // toString gives the JSON text form of that value.
                String total = result.getAsJsonObject().get("total").toString();

                countText.setText(total);
            }

            @Override
            public void failure(RetrofitError error) {
                currentPage = pageCount;
                FenrozaApp.showToast(ListUserViewingPostActivity.this, "Something went wrong! Please try again.");
            }
        });
    }


    /**
     * Sends a chat or video call request to one user, passing requestForVideoCall and its negation
     * as the third and fourth arguments. A passed reply marks the user REQUESTED. NO_ADDA_CASH
     * opens ChatRequestScreen for request 202, and ALREADY_REQUSTED copies the server's
     * request_status. A network failure resets the status to BLANK.
     */
    public final void sendChatRequest(final User user, final boolean requestForVideoCall){
        FenrozaApiClient.getApi().requestAddaChat(user.id, "", requestForVideoCall, !requestForVideoCall, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {

                    // Only this user's chatStatus changes and updateUser redraws it; the toast is
                    // shown for chat requests, not video call requests.
                    user.chatStatus = JoinRequestStatus.REQUESTED.value;
                    adapter.updateUser(user);

                    if (!requestForVideoCall)
                        FenrozaApp.showToast(ListUserViewingPostActivity.this, R.string.friend_request_sent_user_card_view);


                } else {
                    // On a rejected reply the error field picks the path; error codes other than
                    // the two below change nothing.
                    JsonObject jO = apiResponse.getAsJsonObject();

                    String error = jO.get("error").getAsString();

                    if (error.equals("NO_ADDA_CASH")) {
                        Intent chatRequestIntent = new Intent(ListUserViewingPostActivity.this, ChatRequestScreen.class);
                        chatRequestIntent.putExtra("userName", user.firstName);
                        chatRequestIntent.putExtra("id", user.id);
                        // That screen's result comes back to onActivityResult under 202, which
                        // sends the request again for the same id.
                        startActivityForResult(chatRequestIntent, 202);
                        return;
                    } else if (error.equals("ALREADY_REQUSTED")) {
                        // request_status is mapped onto chatStatus: REQUESTED and REJECT both give
                        // REQUESTED, and APPROVED gives APPROVED. Any other value keeps the
                        // current status, but the row is still redrawn.
                        String status = jO.get("request_status").getAsString();
                        if (status.equals("REQUESTED")) user.chatStatus = JoinRequestStatus.REQUESTED.value;
                        else if (status.equals("APPROVED")) user.chatStatus = JoinRequestStatus.APPROVED.value;
                        else if (status.equals("REJECT")) user.chatStatus = JoinRequestStatus.REQUESTED.value;

                        adapter.updateUser(user);
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {
                FenrozaApp.showToast(ListUserViewingPostActivity.this, "Something went wrong! Please try again.");
                // The status goes back to BLANK, and only the first row whose id matches is
                // refreshed before the loop returns.
                user.chatStatus = JoinRequestStatus.BLANK.value;

                for (int i = 0; i < adapter.users.size(); i++) {
                    if (adapter.users.get(i).id.equals(user.id)) {
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        });
    }



}
