/*
 * Shows a horizontal carousel of suggested people in the feed, built from the JSON objects in
 * feedItems. The inner adapter puts a fixed-width spacer first, one card per person in the middle
 * and an invite end card last, so feedItems must be set before the list asks for its count.
 * Binding a person fills the card's name, picture, gender, age, location, distance and shared
 * interests. It then either shows the match values carried by the item or requests them from the
 * API. When online status is enabled, each bound card holds a Firebase listener, which is removed
 * on rebind and on recycling.
 */
package com.fenroza.app;

import com.google.gson.JsonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class FeedPeopleListView extends LinearLayout {
    public PeopleListAdapter adapter;
    RecyclerView peopleList;
    public JsonArray feedItems;
    public TextView headerLabel;
    /**
     * The screen width in pixels, read once at construction; end and person cards are sized from
     * it.
     */
    float screenWidth;

    public FeedPeopleListView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.feed_user_list_view, this);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = (float) metrics.widthPixels;
        peopleList = (RecyclerView) findViewById(R.id.people_list);
        peopleList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new PeopleListAdapter();
        peopleList.setAdapter(adapter);
        headerLabel = (TextView) findViewById(R.id.header_label);
        headerLabel.setTypeface(headerLabel.getTypeface(), Typeface.BOLD);
    }

    // Item 0 is a spacer header, the last item is the end card, the rest are people.
    public final class PeopleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Builds the holder for the type returned by getItemViewType. Type 0 is a plain View sized
         * from the header dimension, type 1 is the inflated end card, and any other type is a
         * FeedPeopleCard. End cards and person cards are 60% of the screen wide and fill the
         * list's height.
         */
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            if (viewType == 0) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams((int)getResources().getDimension(R.dimen.feed_user_list_header_width), ViewGroup.LayoutParams.WRAP_CONTENT));
                vh = new HeaderViewHolder(view);
            } else if (viewType == 1) {
                // The layout is inflated with a null parent, so its layout params are set by hand
                // on the next line.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_people_list_end_card, null);
                // On a 1080 px wide screen the card is 648 px wide.
                view.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth * 0.6f), ViewGroup.LayoutParams.MATCH_PARENT));
                vh = new EndCardViewHolder(view);
            } else {
                FeedPeopleCard view = new FeedPeopleCard(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth * 0.6f), ViewGroup.LayoutParams.MATCH_PARENT));
                vh = new PersonViewHolder(view);
            }
            return vh;
        }

        /**
         * Only the middle positions are bound, because the header and the end card need no data.
         * Position p reads feedItems index p - 1, so with three items, positions 1 to 3 map to
         * indices 0 to 2.
         */
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position > 0 && position < getItemCount() - 1) {
                final FeedPeopleCard card = ((PersonViewHolder) holder).card;
                final JsonObject userJson = (JsonObject) feedItems.get(position - 1);
                card.matchData = userJson;
                User user = new User(userJson);
                // The id is stored on the card first, because both the match request and the
                // status reference read it from card.userId.
                card.userId = user.id;
                card.proportionLayout.requestLayout();
                card.nameText.setText(user.firstName + " " + user.lastName);
                ImageUtils.loadUrlSafe(card.getContext(), userJson.getAsJsonPrimitive("profile_picture_large").getAsString(), card.profileImage);
                // A gender of "male" maps to "M" and "female" maps to "F"; any other value leaves
                // the gender empty.
                String gender = "";
                if ("male".equals(user.gender)) {
                    gender = "M";
                } else {
                    if ("female".equals(user.gender)) {
                        gender = "F";
                    }
                }
                String location;
                // An age of "0" is left out. A male aged 30 in Rome gives "M 30, Rome", and the
                // same user with age "0" gives "M, Rome".
                if (!user.age.equals("0")) {
                    location = gender + " " + user.age + ", " + user.location;
                } else {
                    location = gender + ", " + user.location;
                }
                card.detailText.setText(location);
                // Fetch the match values only when the feed item does not carry them.
                if (userJson.has("calculated_percentage_match") && !(userJson.get("calculated_percentage_match") instanceof JsonNull)
                        && userJson.has("percentage_match_topic") && !(userJson.get("percentage_match_topic") instanceof JsonNull)) {
                    card.bindMatch();
                } else {
                    String userId = card.userId;
                    // Until an answer comes, a recycled card hides the previous user's match.
                    card.findViewById(R.id.similar).setVisibility(View.GONE);
                    card.topicText.setVisibility(View.GONE);
                    card.percentageText.setVisibility(View.GONE);
                    // The request is asynchronous: the card and the item JSON go to the callback,
                    // which runs after this bind has returned.
                    FenrozaApiClient.getApi().getOverallMatch(userId, new FeedPeopleCard.MatchCallback(card, userJson));
                }
                // A distance of 0 or less hides the icon and the text with INVISIBLE rather than
                // GONE, so they keep their space in the card.
                int distance = userJson.getAsJsonPrimitive("distance").getAsInt();
                if (distance > 0) {
                    card.distanceText.setText(distance + " " + AppPrefs.getDistanceUnit());
                    card.distanceText.setVisibility(View.VISIBLE);
                    card.findViewById(R.id.distance_icon).setVisibility(View.VISIBLE);
                } else {
                    card.findViewById(R.id.distance_icon).setVisibility(INVISIBLE);
                    card.distanceText.setVisibility(INVISIBLE);
                }
                // The item must carry a people_to_meet array; an empty array clears the text.
                final JsonArray commonOptions = userJson.getAsJsonArray("people_to_meet");
                final int commonOptionCount = commonOptions.size();
                if (commonOptionCount > 0) {
                    int charCount = 0;
                    int totalOptions = 0;
                    StringBuilder commonOptionBuilder = new StringBuilder("");
                    // Join names while the text stays under 56 characters.
                    while (charCount < commonOptionCount) {
                        SuggestionToMeet suggestionToMeet = new SuggestionToMeet((JsonObject) commonOptions.get(charCount));
                        // The + 2 reserves room for the ", " separator. With "Anna, Ben" (9 chars)
                        // already built, "Carla" gives 9 + 5 + 2 = 16, which is under 56, so it is
                        // appended.
                        int chars = (commonOptionBuilder.length() + suggestionToMeet.name.length()) + 2;
                        // The first name that does not fit ends the loop, even when a later,
                        // shorter name would fit.
                        if (chars >= 56) {
                            break;
                        }
                        ++totalOptions;
                        if (charCount == 0) {
                            commonOptionBuilder.append(suggestionToMeet.name);
                        } else {
                            commonOptionBuilder.append(", " + suggestionToMeet.name);
                        }
                        ++charCount;
                    }
                    // "...more" is added whenever fewer names are shown than exist. If the first
                    // name alone reaches the limit, the text is just "...more".
                    if (commonOptionCount > totalOptions) {
                        commonOptionBuilder.append("...more");
                    }
                    card.commonOptionText.setText(commonOptionBuilder);
                } else {
                    card.commonOptionText.setText("");
                }
                // Runs on a rebind, when the card still holds the previous user's reference and
                // listener.
                if (card.userRef != null) {
                    card.userRef.removeEventListener(card.statusListener);
                    card.userRef = null;
                }
                // With the setting on, a new status listener is attached and the method returns
                // before the hide below. With the setting off, the indicator is hidden.
                if (AppPrefs.isShowUserOnlineStatus()) {
                    card.userRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://messaging-db.example/users/" + card.userId + "/status");
                    card.statusListener = new ValueEventListener() {
                        @Override
                        public void onCancelled(DatabaseError error) {
                        }

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A missing status node yields null, which is replaced by an empty map
                            // so the indicator ends up hidden.
                            HashMap status = (HashMap) dataSnapshot.getValue();
                            if (status == null) {
                                status = new HashMap();
                            }
                            // The online value must be a Long equal to 1, and any other boxed
                            // type throws on the cast.
                            int greenVisibility = View.GONE;
                            if (status.get("online") != null && ((long) status.get("online")) == 1) {
                                greenVisibility = View.VISIBLE;
                            }
                            card.onlineIndicator.setVisibility(greenVisibility);
                        }
                    };
                    card.userRef.addValueEventListener(card.statusListener);
                    return;
                }
                card.onlineIndicator.setVisibility(View.GONE);
            }
        }

        /**
         * Returns 0 for the header at position 0, 1 for the end card at the last position and 2
         * for everything between. With an empty feedItems the count is 2, so only the header and
         * the end card appear.
         */
        public final int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            if (position == getItemCount() - 1) {
                return 1;
            }
            return 2;
        }

        @Override
        public final void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder instanceof PersonViewHolder) {
                FeedPeopleCard card = ((PersonViewHolder) holder).card;
                if (card.userRef != null) {
                    card.userRef.removeEventListener(card.statusListener);
                    card.userRef = null;
                }
            }
        }

        PeopleListAdapter() {
        }

        public final int getItemCount() {
            // Adds one slot for the header and one for the end card; feedItems must not be null
            // when this runs.
            return feedItems.size() + 1 + 1;
        }
    }

    final class EndCardViewHolder extends RecyclerView.ViewHolder {
        public EndCardViewHolder(View itemView) {
            super(itemView);
            // Tapping the end card calls FenrozaApiClient.shareInvite with this list view's
            // context.
            itemView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    FenrozaApiClient.shareInvite(FeedPeopleListView.this.getContext());
                }
            });
        }
    }

    final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    final class PersonViewHolder extends RecyclerView.ViewHolder {
        FeedPeopleCard card;

        public PersonViewHolder(View itemView) {
            super(itemView);
            // Person holders are only created with a FeedPeopleCard, so this cast holds.
            card = (FeedPeopleCard) itemView;
        }
    }
}
