/*
 * Adapts a Gson array of entries to RecyclerView content rows; headers and footers are counted by
 * the base class. Each entry is either a {"poll": ...} object shown as a PollCardView, or an
 * object whose type marks the end of the list, shown as a ResultEndView with a matching message.
 * On bind the adapter hands each card its poll, the shared items array, its position and the
 * listener, then rebuilds the card's option rows. Votes made on a card are written back into this
 * same array. setItems appends, so the array only grows.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenroza.app.features.polls.ListUserAnsweredPollActivity;
import com.makefriends.status.video.R;

public final class PollsAdapter extends HeaderFooterRecyclerAdapter {

    /**
     * Content view types; getContentItemViewType returns one of these three for every entry.
     */
    public final int VIEW_TYPE_POLL = 0;
    public final int VIEW_TYPE_END = 1;
    public final int VIEW_TYPE_IMPROVE = 2;

    private Context context;
    private PollListener listener;
    /**
     * Shared by reference with every bound card, which writes updated polls back into it.
     */
    public JsonArray items;
    /**
     * Copied into a card only when that card is created, and only if non-null; cards already built
     * keep their earlier value.
     */
    public String userId;



    /**
     * The given array is stored as is, so later changes made through that reference appear in the
     * list.
     */
    public PollsAdapter(Context context, JsonArray items, PollListener pollListener) {
        super();
        this.context = context;
        this.listener = pollListener;
        this.items = items;
    }

    public final void setItems(JsonArray items) {
        // Appends to the existing array rather than replacing it, then redraws every row.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public final int getContentCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int itemType) {
        // Every type other than VIEW_TYPE_POLL becomes a ResultEndView.
        if(itemType == VIEW_TYPE_POLL) {
            // Width matches the parent and height wraps the content.
            PollCardView pollCard = new PollCardView(context);
            pollCard.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if(userId != null) {
                pollCard.setUserId(userId);
            }
            return new PollViewHolder(pollCard);

        } else {
            ResultEndView resultEndView = new ResultEndView(context);
            String message = "";

            // Types 1 and 2 each pick their own message; any other type would leave the message
            // empty.
            switch (itemType) {
                case VIEW_TYPE_END: {
                    message = context.getString(R.string.no_more_polls);
                    break;
                }
                case VIEW_TYPE_IMPROVE: {
                    message = context.getString(R.string.no_more_polls_to_improve);
                    break;
                }
            }

            resultEndView.setResultEndMessage(message);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(resultEndView){
            };
        }



    }

    @Override
    public final int getContentItemViewType(int position) {
        String type = "";
        // Debug text that is built but never used.
        new StringBuilder("kiwi getMainItemType position = ").append(position).append("headr/footer = ").append(getHeaderCount())
                .append(" / ").append(getFooterCount()).append(" size = ").append(items.size());

        JsonObject itemObj = items.get(position) != null ? (JsonObject)items.get(position) : null;
        if (itemObj != null && itemObj.has("type")) {
            type = itemObj.getAsJsonPrimitive("type").getAsString();
        }
        // Entries without a type string, including ordinary poll wrappers, fall through to
        // VIEW_TYPE_POLL.
        if("POLLS_END".equals(type)) {
            return VIEW_TYPE_END;
        }
        else if("IMPROVE_POLLS_END".equals(type)) {
            return VIEW_TYPE_IMPROVE;
        }
        return VIEW_TYPE_POLL;

    }

    @Override
    public final void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {

        // End markers need no binding; only poll rows are filled in.
        if(getContentItemViewType(position) == VIEW_TYPE_POLL) {
            final PollCardView card = ((PollViewHolder) holder).pollCard;
            // The card is recycled, so the previous poll's image is cleared before the new one
            // loads.
            card.questionImage.setImageBitmap(null);
            card.position = position;

            // The poll object is shared, not copied, so applyVote on this card changes the entry
            // held in items.
            JsonObject poll = card.poll = ((JsonObject) items.get(position)).getAsJsonObject("poll");
            card.items = items;
            card.listener = listener;

            if (poll.has("question")) {
                card.question.setText(card.poll.getAsJsonPrimitive("question").getAsString());
            }

            // total_votes is always read here but shown only to onboarded users.
            Long vc = card.poll.getAsJsonPrimitive("total_votes").getAsLong();

            boolean isOnboarded = AppPrefs.getPreferences().getBoolean("is_onboarded", false);

            if (isOnboarded) {

                card.optionCount.setText(vc.toString());
                card.opinionCountView.setVisibility(View.VISIBLE);
                card.opinionCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The URL is read at click time from card.poll, so it follows whichever
                        // poll the card was last bound to.
                        String pollUrl = card.poll.getAsJsonPrimitive("unique_url").getAsString();
                        Intent intent = new Intent(card.context, ListUserAnsweredPollActivity.class);
                        intent.putExtra("pollUrl", pollUrl);
                        card.context.startActivity(intent);
                    }
                });
            } else {
                card.opinionCountView.setVisibility(View.GONE);
            }

            {
                JsonArray topics = card.poll.getAsJsonArray("topics");
                // Assumes at least one topic; only the first is shown.
                JsonObject topic = (JsonObject) topics.get(0);
                card.topic = topic.getAsJsonPrimitive("topic").getAsString();
                String color = topic.getAsJsonPrimitive("color_code").getAsString();
                card.questionTopic.setText(card.topic);
                // color_code is stored without the leading '#'; for example FF5722 becomes #FF5722
                // for Color.parseColor.
                card.questionTopic.setTextColor(Color.parseColor("#"+color));
                card.questionTopic.setAllCaps(true);
            }

            JsonArray images = card.poll.getAsJsonArray("image");



            if (images.size() != 0) {

                String imageUrl = ((JsonObject)images.get(0)).getAsJsonPrimitive("image").getAsString();
                int resizedHeight = ((JsonObject)images.get(0)).getAsJsonPrimitive("resized_height").getAsInt();

                // The URL is kept under the question_image key, so the view records which image it
                // should show.
                card.questionImage.setTag(R.id.question_image, imageUrl);
                try {
                    // A placeholder is set before loading starts. An OutOfMemoryError while
                    // setting it is caught and printed, and loading continues.
                    card.questionImage.setImageResource(R.drawable.opinion_static_bgr_monogram);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
                ImageUtils.loadUrlSafe(card.context, imageUrl, card.questionImage);


                // resized_height is in dp. The product is cast to int after multiplying, so 300 at
                // density 2.75 gives 825 px.
                card.overlayImage.getLayoutParams().height = (int) (card.context.getResources().getDisplayMetrics().density * resizedHeight);
                card.overlayImage.requestLayout();

                // Same dp-to-pixel conversion as the overlay, so both views get one height.
                card.questionImage.getLayoutParams().height = (int) (card.context.getResources().getDisplayMetrics().density * resizedHeight);
                card.questionImage.requestLayout();
            } else {
                card.questionImage.setTag(R.id.question_image, null);
                // Without an image both views collapse to zero height and the tag is cleared, so a
                // recycled card shows no leftover image area.
                card.overlayImage.getLayoutParams().height = 0;
                card.overlayImage.requestLayout();
                card.questionImage.getLayoutParams().height = 0;
                card.questionImage.requestLayout();
            }

            // Rows from the previous bind are dropped. New ones are added in options array order,
            // which applyVote relies on when it pairs option i with child i.
            card.optionsLayout.removeAllViews();

            JsonArray options = card.poll.getAsJsonArray("options");
            for (int j = 0; j < options.size(); j++) {
                JsonObject option = options.get(j).getAsJsonObject();
                PollCardView.OpinionView opinionView = card.new OpinionView(card.context, option);
                opinionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                card.optionsLayout.addView(opinionView);
            }
        }

    }

    /**
     * Called after the server accepts a vote and before the card updates its local counts:
     * onVoteChanged when an earlier vote was replaced, onVoteSubmitted for a first vote.
     */
    public interface PollListener {
        void onVoteChanged(Long pollId);
        void onVoteSubmitted(Long pollId);
    }

    /**
     * Keeps the card typed so onBindContentViewHolder can reach it without casting the item view
     * again.
     */
    final class PollViewHolder extends RecyclerView.ViewHolder {
        PollCardView pollCard;

        public PollViewHolder(View itemView) {
            super(itemView);
            pollCard = (PollCardView) itemView;
        }
    }
}
