/*
 * Shows a horizontal, fade-animated list of suggested users inside a card, fetched from the API
 * and kept in one JsonArray field that the card and its inner adapter share. getFriendSuggestions
 * sends an asynchronous request. On a passing response the callback swaps in an empty array, fills
 * it with the returned users, and refreshes the adapter and the empty-state text. The adapter
 * reads that outer field directly for counts and binding, so any array handed to setSuggestions
 * becomes the live backing list. A tap on an item's add button goes to FriendSuggestionListener
 * with the item's current position, which removeItem can take to drop that row.
 */
package com.fenroza.app.features.feed.cardview;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.FadeInAnimator;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendsSuggestionsCard extends LinearLayout {

    TopGlynkersListener topGlynkersListener;
    FriendSuggestionListener friendSuggestionListener;
    private RecyclerView recyclerView;

    /**
     * Backing list for the adapter. setSuggestions replaces this reference, so code must read the
     * field again after that call rather than keep the old object.
     */
    private JsonArray friendSuggestions = new JsonArray();
    private TextView emptyFriendsText;
    public FriendsAdapter adapter;

    public FriendsSuggestionsCard(Context context) {
        super(context);
        initView(context);
    }

    public FriendsSuggestionsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setTopGlynkersCardListener(TopGlynkersListener topGlynkersCardListener) {
        this.topGlynkersListener = topGlynkersCardListener;
    }

    public void setFriendSuggestionCardListener(FriendSuggestionListener listener) {
        this.friendSuggestionListener = listener;
    }

    private void initView(Context context) {
        // The card layout is inflated with this view as its parent, so the views found below are
        // children of the card itself.
        View view = LayoutInflater.from(context).inflate(R.layout.friends_suggestion_card, this);
        recyclerView = (RecyclerView) findViewById(R.id.top_glynkers_rv);
        TextView textView = (TextView) findViewById(R.id.textview_top_glynkers_card);
        emptyFriendsText = (TextView) findViewById(R.id.empty_friends_text);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        // Horizontal and not reversed, so items run left to right in array order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new FadeInAnimator());
        adapter = new FriendsAdapter();
        // The adapter starts with a fresh empty JsonArray, so getItemCount is taken from that object
        // before any response arrives.
        adapter.setSuggestions(new JsonArray());
        recyclerView.setAdapter(adapter);
        view.setOnClickListener(clickListener);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
    }

    View.OnClickListener clickListener = null;

    public void getFriendSuggestions() {
        Callback callback = new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject dataObject = apiResponse.getAsJsonObject();
                // The list changes only on a response that FenrozaApiClient.isPassResponse
                // accepts; any other response leaves the current suggestions as they were.
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    // The users come from the "users" array of the response object.
                    JsonArray data = dataObject.getAsJsonArray("users");
                    // This must come before friendSuggestions.addAll(data): setSuggestions swaps the
                    // field, and addAll(data) acts on whatever object the field holds at that moment.
                    adapter.setSuggestions(new JsonArray());
                    if (topGlynkersListener != null) {
                        // The listener gets data.size() as its count before the adapter is refreshed.
                        topGlynkersListener.onResultLoaded(data.size());
                    }
                    friendSuggestions.addAll(data);
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                    // Example: a response with 0 users shows the empty text, and one with 3 users
                    // hides it.
                    if (data.size() <= 0) {
                        emptyFriendsText.setVisibility(View.VISIBLE);
                    } else {
                        emptyFriendsText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        };
        // This call returns at once. The list changes only when the callback runs later.
        FenrozaApiClient.getApi().getFriendSuggestions(callback);
    }


    public final class FriendsAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only SuggestionViewHolder
            // instances.
            final SuggestionViewHolder viewHolder = (SuggestionViewHolder) holder;
            // Each row is the JSON object at this position in the shared array, wrapped in a User
            // for its fields.
            final JsonObject data = friendSuggestions.get(position).getAsJsonObject();
            final User dataUser = new User(data);

            viewHolder.nameText.setText(dataUser.firstName);
            // Holders are recycled between positions, so the listeners are set again on every bind
            // to capture this position's user.
            viewHolder.addAsFriendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (friendSuggestionListener != null) {
                        // getAdapterPosition is read at click time, not bind time. After an
                        // earlier row is removed the index still matches the array: a row bound at
                        // 3 reports 2 once row 0 is gone.
                        friendSuggestionListener.onSendChatRequest(dataUser.id, dataUser.firstName, true, viewHolder.getAdapterPosition());
                    }
                }
            });
            ImageUtils.loadUrlSimple(getContext(), dataUser.profilePicture, viewHolder.avatar);
            viewHolder.avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileActivity.start(getContext(), (dataUser.id));
                }
            });
        }

        @Override
        public int getItemCount() {
            return friendSuggestions.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.friends_suggestion_item, viewGroup, false);
            return new SuggestionViewHolder(itemView);
        }

        /**
         * Expects a position inside the array. notifyItemRemoved updates just that row, and the
         * empty text appears once the last item goes.
         */
        public void removeItem(int position) {
            friendSuggestions.remove(position);
            adapter.notifyItemRemoved(position);
            if (getItemCount() == 0) {
                emptyFriendsText.setVisibility(View.VISIBLE);
            } else {
                emptyFriendsText.setVisibility(View.GONE);
            }
        }

        /**
         * Stores the given array itself, not a copy, and redraws every row. Later changes to that
         * array show in the list after the next notify.
         */
        public void setSuggestions(JsonArray suggestions) {
            friendSuggestions = suggestions;
            notifyDataSetChanged();
        }


        /**
         * Finds its child views once, when the holder is created, so binding only sets their
         * contents.
         */
        public final class SuggestionViewHolder extends RecyclerView.ViewHolder {
            CircularImageView avatar;
            TextView ageText;
            RelativeLayout rootView;
            TextView nameText;
            LinearLayout addAsFriendButton;

            public SuggestionViewHolder(View view) {
                super(view);
                avatar = (CircularImageView) view.findViewById(R.id.circular_imageview_popular_glynkers_item);
                ageText = (TextView) view.findViewById(R.id.age_tv);
                rootView = (RelativeLayout) view.findViewById(R.id.root_view);
                nameText = (TextView) view.findViewById(R.id.name_tv);
                addAsFriendButton = (LinearLayout) view.findViewById(R.id.add_as_friend);
                avatar.setOnClickListener(clickListener);
                nameText.setOnClickListener(clickListener);
                rootView.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Receives the number of users in each passing response.
     */
    public interface TopGlynkersListener {
        void onResultLoaded(int count);
    }

    public interface FriendSuggestionListener {
        /**
         * From this adapter, friends is always true and removeItemPosition is the row's current
         * adapter position.
         */
        void onSendChatRequest(String targetId, String firstName, boolean friends, int removeItemPosition);
    }
}
