/*
 * Shows a list of topics as tile rows, each with a name, an image and a tick mark. Tapping a row
 * moves the tick to it, redraws the list and passes that topic to the abstract onTopicPicked. The
 * single selected index is shared by getView and the row click handler.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.TopicTileImageView;
import com.fenroza.app.datamodel.Topic;
import com.makefriends.status.video.R;

import java.util.List;

public abstract class TopicPickerAdapter extends BaseAdapter {
    public List<Topic> topics;
    Context context;
    /**
     * -1 means no row is ticked. It holds at most one position at a time.
     */
    private int selectedPosition = -1;

    public TopicPickerAdapter(Context context, List<Topic> topics) {
        this.context = context;
        this.topics = topics;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Rows read topics directly, so getItem and getItemId are never used for lookup here.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public abstract void onTopicPicked(Topic topic);

    @Override
    public int getCount() {
        // topics must be non-null, because the count comes straight from its size.
        return topics.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TopicItemView itemView;
        // Recycled rows are reused as TopicItemView, and position is rewritten on every bind so
        // that a tap reports the row's current topic.
        if (convertView != null) {
            itemView = (TopicItemView) convertView;
        } else {
            itemView = new TopicItemView(context);
        }

        itemView.position = position;

        Topic topic = topics.get(position);

        itemView.nameView.setText(topic.title);

        itemView.imageView.loadTopicImage(topic.id, topic.imageUrl);

        // Rebinding each row after notifyDataSetChanged moves the tick to the newly selected
        // position only.
        itemView.tickMark.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        return itemView;
    }

    final class TopicItemView extends LinearLayout implements
            View.OnClickListener {

        TextView nameView;

        TopicTileImageView imageView;

        View tickMark;

        /**
         * Index into topics, refreshed by getView each time the row is bound.
         */
        int position;

        public TopicItemView(Context context) {
            super(context);

            // The layout is inflated into this view, so the returned view is this row itself.
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_interest_picker, this);
            nameView = (TextView) v.findViewById(R.id.fragment_feed_create_post_topic_popup_name);
            imageView = (TopicTileImageView) v.findViewById(R.id.fragment_feed_create_post_topic_popup_Image);
            tickMark = this.findViewById(R.id.fragment_feed_create_post_topic_popup_tick_mark);
            v.findViewById(R.id.topic_layout).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the topic_layout child has this listener. Taps update the selection before
            // notifying, so the tick is already moving when onTopicPicked runs.
            if (view.getId() == R.id.topic_layout) {
                selectedPosition = position;
                notifyDataSetChanged();
                onTopicPicked(topics.get(position));
            }
        }
    }
}
