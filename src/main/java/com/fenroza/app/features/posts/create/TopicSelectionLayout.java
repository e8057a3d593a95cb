/*
 * A view with a header for the current topic above a collapsible topic list. Tapping the header
 * toggles the list. Tapping a topic always collapses the list; if that topic is not the current
 * one, the view also recolors and fades in the header, moves the topic to the top of the list and
 * reports it. The fields expanded and selectedTopic are shared between the header click and the
 * row holders, and every change to expanded is reported through onExpandedChanged. setTopics must
 * be called before any row can be tapped, since the row click reads the list back from the
 * RecyclerView's adapter.
 */
package com.fenroza.app.features.posts.create;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.datamodel.Topic;
import com.makefriends.status.video.R;

import java.util.List;

public class TopicSelectionLayout extends FrameLayout {

    private RecyclerView recyclerView;
    private TopicSelectionListener listener;
    /**
     * Starts true; only the header toggle and row clicks change it, and each also sets the list
     * container's visibility to match.
     */
    private boolean expanded;
    /**
     * Null until the first row tap; compared with Topic.equals to detect a repeat choice.
     */
    private Topic selectedTopic;
    View topicListContainer;
    View selectedTopicContainer;

    /**
     * Only the XML-inflation constructor exists, so this view is created from a layout.
     */
    public TopicSelectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.topic_selection_layout, this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        expanded = true;

        selectedTopicContainer = findViewById(R.id.selected_topic_container);
        topicListContainer = findViewById(R.id.topic_list_container);

        selectedTopicContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener learns the new state before the list is shown or hidden.
                expanded = !expanded;
                if (listener != null) {
                    listener.onExpandedChanged(expanded);
                }
                topicListContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Holds a single listener and replaces any earlier one; a null listener is allowed because
     * every call site checks for it.
     */
    public void setOnTopicSelectedListener(TopicSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter keeps this list by reference, and row clicks reorder it in place, so the
     * caller's list changes too and must support remove and add(0, ...).
     */
    public void setTopics(List<Topic> topics) {
        TopicListAdapter topicAdapter = new TopicListAdapter(getContext(), topics);
        recyclerView.setAdapter(topicAdapter);
    }

    final class TopicListAdapter extends RecyclerView.Adapter {

        private Context context;
        List<Topic> topics;

        TopicListAdapter(Context context, List<Topic> topics) {
            this.context = context;
            this.topics = topics;
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // With a null parent the item's XML layout params are lost, so explicit full-width,
            // wrap-content params are applied.
            View itemView = LayoutInflater.from(context).inflate(R.layout.topic_list_item, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            return new TopicItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
            TopicItemViewHolder topicViewHolder = (TopicItemViewHolder) v;
            Topic topic = topics.get(position);
            topicViewHolder.topic = topic;
            // colorCode must be bare hex digits, and topic.id must parse as an int, or binding
            // throws.
            topicViewHolder.backgroundView.setBackgroundColor(Color.parseColor("#" + topic.colorCode));
            // The id is still parsed, but no icon is set
            Integer.parseInt(topic.id);
            // Resource id 0 clears any image left in a recycled holder.
            topicViewHolder.imageView.setImageResource(0);
            topicViewHolder.titleView.setText(topic.title);
        }
    }

    final class TopicItemViewHolder extends RecyclerView.ViewHolder implements OnClickListener {

        Topic topic;
        View backgroundView;
        ImageView imageView;
        TextView titleView;

        public TopicItemViewHolder(View v) {
            super(v);
            backgroundView = v.findViewById(R.id.image_background);
            imageView = (ImageView) v.findViewById(com.facebook.R.id.image);
            titleView = (TextView) v.findViewById(com.facebook.R.id.title);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The list collapses on every tap, including a tap on the topic already selected.
            expanded = false;
            if (listener != null) {
                listener.onExpandedChanged(false);
            }
            topicListContainer.setVisibility(View.GONE);

            // Reselecting the current topic stops here, after collapsing, with no header
            // animation, no reordering and no onTopicSelected call.
            if (topic.equals(selectedTopic)) {
                return;
            }
            // findViewById here is the enclosing layout's method, so it finds the header views,
            // not views inside the tapped row.
            View selectedTopicContainerBackgroundView = findViewById(R.id.selected_topic_container_background);
            selectedTopicContainerBackgroundView.setBackgroundColor(Color.parseColor("#" + topic.colorCode));
            ImageView selectedTopicImageView = (ImageView) findViewById(R.id.selected_topic_image);
            Integer.parseInt(topic.id);
            selectedTopicImageView.setImageResource(0);
            TextView selectedTopicTitleView = (TextView) findViewById(R.id.selected_topic_title);


            // Fades the header background from transparent to opaque over 250 ms to mark the
            // change of topic.
            ObjectAnimator animator = ObjectAnimator.ofFloat(selectedTopicContainerBackgroundView, "alpha", 0, 1);
            animator.setDuration(250);
            animator.start();

            selectedTopicTitleView.setTextColor(Color.parseColor("#" + topic.colorCode));
            selectedTopicTitleView.setText(topic.title);

            TopicListAdapter topicListAdapter = (TopicListAdapter) recyclerView.getAdapter();
            List<Topic> topics = topicListAdapter.topics;
            selectedTopic = topic;
            // Moves the pick to the front: with [A, B, C] and C tapped, remove gives [A, B] and
            // add(0, C) gives [C, A, B]; remove uses equals and drops only the first match.
            topics.remove(selectedTopic);
            topics.add(0, selectedTopic);
            // A full refresh is used because removing and inserting can shift every row.
            topicListAdapter.notifyDataSetChanged();

            // The listener hears of the new topic only after the header and list have been
            // updated.
            if (listener != null) {
                listener.onTopicSelected(topic);
            }
        }
    }

    /**
     * Implemented by the host to receive a newly chosen topic and each collapse or expand of the
     * list.
     */
    public interface TopicSelectionListener {

        void onTopicSelected(Topic topic);

        void onExpandedChanged(boolean expanded);

    }
}
