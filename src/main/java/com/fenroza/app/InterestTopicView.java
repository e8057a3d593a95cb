/*
 * Tile for one topic that the user follows or unfollows by tapping. The adapter sets topic and
 * listener and fills the visible fields. A tap changes the tile's look at once and sends the
 * change to the server. On a pass response the change is saved to the local topic database and the
 * server's new count goes to the listener; a non-pass response or a network failure puts the tile
 * back the way it was. The listener also supplies the current following count, which stops the
 * user from going below five followed topics.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.custom.widgets.TopicTileImageView;
import com.fenroza.app.datamodel.Topic;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class InterestTopicView extends LinearLayout implements View.OnClickListener {
    /**
     * Shared by all tiles, so a new message cancels the one still on screen instead of queueing
     * behind it.
     */
    private static Toast toast;
    /**
     * Set by the adapter in getView; onClick needs both it and listener to be set.
     */
    Topic topic;
    TextView titleView;
    TopicTileImageView pictureView;
    ImageView selectedIconView;
    ImageView unselectedIconView;
    /**
     * A zero-saturation filter that shows the picture in grayscale for topics that are not
     * followed.
     */
    ColorMatrixColorFilter grayFilter;
    private Context context;
    /**
     * The topic with this id can never be unfollowed; it is compared with topic.id after parsing
     * that id as an integer.
     */
    private int lockedTopicId = 10;
    private InterestsListAdapter.InterestsListAdapterListener listener;

    public InterestTopicView(Context context) {
        super(context);
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.cardview_topic, this);
        titleView = (TextView) v.findViewById(com.facebook.R.id.text);
        pictureView = (TopicTileImageView) v.findViewById(R.id.picture);
        selectedIconView = (ImageView) v.findViewById(R.id.selectedIcon);
        unselectedIconView = (ImageView) v.findViewById(R.id.unselectedIcon);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(matrix);

        v.findViewById(R.id.topic_layout).setOnClickListener(this);
    }

    private static void showToast(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public final void onClick(View v) {
        if (v.getId() == R.id.topic_layout) {
            if (topic.isFollowing) {
                // The locked topic is checked before the count, so its message shows even when
                // more than five topics are followed.
                if (lockedTopicId == Integer.parseInt(topic.id)) {
                    showToast(getContext(), topic.title + " can't be unfollowed");
                    return;
                } else if (this.listener.getFollowingCount() <= 5) {
                    showToast(getContext(), "You need to pick at least 5");
                    return;
                } else {
                    // The tile shows the unfollowed state before the server answers; both
                    // callbacks below undo this unless the response passes.
                    topic.isFollowing = false;
                    selectedIconView.setVisibility(View.INVISIBLE);
                    unselectedIconView.setVisibility(View.VISIBLE);
                    pictureView.setColorFilter(grayFilter);
                    FenrozaApiClient.getApi().unfollowTopic(topic.id, new Callback<ApiResponse>() {
                        public final void success(ApiResponse apiResponse, Response response) {
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                // The total comes from the server's number_of_topics rather than a
                                // local count, so the listener gets the server's figure.
                                int followingCount = apiResponse.getAsJsonObject().get("number_of_topics").getAsInt();
                                topic.isFollowing = false;
                                TopicDatabaseHelper.getInstance(InterestTopicView.this.getContext()).updateFollowing(topic);
                                listener.onTopicFollowChanged(followingCount, topic.id, false);
                                return;
                            }
                            // Server rejected the unfollow: restore the followed state
                            topic.isFollowing = true;
                            selectedIconView.setVisibility(View.VISIBLE);
                            unselectedIconView.setVisibility(View.INVISIBLE);
                            pictureView.setColorFilter(null);
                        }

                        public final void failure(RetrofitError error) {
                            topic.isFollowing = true;
                            selectedIconView.setVisibility(View.VISIBLE);
                            unselectedIconView.setVisibility(View.INVISIBLE);
                            pictureView.setColorFilter(null);
                        }
                    });
                }
                return;
            }

            // Following has no count check; the tile switches to the followed state at once and is
            // switched back below if the request does not pass.
            topic.isFollowing = true;
            selectedIconView.setVisibility(View.VISIBLE);
            unselectedIconView.setVisibility(View.INVISIBLE);
            pictureView.setColorFilter(null);
            FenrozaApiClient.getApi().followTopic(topic.id, new Callback<ApiResponse>() {
                public final void success(ApiResponse apiResponse, Response response) {
                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        int followingCount = apiResponse.getAsJsonObject().get("number_of_topics").getAsInt();
                        topic.isFollowing = true;
                        TopicDatabaseHelper.getInstance(InterestTopicView.this.getContext()).updateFollowing(topic);
                        listener.onTopicFollowChanged(followingCount, topic.id, true);
                        return;
                    }
                    topic.isFollowing = false;
                    selectedIconView.setVisibility(View.INVISIBLE);
                    unselectedIconView.setVisibility(View.VISIBLE);
                    pictureView.setColorFilter(grayFilter);
                }

                public final void failure(RetrofitError error) {
                    topic.isFollowing = false;
                    selectedIconView.setVisibility(View.INVISIBLE);
                    unselectedIconView.setVisibility(View.VISIBLE);
                    pictureView.setColorFilter(grayFilter);
                }
            });
        }
    }

    /**
     * Must be called before the tile can be clicked, since onClick calls
     * listener.getFollowingCount.
     */
    public final void setInterestsListAdapterListener(InterestsListAdapter.InterestsListAdapterListener listener) {
        this.listener = listener;
    }
}
