/*
 * Supplies the content rows of a HeaderFooterRecyclerAdapter, showing each element of a JSON array
 * as a FeedPostCardView card with a single view type. Counting and binding read the public items
 * array on each call, so a caller that changes it must also notify the adapter.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public final class UserCardAdapter extends HeaderFooterRecyclerAdapter {
    private Context context;
    public JsonArray items;

    public UserCardAdapter(Context context, JsonArray items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Each element must be a JSON object, since it is cast to JsonObject before being handed to
     * the card.
     */
    @Override
    public final void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CardViewHolder) holder).cardView.setPostData((JsonObject) items.get(position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup, int viewType) {
        FeedPostCardView cardView = new FeedPostCardView(context, 2);
        // Cards fill the row width and take the height of their content.
        cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CardViewHolder(cardView);
    }

    @Override
    public final int getContentItemViewType(int position) {
        return 0;
    }

    @Override
    public final int getContentCount() {
        return items.size();
    }

    final class CardViewHolder extends RecyclerView.ViewHolder {
        FeedPostCardView cardView;

        public CardViewHolder(View itemView) {
            super(itemView);
            cardView = (FeedPostCardView) itemView;
        }
    }
}
