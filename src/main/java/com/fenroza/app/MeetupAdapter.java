/*
 * Adapts a list of chat summaries into meetup rows inside a header-and-footer RecyclerView
 * adapter. When the saved location preference is empty, an extra location prompt sits at content
 * position 0 and every summary shifts down by one. Tapping the prompt's join button opens the
 * location collection screen. All other rows are programmatic MessageSummaryCard views, typed as
 * hashtag or plain meetup from each summary's type. The preference is read on every call, so the
 * count, view types and binding stay consistent only if the list is refreshed after the location
 * is saved.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.features.onboarding.CollectLocationActivity;
import com.makefriends.status.video.R;

import java.util.ArrayList;

public final class MeetupAdapter extends HeaderFooterRecyclerAdapter {

    final class MeetupViewHolder extends RecyclerView.ViewHolder {
        private ImageView meetupImage;
        TextView boldTitle;
        Button joinButton;

        public MeetupViewHolder(View itemView) {
            super(itemView);
            meetupImage = (ImageView) itemView.findViewById(R.id.meetup_image);
            boldTitle = (TextView) itemView.findViewById(R.id.bold_title);
            joinButton = (Button) itemView.findViewById(R.id.join_button);

        }
    }

    Context context;
    MessageSummaryCard.MessageSummaryListener itemListener;
    /**
     * -1 means no card is selected; bind receives true only for the card whose adapter position
     * equals this value.
     */
    public int selectedPosition = -1;

    public ArrayList<ChatSummary> items = new ArrayList<>();

    public MeetupAdapter(Context context, MessageSummaryCard.MessageSummaryListener itemListener) {
        this.context = context;
        this.itemListener = itemListener;
    }


    @Override
    public final int getContentItemViewType(int position) {


        // An empty location adds the prompt row. For example, with three items the content count
        // is 4, position 0 is the prompt and position 2 maps to items.get(1).
        if (AppPrefs.getPreferences().getString("location", "").isEmpty()) {

            // 299 is the prompt's view type and must match the check in onCreateContentViewHolder.
            if (position == 0) return 299;
            else {
                ChatSummary summary = items.get(position-1);
                if(summary.getType().equals(ChatSummary.MEETUP_HASHTAG)){
                    return ChatSummary.TYPE_MEETUP_HASHTAG;
                }else {
                    return ChatSummary.TYPE_MEETUP;
                }
            }
        } else {

            ChatSummary summary = items.get(position);
            if(summary.getType().equals(ChatSummary.MEETUP_HASHTAG)){
                return ChatSummary.TYPE_MEETUP_HASHTAG;
            }else {
                return ChatSummary.TYPE_MEETUP;
            }
        }
    }


    @Override
    public final void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (AppPrefs.getPreferences().getString("location", "").isEmpty()) {

            if (position == 0) {
                final MeetupViewHolder h = (MeetupViewHolder) holder;

                // The bold font is reloaded from assets each time the prompt is bound.
                Typeface semiBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
                h.boldTitle.setTypeface(semiBoldFont);

                h.joinButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CollectLocationActivity.class);
                        intent.putExtra("location",true);
                        context.startActivity(intent);
                    }
                });

            } else {
                // The card receives the shifted adapter position rather than the item index, so
                // the selection check compares like with like.
                ChatSummary summary = items.get(position - 1);
                ((MessageSummaryCard) holder.itemView).bind(summary, position, position == selectedPosition);
            }

        } else {

            ChatSummary summary = items.get(position);
            ((MessageSummaryCard) holder.itemView).bind(summary, position, position == selectedPosition);

        }
    }


    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, final int viewType) {
        if (viewType == 299) {
            final View view = LayoutInflater.from(context).inflate(R.layout.get_location_card_view, parent, false);
            return new MeetupViewHolder(view);
        }

        // Both hashtag and plain meetup types use the same MessageSummaryCard, so the type
        // difference only matters if the card itself reacts to it.
        final MessageSummaryCard view = new MessageSummaryCard(context, this.itemListener);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GenericViewHolder(view);

    }


    @Override
    public final void setHasStableIds(boolean hasStableIds) {
        // Ignores the argument and always turns stable ids off, since getItemId returns the
        // position, which changes whenever the prompt row appears or disappears.
        super.setHasStableIds(false);
    }


    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final int getContentCount() {

        // Counts the prompt row whenever the saved location is empty, matching the offset used by
        // getContentItemViewType and onBindContentViewHolder.
        if (AppPrefs.getPreferences().getString("location", "").isEmpty()) {
            return items.size() + 1;
        } else {
            return items.size();
        }

    }
}
