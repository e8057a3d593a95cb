/*
 * Drives a two-level expandable list. Each parent row is a topic group and each child row is one
 * suggestion of people to meet. A parent row shows the topic's colour, image and title, with a
 * drop-down arrow when the group has sub-topics. Without sub-topics it shows its single
 * suggestion's name and a women-only icon instead. Tapping a child row, or a parent row that has
 * no sub-topics, collapses every parent and passes the suggestion to the public listener. Parents
 * with sub-topics expand and collapse through the base class.
 */
package com.fenroza.app;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.TopicTileImageView;
import com.fenroza.app.datamodel.Topic;
import com.makefriends.status.video.R;

import java.util.List;

public final class TopicListAdapter extends ExpandableRecyclerAdapter<TopicListAdapter.TopicViewHolder, TopicListAdapter.SubTopicViewHolder> {

    /**
     * Holds the same group list handed to the base adapter.
     */
    List<TopicSuggestionGroup> items;

    /**
     * May be null, in which case child taps only collapse the list and single-suggestion parent
     * taps do nothing.
     */
    public OnTopicClickListener listener;

    /**
     * The list must hold TopicSuggestionGroup items, because the bind methods cast parents and
     * children to the group and suggestion types.
     */
    public TopicListAdapter(List items) {
        super(items);
        this.items = items;
    }

    @Override
    public SubTopicViewHolder onCreateChildViewHolder(ViewGroup parentViewGroup) {
        // The row is inflated without a parent, so the layout parameters are set here to make it
        // full width and wrap its height.
        View childView = LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.layout_sub_topic, null);
        childView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SubTopicViewHolder(childView);
    }

    @Override
    public void onBindChildViewHolder(SubTopicViewHolder childViewHolder, int position, Object data) {
        SubTopicViewHolder holder = childViewHolder;
        // The base adapter passes each child as Object. Children come from getChildItemList, so
        // they are TopicSuggestion instances.
        TopicSuggestion suggestion = (TopicSuggestion) data;

        holder.topicSuggestion = suggestion;

        holder.titleView.setText(suggestion.meet.name);

        // Only the exact string "WOMEN_ONLY" shows the icon. A null type would throw here.
        if (suggestion.meet.peopleToMeetType.equals("WOMEN_ONLY")) {
            holder.womenIcon.setVisibility(View.VISIBLE);
        } else holder.womenIcon.setVisibility(View.GONE);
    }

    @Override
    public TopicViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View parentView = LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.topic_list_item, null);
        parentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TopicViewHolder(parentView);
    }

    @Override
    public void onBindParentViewHolder(TopicViewHolder parentViewHolder, int position, ParentListItem parentData) {
        TopicViewHolder holder = parentViewHolder;
        TopicSuggestionGroup topicSuggestionGroup = (TopicSuggestionGroup) parentData;
        Topic topic = topicSuggestionGroup.topic;

        holder.subTopicGroup = topicSuggestionGroup;

        // colorCode is stored without a leading hash, so "FF5722" becomes "#FF5722". A malformed
        // code makes Color.parseColor throw IllegalArgumentException.
        holder.imageBackground.setBackgroundColor(Color.parseColor("#" + topic.colorCode));

        holder.tileImage.loadTopicImage(topic.id, topic.imageUrl);

        if (topicSuggestionGroup.hasSubTopics()) {
            holder.dropDown.setVisibility(View.VISIBLE);
            // The arrow angle follows holder.isExpanded(): 180 when true, 0 otherwise, matching the end
            // angles animated in onExpansionToggled(boolean).
            holder.dropDown.setRotation(holder.isExpanded() ? 180f : 0f);

            holder.womenIcon.setVisibility(View.GONE);

            holder.titleView.setText(topic.title);
        } else {
            holder.dropDown.setVisibility(View.GONE);

            // A group with no entries has neither sub-topics nor a single suggestion, so it falls
            // back to the topic title with no icon.
            if (topicSuggestionGroup.singleSuggestion != null) {
                holder.titleView.setText(topicSuggestionGroup.singleSuggestion.meet.name);

                if (topicSuggestionGroup.singleSuggestion.meet.peopleToMeetType.equals("WOMEN_ONLY")) {
                    holder.womenIcon.setVisibility(View.VISIBLE);
                } else holder.womenIcon.setVisibility(View.GONE);
            } else {
                holder.titleView.setText(topic.title);
                holder.womenIcon.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Receives the suggestion of a tapped child row, or of a tapped parent that has no sub-topics.
     */
    public interface OnTopicClickListener {
        void onTopicClick(TopicSuggestion suggestion);
    }

    final class SubTopicViewHolder extends ChildViewHolder implements View.OnClickListener {

        /**
         * Set on each bind, so a recycled holder always reports the suggestion it currently shows.
         */
        TopicSuggestion topicSuggestion;

        TextView titleView;

        ImageView womenIcon;

        /**
         * The whole row is the click target.
         */
        public SubTopicViewHolder(View parentView) {
            super(parentView);
            titleView = (TextView) parentView.findViewById(R.id.title);
            womenIcon = (ImageView) parentView.findViewById(R.id.women_icon);
            parentView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // collapseAllParents() runs before the listener check, so it runs even when no listener is set.
            TopicListAdapter.this.collapseAllParents();
            if (TopicListAdapter.this.listener != null)
                TopicListAdapter.this.listener.onTopicClick(topicSuggestion);
        }
    }

    final class TopicViewHolder extends ParentViewHolder {

        View imageBackground;

        TopicTileImageView tileImage;

        TextView titleView;

        View dropDown;

        /**
         * Set on each bind and read by onClick to choose between expanding and reporting a single
         * suggestion.
         */
        TopicSuggestionGroup subTopicGroup;

        ImageView womenIcon;

        public TopicViewHolder(View parentView) {
            super(parentView);
            imageBackground = parentView.findViewById(R.id.image_background);
            tileImage = (TopicTileImageView) parentView.findViewById(R.id.image);
            titleView = (TextView) parentView.findViewById(R.id.title);
            dropDown = parentView.findViewById(R.id.drop_down);
            womenIcon = (ImageView) parentView.findViewById(R.id.women_icon);
        }

        @Override
        public void onExpansionToggled(boolean wasExpanded) {
            // Pivots are centred first so the arrow spins in place, reaching 0 when wasExpanded is
            // true and 180 otherwise over 200 ms.
            super.onExpansionToggled(wasExpanded);
            dropDown.setPivotX(dropDown.getMeasuredWidth() / 2);
            dropDown.setPivotY(dropDown.getMeasuredHeight() / 2);
            dropDown.animate().setDuration(200).rotation(wasExpanded ? 0f : 180f).start();
        }

        @Override
        public void onClick(View v) {
            // Groups with sub-topics use the base click. Others report singleSuggestion directly,
            // and with no listener set nothing happens, not even collapseAllParents().
            if (subTopicGroup.hasSubTopics())
                super.onClick(v);
            else {
                if (TopicListAdapter.this.listener != null) {
                    TopicListAdapter.this.collapseAllParents();
                    if (subTopicGroup.singleSuggestion != null)
                        TopicListAdapter.this.listener.onTopicClick(subTopicGroup.singleSuggestion);
                }
            }
        }
    }
}
