/*
 * Shows the topics the user follows as a vertical list and returns the one that is tapped.
 * onCreate sets up the header, then loads the followed topics once from TopicDatabaseHelper and
 * hands them to a TopicAdapter. Tapping a row puts its Topic in the result under "selected_topic"
 * with RESULT_OK and finishes the activity.
 */
package com.fenroza.app.features.posts.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.MainActivity;
import com.fenroza.app.TopicDatabaseHelper;
import com.fenroza.app.common.fragment.HeaderFragment;
import com.fenroza.app.datamodel.Topic;
import com.makefriends.status.video.R;

import java.util.List;

public class TopicSelectionActivity extends MainActivity {

    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_selection);
        // The layout's R.id.header fragment must be a HeaderFragment, or this cast fails when the
        // activity opens.
        HeaderFragment headerFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.header);
        headerFragment.showBackButton();
        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setText(R.string.change_interest_header);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Loaded once when the activity is created; the list is not refreshed while the activity
        // stays open.
        List<Topic> topics = TopicDatabaseHelper.getInstance(this).getFollowedTopics();
        TopicAdapter topicAdapter = new TopicAdapter(this, topics);
        recyclerView.setAdapter(topicAdapter);
    }

    public final class TopicAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<Topic> topics;

        TopicAdapter(Context context, List<Topic> topics) {
            this.context = context;
            this.topics = topics;
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // With a null parent the item layout's own root layout params are dropped, so
            // full-width, wrap-content params are set by hand.
            View itemView = LayoutInflater.from(context).inflate(R.layout.topic_list_item, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            return new TopicViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
            TopicViewHolder topicViewHolder = (TopicViewHolder) v;
            Topic topic = topics.get(position);
            topicViewHolder.topic = topic;
            // colorCode must be hex digits without the '#', e.g. "3F51B5" becomes "#3F51B5";
            // parseColor throws IllegalArgumentException otherwise, and the next step throws
            // NumberFormatException if topic.id is not an integer.
            topicViewHolder.backgroundView.setBackgroundColor(Color.parseColor("#" + topic.colorCode));
            // The id is still parsed, but no icon is set
            Integer.parseInt(topic.id);
            // Resource id 0 clears the image, so a recycled holder shows no icon left over from an
            // earlier topic.
            topicViewHolder.imageView.setImageResource(0);
            topicViewHolder.titleView.setText(topic.title);
        }
    }

    /**
     * An inner class, so a tap can set the activity's result and finish it; topic is set again on
     * every bind, so a recycled holder returns the topic it currently shows.
     */
    final class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Topic topic;
        View backgroundView;
        ImageView imageView;
        TextView titleView;

        public TopicViewHolder(View v) {
            super(v);
            backgroundView = v.findViewById(R.id.image_background);
            // The image and title views are looked up through com.facebook.R ids, which must match
            // the ids used in topic_list_item.
            imageView = (ImageView) v.findViewById(com.facebook.R.id.image);
            titleView = (TextView) v.findViewById(com.facebook.R.id.title);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            // The Topic object itself goes into the result, so Topic must be Serializable or
            // Parcelable for this putExtra overload to apply.
            intent.putExtra("selected_topic", topic);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
