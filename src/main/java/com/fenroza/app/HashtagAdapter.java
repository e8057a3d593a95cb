/*
 * Feeds a RecyclerView of hashtag rows split by one section header. The constructor seeds the list
 * with a sentinel ChatSummary, separator, and its current index decides which row is the header.
 * Rows ahead of it form the first section and rows after it sit under the header. Each normal row
 * wraps a HashtagViewHolder that does the binding, and a row whose id is "PRE_LOADER" shows a
 * looping loader driven by a repeating timer. Timers are cancelled on rebinding and on recycling,
 * and join taps and finished loads come back through a RowListener into the adapter's listener and
 * list.
 */
package com.fenroza.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenroza.app.features.hashtags.MessageCycleTask;
import com.fenroza.app.features.hashtags.HashtagViewHolder;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.Timer;

public final class HashtagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type returned for the separator's position; every other row reports 0, so this value
     * only has to differ from 0.
     */
    public static int VIEW_TYPE_HEADER = 19;
    public ArrayList<ChatSummary> items;
    /**
     * Sentinel entry marking where the header sits. Its position is found with indexOf on each
     * call, so inserting ahead of it moves the header down: starting from [separator],
     * addItemAt(a, 0) gives [a, separator] and the header moves to position 1.
     */
    public ChatSummary separator;
    private HashtagItemClickListener itemClickListener;
    private Context context;

    public HashtagAdapter(Context context, HashtagItemClickListener itemClickListener) {
        this.items = new ArrayList<>();
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.separator = new ChatSummary();
        this.items.add(this.separator);
    }

    public final ArrayList<ChatSummary> getItemsBeforeSeparator() {
        // Copies the rows ahead of the separator into a new list, so changing the result leaves
        // items untouched; with the separator at index 3 it returns entries 0 to 2, and it returns
        // null when the separator is absent.
        int index = this.items.indexOf(this.separator);
        if (index != -1) {
            return new ArrayList(this.items.subList(0, index));
        }
        return null;
    }

    public final void addItem(ChatSummary item) {
        // Appends at the end, which is below the header because the separator is already in the
        // list.
        this.items.add(item);
    }

    public final void addItemAt(ChatSummary item, int index) {
        this.items.add(index, item);
    }

    @Override
    public final int getItemViewType(int position) {
        if (position == this.items.indexOf(this.separator)) {
            return VIEW_TYPE_HEADER;
        }
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hashtag_section_header, parent, false);
            return new HeaderViewHolder(headerView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hashtag_view_holder, parent, false);
        return new HashtagItemViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The separator is fetched here too, but for the header position only the holder's title
        // is set.
        ChatSummary item = this.items.get(position);
        if (position == this.items.indexOf(this.separator)) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.titleView.setText("OTHERS ARE ALREADY TALKING IN...");
            return;
        }
        HashtagItemViewHolder vh = (HashtagItemViewHolder) holder;
        HashtagViewHolder viewHolder = vh.hashtagViewHolder;
        // replaceOnly follows whether the user created the hashtag and is passed into the holder's
        // setters below.
        viewHolder.replaceOnly = item.isUserCreatedHashtag();
        viewHolder.meetup = item;
        viewHolder.setHashtagTitle(item);
        // Placeholder row: a looping Lottie loader replaces the people strip, and a timer runs
        // MessageCycleTask first after 50 ms and then every 1000 ms.
        if (item.getId().equals("PRE_LOADER")) {
            viewHolder.overlappingQueueLayoutRecentPeople.setVisibility(View.GONE);
            viewHolder.lottieAnimationViewLoader.setVisibility(View.VISIBLE);
            viewHolder.lottieAnimationViewLoader.setAnimation("hashtag_loader_finding.json");
            viewHolder.lottieAnimationViewLoader.setRepeatCount(ValueAnimator.INFINITE);
            viewHolder.lottieAnimationViewLoader.playAnimation();
            viewHolder.textViewFromFirstName.setText("");
            // Any earlier timer on this reused holder is cancelled first, so only one task runs
            // per holder.
            viewHolder.cancelLoaderTimer();
            viewHolder.loaderTimer = new Timer();
            viewHolder.loaderTimer.schedule(new MessageCycleTask(viewHolder, item), 50, 1000);
            viewHolder.setEmptyLayoutVisible(false);
            viewHolder.setJoinButtonState(viewHolder.replaceOnly);
            viewHolder.mainContainer.setOnClickListener(null);
            viewHolder.imageViewHashtag.setOnClickListener(null);
            viewHolder.overlappingQueueLayoutRecentPeople.setOnClickListener(null);
            viewHolder.avatarAdapter.clickListener = null;
            viewHolder.overlappingQueueLayoutRecentPeople.removeAllViewsInLayout();
            viewHolder.overlappingQueueLayoutRecentPeople.setOnClickListener(null);
            viewHolder.avatarAdapter.clickListener = null;
            viewHolder.setActiveUserCount(item, viewHolder.replaceOnly);
            viewHolder.loadHashtagImage(item, viewHolder.replaceOnly);
            return;
        }
        // A holder that last showed the placeholder may still own a running timer, so it is
        // stopped before live data is bound.
        viewHolder.cancelLoaderTimer();
        viewHolder.updateJoinState();
        viewHolder.bindClickListeners(item, viewHolder.replaceOnly);
        viewHolder.loadHashtagImage(item, viewHolder.replaceOnly);
        viewHolder.setJoinButtonState(viewHolder.replaceOnly);
        viewHolder.setRecentPeople(item, false);
        // The last flag is true only with two or more active users; a count of 1 gives false.
        viewHolder.updateLastMessage(item, viewHolder.replaceOnly, item.getActiveUserCount() > 1);
        viewHolder.setActiveUserCount(item, viewHolder.replaceOnly);
        viewHolder.setEmptyLayoutVisible(false);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only item rows own a loader timer; header holders are skipped.
        if (holder instanceof HashtagItemViewHolder) {
            ((HashtagItemViewHolder) holder).hashtagViewHolder.cancelLoaderTimer();
        }
    }

    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textview_title);
        }
    }

    public final class HashtagItemViewHolder extends RecyclerView.ViewHolder {
        public HashtagViewHolder hashtagViewHolder;

        public HashtagItemViewHolder(View itemView) {
            super(itemView);
            // Each item row builds its own HashtagViewHolder over the same itemView, with a
            // RowListener that reports back into this adapter.
            this.hashtagViewHolder = new HashtagViewHolder(HashtagAdapter.this.context , itemView, new HashtagViewHolder.RowListener() {
                @Override
                public void onJoin(ChatSummary item, boolean isJoined) {
                    if (HashtagAdapter.this.itemClickListener != null) {
                        // The row's current adapter position is sent along with the flag from the
                        // holder.
                        HashtagAdapter.this.itemClickListener.onItemClick(item, HashtagItemViewHolder.this.getAdapterPosition(), isJoined);
                    }
                }

                @Override
                public void onDone() {
                    int position = HashtagItemViewHolder.this.getAdapterPosition();
                    // getAdapterPosition gives -1 when the holder no longer maps to an adapter
                    // row, and the guard skips the item lookup in that case.
                    if (position != -1) {
                        items.get(position).setLoading(false);
                    }
                }
            });
        }
    }
}
