/*
 * Recycler adapter over a JSON array of user objects. Most entries are shown as NotifyMe user
 * cards; an entry whose type is RESULT_END is shown as an end-of-results view. Binding fills a
 * card from its entry and wires the follow and unfollow actions to setNotifyMe. setNotifyMe flips
 * the actions, calls the notify-list API and, on success, records notify_me in the same JSON
 * entry, so later binds show the new state. The optional NotifyListener hears of each successful
 * change. The adapter keeps the array it was given, and setUsers appends to it, so the caller's
 * array grows as well.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.R;
import com.fenroza.app.datamodel.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class UserListAdapter extends HeaderFooterRecyclerAdapter {

    /**
     * Every element must be a JSON object, because getContentItemViewType casts each entry to
     * JsonObject.
     */
    public JsonArray usersData;
    protected Context context;
    /**
     * Optional; it is checked for null before each callback.
     */
    public NotifyListener listener;

    public interface NotifyListener {
        void onNotifyEnabled();

        void onNotifyDisabled();
    }

    public UserListAdapter(Context context, JsonArray usersData) {
        this.context = context;
        this.usersData = usersData;
    }

    /**
     * Appends rather than replaces, so existing positions keep their entries and their stored
     * notify_me values.
     */
    public final void setUsers(JsonArray allUsers) {
        this.usersData.addAll(allUsers);
    }

    /**
     * Returns 1 for an entry whose type is the string RESULT_END and 0 otherwise. An entry without
     * a type field compares as "" and becomes a user card.
     */
    @Override
    public final int getContentItemViewType(int position) {
        JsonObject usr = (JsonObject) this.usersData.get(position);
        return "RESULT_END".equals(usr.getAsJsonPrimitive("type") != null ? usr.getAsJsonPrimitive("type").getAsString() : "") ? 1 : 0;
    }

    @Override
    public final int getContentCount() {
        return this.usersData.size();
    }

    @Override
    public final void onBindContentViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only type-0 entries are bound; the end-of-results view gets its message when it is
        // created.
        if (getContentItemViewType(position) == 0) {
            final NotifyMeUserCardView userCardView = (NotifyMeUserCardView) holder.itemView;
            userCardView.userData = this.usersData.get(position).getAsJsonObject();
            User userPojo = new User(userCardView.userData);
            userCardView.userId = userPojo.id;
            userCardView.nameTextView.setText(userPojo.firstName);
            String s = "";
            // Prefix letter plus age. Example: gender "female" with age "24" shows "F24", and a
            // gender other than male or female shows just "24".
            if (userPojo.gender.equals("male")) {
                s = "M";
            } else if (userPojo.gender.equals("female")) {
                s = "F";
            }
            String age = userPojo.age;
            userCardView.ageTextView.setText(String.format("%s%s", new Object[]{s, age}));
            userCardView.commonInterestsTextView.setText(String.format("%s Common Interests", new Object[]{String.valueOf(userPojo.numCommonInterest)}));
            userCardView.postsTextView.setText(String.valueOf(userPojo.numPosts));
            userCardView.likesTextView.setText(userPojo.numLikes);
            userCardView.thanksTextView.setText(userPojo.numThanks);
            // The placeholder is set before the load, so a reused card starts from a blank picture
            // rather than the previous user's.
            userCardView.profileImageView.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
            ImageUtils.loadUrlSafe(userCardView.getContext(), userPojo.profilePicture, userCardView.profileImageView);
            // One listener instance serves both the card's container and its picture.
            userCardView.clickListener = new NotifyMeUserCardClickListener(userCardView);
            userCardView.containerLayout.setOnClickListener(userCardView.clickListener);
            userCardView.profileImageView.setOnClickListener(userCardView.clickListener);
            ((NotifyMeUserCardView) holder.itemView).unfollowActionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // userId is read from the card at click time, while position is the one
                    // captured when this card was bound; setNotifyMe writes notify_me at that
                    // index.
                    setNotifyMe(Boolean.FALSE, holder, ((NotifyMeUserCardView) holder.itemView).userId, position);
                }
            });
            ((NotifyMeUserCardView) holder.itemView).followActionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    setNotifyMe(Boolean.TRUE, holder, ((NotifyMeUserCardView) holder.itemView).userId, position);
                }
            });

            // A missing notify_me key counts as false, so such users show the follow action.
            boolean notifyMe = (usersData.get(position).getAsJsonObject().has("notify_me"))
                    && (usersData.get(position).getAsJsonObject().get("notify_me").getAsBoolean());

            ((NotifyMeUserCardView) holder.itemView).followActionLayout.setVisibility(notifyMe ? View.GONE : View.VISIBLE);
            ((NotifyMeUserCardView) holder.itemView).unfollowActionLayout.setVisibility(notifyMe ? View.VISIBLE : View.GONE);

            // Dont let user follow or unfollow his own profile
            if (usersData.get(position).getAsJsonObject().has("id")
                    && AppPrefs.getUserId().equals(usersData.get(position).getAsJsonObject().getAsJsonPrimitive("id").getAsString())) {
                ((NotifyMeUserCardView) holder.itemView).followActionLayout.setVisibility(View.GONE);
                ((NotifyMeUserCardView) holder.itemView).unfollowActionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * value must not be null, since the if unboxes it. On a passing response the listener is told
     * before notify_me is stored in the entry.
     */
    public final void setNotifyMe(Boolean value, final RecyclerView.ViewHolder holder, final String userId, final int position) {
        // The actions flip at once, before the server answers. A failed or refused call flips them
        // back and leaves the stored notify_me unchanged.
        if (value) {
            ((NotifyMeUserCardView) holder.itemView).followActionLayout.setVisibility(View.GONE);
            ((NotifyMeUserCardView) holder.itemView).unfollowActionLayout.setVisibility(View.VISIBLE);
            FenrozaApiClient.getApi().addToNotifyList(userId, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {
                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        if (UserListAdapter.this.listener != null) {
                            UserListAdapter.this.listener.onNotifyEnabled();
                        }
                        // Stored in the entry at the bound position, so rebinding that position
                        // shows unfollow.
                        usersData.get(position).getAsJsonObject().addProperty("notify_me", true);
                    } else {
                        // Refused: follow is shown again, but only if the card still belongs to
                        // this user.
                        showNotifyState(holder, userId, false);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    showNotifyState(holder, userId, false);
                }
            });
            // Keeps the remove branch below from also running after an add request.
            return;
        }
        ((NotifyMeUserCardView) holder.itemView).unfollowActionLayout.setVisibility(View.GONE);
        ((NotifyMeUserCardView) holder.itemView).followActionLayout.setVisibility(View.VISIBLE);
        FenrozaApiClient.getApi().removeFromNotifyList(userId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    if (UserListAdapter.this.listener != null) {
                        UserListAdapter.this.listener.onNotifyDisabled();
                    }
                    // Stored as false, so rebinding that position shows follow.
                    usersData.get(position).getAsJsonObject().addProperty("notify_me", false);
                } else {
                    showNotifyState(holder, userId, true);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Request failed: unfollow is shown again on the card, if it still belongs to this
                // user.
                showNotifyState(holder, userId, true);
            }
        });
    }

    /**
     * notifyMe true shows unfollow and hides follow; false does the reverse. Matching is by
     * userId, so a null userId on either side changes nothing.
     */
    private void showNotifyState(RecyclerView.ViewHolder holder, String userId, boolean notifyMe) {
        NotifyMeUserCardView card = (NotifyMeUserCardView) holder.itemView;
        // The holder may have been rebound to another user while the request was running.
        if (userId != null && userId.equals(card.userId)) {
            card.followActionLayout.setVisibility(notifyMe ? View.GONE : View.VISIBLE);
            card.unfollowActionLayout.setVisibility(notifyMe ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cardView;
        // viewType comes from getContentItemViewType: 0 builds a user card, and any other value
        // builds the end view with the no_more_people message.
        if (viewType == 0) {
            cardView = new NotifyMeUserCardView(this.context);
        } else {
            cardView = new ResultEndView(this.context);
            ((ResultEndView) cardView).setResultEndMessage(com.makefriends.status.video.R.string.no_more_people);
        }
        // Full width, height of the content.
        cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Binding reads the card back from holder.itemView by cast, so the view created here must
        // stay a NotifyMeUserCardView for type 0.
        return new GenericViewHolder(cardView);
    }
}
