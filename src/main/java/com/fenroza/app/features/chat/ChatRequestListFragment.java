/*
 * Loads chat requests page by page from the API into a RecyclerView of ChatRequestCardView rows,
 * and reports the server's total to the host through RequestCountListener. onCreateView registers
 * on both event buses and builds the adapter before onViewCreated starts the first load;
 * onDestroyView unregisters and detaches every card's presence listener. The retry handler and the
 * two bus subscribers share the page, loading and endReached state with loadRequests. The
 * subscribers set page back to 0, so the next fetch asks for page 1, which replaces the list.
 * Cards report accept and decline through cardCallback, which removes the row and tells the
 * listener there is one request fewer.
 */
package com.fenroza.app.features.chat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import com.fenroza.app.AnimatingScrollListener;
import com.fenroza.app.AnimationEffect;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ChatRequestCardView;
import com.fenroza.app.ChatRequestEvent;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.HeaderFooterRecyclerAdapter;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.LoadMoreFooterView;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.MatchInfoCallback;
import com.fenroza.app.PresenceListener;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.TimeUtils;
import com.fenroza.app.UnseenCounter;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.fragment.BaseFragment;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.account.UserAccountSettingActivity;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.firebase.database.FirebaseDatabase;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.util.ArrayList;
import java.util.List;

public class ChatRequestListFragment extends BaseFragment {
    /**
     * The last page requested. 0 means none yet, because loadRequests increments it before each
     * call, so the first request asks for page 1.
     */
    int page = 0;
    ChatRequestListAdapter adapter;
    LoadMoreFooterView footerView;
    /**
     * True while a request is in flight, so overlapping loadRequests calls return at once instead
     * of skipping pages.
     */
    boolean loading;
    /**
     * Set once a page comes back empty. Nothing in this class clears it, so after that every
     * loadRequests call returns at once.
     */
    boolean endReached;
    LoadingPage loadingPage;
    View rootView;
    /**
     * Assigned by the host activity, and null-checked before every use.
     */
    RequestCountListener listener;
    private RecyclerView recyclerView;
    /**
     * Every card gets this shared callback through ChatRequestViewHolder. Both paths remove the
     * row at the given content index and then ask the listener to decrement by one.
     */
    final ChatRequestCardView.ChatRequestListener cardCallback = new ChatRequestCardView.ChatRequestListener() {
        @Override
        public void onRequestDeclined(int position) {
            adapter.removeItem(position);
            if (listener != null) {
                listener.onRequestCountReset();
            }
        }

        @Override
        public void onRequestAccepted(int position) {
            // Acceptance acts only while the fragment is added. Declining has no such check.
            if (isAdded()) {
                adapter.removeItem(position);
                AppPrefs.onChatRequestAccepted();
                if (listener != null) {
                    listener.onRequestCountReset();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_request_list, container, false);
        // A new request's push comes on the default bus, unseen counts on the app's bus.
        EventBus.getDefault().register(this);
        FenrozaApp.bus.registerForBus(this);

        loadingPage = (LoadingPage) rootView.findViewById(R.id.loading_page);
        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                // loadRequests increments page before asking, so stepping back one makes the retry
                // fetch the page that failed.
                page--;
                loadRequests();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // The adapter starts with an empty array; loadRequests fills it.
        adapter = new ChatRequestListAdapter(getContext(), new JsonArray());

        loadNativeAds(rootView);

        View infoHeader = LayoutInflater.from(getContext()).inflate(R.layout.chat_request_list_info_header, null);
        infoHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        infoHeader.findViewById(R.id.change_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), UserAccountSettingActivity.class));
            }
        });
        TextView joiningTitle = (TextView) infoHeader.findViewById(R.id.info_header);
        joiningTitle.setTypeface(joiningTitle.getTypeface(), Typeface.BOLD);

        recyclerView.setAdapter(adapter);

        // Each animated view starts shifted by half its height times the scroll direction, then
        // slides back to 0. For example, a 200px view with direction 1 starts 100px down, and with
        // direction -1 it starts 100px up.
        AnimatingScrollListener scrollListener = new AnimatingScrollListener(
                new AnimationEffect() {
                    @Override
                    public void setInitialState(View v, int direction) {
                        float multiplier = (float) v.getHeight() * 0.5f;
                        v.setTranslationY(multiplier * direction);
                    }

                    @Override
                    public void animateToState(View v, int direction, ViewPropertyAnimator animation) {
                        animation.translationY(0);
                    }

                });
        scrollListener.setMode(600);
        scrollListener.resetAnimationState();
        recyclerView.addOnScrollListener(scrollListener);
        return rootView;
    }

    /**
     * Loads the header and footer native banners, each from its own ad unit string, with the same
     * screen label.
     */
    private void loadNativeAds(View rootView) {
        //Load Ads
        NativeBannerAdView nativeBannerHeader = (NativeBannerAdView) rootView.findViewById(R.id.native_banner_header);
        String adUnitHeader = getResources().getString(R.string.native_banner_ad_unit_chat_request_header);
        nativeBannerHeader.load(adUnitHeader, null, "Friend Request List Screen");

        NativeBannerAdView nativeBannerFooter = (NativeBannerAdView) rootView.findViewById(R.id.native_banner_footer);
        String adUnitFooter = getResources().getString(R.string.native_banner_ad_unit_chat_request_footer);
        nativeBannerFooter.load(adUnitFooter, null, "Friend Request List Screen");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts here, after onCreateView has set rootView, loadingPage and
        // adapter, which the response callbacks use.
        loadRequests();

    }

    @Override
    public void onDestroyView() {
        // Undoes both bus registrations made in onCreateView, then detaches the presence listener
        // of every card the adapter ever created, not only the visible ones.
        EventBus.getDefault().unregister(this);
        FenrozaApp.bus.unregisterForBus(this);
        for (ChatRequestCardView card : adapter.cards) {
            if (card.presenceRef != null) {
                card.presenceRef.removeEventListener(card.presenceListener);
                card.presenceRef = null;
            }
        }
        super.onDestroyView();
    }

    /**
     * Fetches the next page and applies it. Page 1 replaces the list, a non-empty page appends,
     * and an empty page marks the end. The total the server reports goes to the listener on every
     * successful response. Failures hand off to loadingPage, whose retry steps page back one.
     */
    final void loadRequests() {
        if (endReached || loading) {
            return;
        }
        page++;
        loading = true;
        FenrozaApiClient.getApi().getChatRequests(page, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // loading is cleared before the pass check, so a rejected response still allows
                // another call.
                loading = false;
                JsonObject root = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    loadingPage.dismissLoading();
                    final JsonArray newRequests = root.getAsJsonArray("chat_requests");
                    // Precondition: the response carries "chat_requests", "total_chat_requests"
                    // and "page"; a missing primitive makes the getAs call throw.
                    int requestCount = root.getAsJsonPrimitive("total_chat_requests").getAsInt();

                    if (listener != null) {
                        listener.onRequestCountChanged(requestCount);
                    }

                    // Page 1 replaces the list, so a reload from page 1 does not append duplicates.
                    if (root.getAsJsonPrimitive("page").getAsInt() == 1) {
                        adapter.requests = new JsonArray();
                        adapter.notifyDataSetChanged();
                    }
                    if (newRequests.size() > 0) {
                        // The footer is built at most once per fragment and only while attached to
                        // an activity. It is added only when the total is over 10: a total of 25
                        // adds it, while a total of 8 builds it but never adds it. Clicking the
                        // footer loads the next page.
                        if (footerView == null && getActivity() != null) {
                            footerView = new LoadMoreFooterView(getActivity());
                            footerView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadRequests();
                                }
                            });
                            if (requestCount > 10) {
                                adapter.addFooter(footerView);
                            }
                        }
                        // New rows are appended after the current ones; page 1 had already emptied
                        // the array above.
                        adapter.requests.addAll(newRequests);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page ends paging and takes the load-more footer away.
                        endReached = true;
                        if (footerView != null) {
                            adapter.removeFooter(footerView);
                        }
                    }

                    // An empty first page is the only case in which the empty-list message is
                    // shown here; removeItem shows it too once the last row goes.
                    if (root.getAsJsonPrimitive("page").getAsInt() == 1 && newRequests.size() == 0) {
                        rootView.findViewById(R.id.empty_list_msg).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void failure(RetrofitError e) {
                loading = false;
                loadingPage.showError(ChatRequestListFragment.this.getClass().getSimpleName(), e);
            }
        });
    }

    @Subscribe
    public void appNotificationEventReceiver(UnseenCounter event) {
        if (event.unseenMessages <= 0) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                page = 0;
                loadRequests();
            }
        });
    }

    @Subscribe
    public void appChatRequestEventReceiver(ChatRequestEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                page = 0;
                loadRequests();
            }
        });
    }

    /**
     * onRequestCountChanged carries the server's total. onRequestCountReset is called after one
     * row has been removed, and the shown activity decrements by one in response.
     */
    public interface RequestCountListener {
        void onRequestCountChanged(int count);

        void onRequestCountReset();
    }

    /**
     * Content rows come from the requests array. Header and footer rows come from
     * HeaderFooterRecyclerAdapter, so a content index is offset by getHeaderCount() to get the
     * adapter position. cards records each card view created, for cleanup in onDestroyView.
     */
    final class ChatRequestListAdapter extends HeaderFooterRecyclerAdapter {
        JsonArray requests;
        Context context;
        final List<ChatRequestCardView> cards = new ArrayList<>();

        ChatRequestListAdapter(Context context, JsonArray requests) {
            this.context = context;
            this.requests = requests;
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            ChatRequestCardView card = new ChatRequestCardView(parent.getContext());
            // This records cards as they are created, not as they are bound, so the list grows
            // with the number of view holders rather than with the number of requests.
            cards.add(card);
            card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ChatRequestViewHolder(card);
        }

        @Override
        public int getContentItemViewType(int position) {
            // Every content row uses the single card view type.
            return 0;
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChatRequestCardView card = ((ChatRequestViewHolder) holder).card;
            JsonObject request = (JsonObject) requests.get(position);
            // This is the content index, the same kind of index removeItem takes.
            card.position = position;
            JsonObject userJson = request.getAsJsonObject("user");
            card.cardJson = request;
            card.user = new User(userJson);
            card.userId = card.user.id;
            card.userName.setText(card.user.firstName + " " + card.user.lastName);
            ImageUtils.loadUrlSafe(card.getContext(), card.user.profilePicture, card.profilePicture);
            boolean isVerified = userJson.getAsJsonPrimitive("is_verified").getAsBoolean();
            card.verifiedTag.setVisibility(isVerified ? View.VISIBLE : View.GONE);
            String gender = "";
            // The literal comes first so a null gender gives an empty string instead of throwing:
            // "male" gives "M", "female" gives "F", and anything else gives "".
            if ("male".equals(card.user.gender)) {
                gender = "M";
            } else if ("female".equals(card.user.gender)) {
                gender = "F";
            }
            card.userDetails.setText(gender);
            // Match info is shown from the request when it already has both "percentage_match" and
            // "topic"; otherwise it is fetched, and the card and this request object are handed to
            // MatchInfoCallback.
            if (card.cardJson.has("percentage_match") && card.cardJson.has("topic")) {
                card.updateMatchInfo();
            } else {
                JsonObject cardRequest = card.cardJson;
                String cardUserId = card.userId;
                FenrozaApiClient.getApi().getOverallMatch(cardUserId, new MatchInfoCallback(card, cardRequest));
            }
            String timestamp = card.cardJson.getAsJsonPrimitive("timestamp").getAsString();
            card.timeStamp.setText(TimeUtils.getTimeAgo(TimeUtils.parseDate(timestamp)));
            JsonArray commonPeople = userJson.getAsJsonArray("common_people_to_meet");
            String message = card.cardJson.getAsJsonPrimitive("message").getAsString();
            View postContainer = card.findViewById(R.id.post_container);
            postContainer.setOnClickListener(card);
            // The body text follows this priority: a non-empty custom message, then the first
            // common person, then a post object, then the default text. For example, with an empty
            // message and two common people, the first person's name is shown in bold inside the
            // two string resources.
            if (message.length() > 0) {
                postContainer.setVisibility(View.GONE);
                card.customMessage.setVisibility(View.VISIBLE);
                card.customMessage.setText(message);
            } else if (commonPeople.size() > 0) {
                SuggestionToMeet suggestion = new SuggestionToMeet((JsonObject) commonPeople.get(0));
                postContainer.setVisibility(View.GONE);
                card.customMessage.setVisibility(View.VISIBLE);
                String boldName = "<b>" + suggestion.name + "</b>";
                card.customMessage.setText(TextFormatter.fromHtml(card.getContext().getString(R.string.like_to_add_you_like_minded) + boldName
                        + card.getContext().getString(R.string.check_out_my_proofile)));
            } else if (request.has("post") && request.get("post") instanceof JsonObject) {
                card.customMessage.setVisibility(View.VISIBLE);
                card.customMessage.setText(R.string.chat_request_card_post_message);
                postContainer.setVisibility(View.VISIBLE);
                JsonObject post = request.get("post").getAsJsonObject();
                card.postId = post.getAsJsonPrimitive("id").getAsString();
                String image = post.getAsJsonPrimitive("image").getAsString();
                post.getAsJsonPrimitive("preview_link").getAsString();
                String previewImage = post.getAsJsonPrimitive("preview_image").getAsString();
                String title = post.getAsJsonPrimitive("title").getAsString();
                // Fall back to the link preview's title when the post has none
                if (title.trim().length() == 0) {
                    title = post.getAsJsonPrimitive("preview_title").getAsString();
                }
                // Whitespace-only titles count as empty, so "  " hides the title row.
                if (!TextUtils.isEmpty(title.trim())) {
                    card.postTitle.setText(title);
                    card.postTitle.setVisibility(View.VISIBLE);
                } else {
                    card.postTitle.setVisibility(View.GONE);
                }
                String text = post.getAsJsonPrimitive("text").getAsString();
                if (!TextUtils.isEmpty(text)) {
                    card.postDescription.setText(text);
                    card.postDescription.setVisibility(View.VISIBLE);
                } else {
                    card.postDescription.setVisibility(View.GONE);
                }
                String source = post.getAsJsonPrimitive("preview_source").getAsString();
                if (!TextUtils.isEmpty(source)) {
                    card.postSource.setText(source);
                    card.postSource.setVisibility(View.VISIBLE);
                } else {
                    card.postSource.setVisibility(View.GONE);
                }
                View previewContainer = card.findViewById(R.id.post_preview_container);
                // The post's own image wins. The link preview image is used only when the post has
                // no image, and the container is hidden when neither is present.
                if (image != null && !TextUtils.isEmpty(image)) {
                    ImageUtils.loadUrlSafe(card.getContext(), image, card.postPreview);
                    previewContainer.setVisibility(View.VISIBLE);
                } else if (previewImage != null && !TextUtils.isEmpty(previewImage)) {
                    ImageUtils.loadUrlSafe(card.getContext(), previewImage, card.postPreview);
                    previewContainer.setVisibility(View.VISIBLE);
                } else {
                    previewContainer.setVisibility(View.GONE);
                }
                // The icon shows only when "is_video" is true.
                card.findViewById(R.id.place_icon).setVisibility(!post.getAsJsonPrimitive("is_video").getAsBoolean() ? View.GONE : View.VISIBLE);
            } else {
                card.customMessage.setText(R.string.chat_request_card_default_message);
                postContainer.setVisibility(View.GONE);
            }
            // Hidden on every bind, because a recycled card may still show the previous user's
            // status.
            card.onlineStatus.setVisibility(View.GONE);
            // Swap the online status listener over to the newly bound user
            if (card.presenceRef != null) {
                card.presenceRef.removeEventListener(card.presenceListener);
            }
            // A new subscription is made only while the preference is on. The old listener has
            // already been removed above either way.
            if (AppPrefs.isShowUserOnlineStatus()) {
                card.presenceRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://realtime-db.example/users/" + card.userId + "/status");
                card.presenceListener = new PresenceListener(card);
                card.presenceRef.addValueEventListener(card.presenceListener);
            }
        }

        @Override
        public int getContentCount() {
            return requests.size();
        }

        /**
         * position is a content index. Indexes at or past the end are ignored. With one header,
         * removing position 2 notifies adapter position 3. The range change rebinds the rows that
         * follow so their card.position values shift down. Removing the last row shows the
         * empty-list message.
         */
        final void removeItem(int position) {
            if (position < requests.size()) {
                requests.remove(position);
                notifyItemRemoved(getHeaderCount() + position);
                notifyItemRangeChanged(position, getItemCount());
                if (requests.size() == 0) {
                    rootView.findViewById(R.id.empty_list_msg).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Each card gets the fragment's cardCallback once, when its holder is created, and keeps it
     * across rebinds.
     */
    final class ChatRequestViewHolder extends RecyclerView.ViewHolder {
        ChatRequestCardView card;

        public ChatRequestViewHolder(View itemView) {
            super(itemView);
            card = (ChatRequestCardView) itemView;
            card.setChatRequestCallBack(cardCallback);
        }
    }
}
