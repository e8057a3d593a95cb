/*
 * ListView adapter that puts headerCount blank header views, each at least headerMinHeight pixels
 * tall, ahead of the topic tiles. Each position is shifted by headerCount to index the topic list.
 * getView reuses tiles from convertView and rebinds each one's topic, listener, title, image and
 * follow state.
 */
package com.fenroza.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenroza.app.datamodel.Topic;
import com.makefriends.status.video.R;

import java.util.List;

final public class InterestsListAdapter extends BaseAdapter
{
    /**
     * Set by the owner before layout; getView applies it to each header view it inflates.
     */
    public int headerMinHeight = 0;
    public int headerCount = 0;
    Context context;
    private final String logTag = "InterestsListAdapter";
    private List<Topic> topics;
    private InterestsListAdapterListener listener;


    public InterestsListAdapter(Context context, List<Topic> dataitems, InterestsListAdapterListener _listener)
    {
        this.context = context;
        topics = dataitems;
        listener = _listener;
    }

    public int getCount()
    {
        // Example: headerCount 1 and 10 topics give 11 rows, where row 0 is the header and row 3
        // maps to topics.get(2).
        return headerCount + topics.size();
    }

    public Object getItem(int position)
    {
        // Valid only for positions at or past headerCount; header positions give a negative list
        // index.
        return topics.get(position - headerCount);
    }

    public long getItemId(int position)
    {
        return 0;
    }

    @TargetApi(21)
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Return fake header item.
        if (position < headerCount) {
            // Headers are inflated fresh each time and never reuse convertView.
            View minimumHeightView = LayoutInflater.from(context).inflate(R.layout.view_fake_header, null);
            minimumHeightView.setMinimumHeight(headerMinHeight);
            return minimumHeightView;
        }
        else {
            InterestTopicView view;

            // getItemViewType keeps headers and tiles in separate recycle pools, so a non-null
            // convertView here is a tile and the cast holds.
            if (convertView != null) {
                view = (InterestTopicView) convertView;
            } else {
                view = new InterestTopicView(context);
            }

            view.setInterestsListAdapterListener(listener);

            view.topic = topics.get(position - headerCount);
            view.titleView.setText(view.topic.title);
            view.pictureView.loadTopicImage(view.topic.id, view.topic.imageUrl);
            // Both states are set in full because a recycled tile still shows the look of its
            // previous topic.
            if (view.topic.isFollowing) {
                view.selectedIconView.setVisibility(View.VISIBLE);
                view.unselectedIconView.setVisibility(View.INVISIBLE);
                view.pictureView.setColorFilter(null);
            } else {
                view.selectedIconView.setVisibility(View.INVISIBLE);
                view.unselectedIconView.setVisibility(View.VISIBLE);
                view.pictureView.setColorFilter(view.grayFilter);
            }
            return view;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount) {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Implemented by the screen: tiles call getFollowingCount before an unfollow and
     * onTopicFollowChanged after a server-confirmed change.
     */
    public interface InterestsListAdapterListener {
        void onTopicFollowChanged(int totalCount, String id, boolean isFollowing);
        int getFollowingCount();
    }

}
