/*
 * Lists every topic from the local topic database in a grid with a quick-return header, tracks
 * follow and unfollow changes, and sends those changes through the API when the fragment pauses.
 * onViewCreated starts a background task that reads all topics. Its onPostExecute hides the
 * progress bar, recounts followed topics and installs an InterestsListAdapter. The adapter's
 * listener writes back into followingCount and followingStates, and onPause posts followingStates
 * through processFeedOnTopics with a callback that ignores both success and failure.
 */
package com.fenroza.app.features.improvenetwork;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.InterestsListAdapter;
import com.fenroza.app.TopicDatabaseHelper;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.common.fragment.QuickReturnFragment;
import com.fenroza.app.custom.observablescrollview.ObservableGridView;
import com.fenroza.app.datamodel.Topic;
import com.makefriends.status.video.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FollowingInterestsFragment extends QuickReturnFragment {

    private final String tag = "FollowingInterestsFrag";

    View rootView;

    ObservableGridView gridView;

    /**
     * Maps topic to its latest follow state, so toggling one topic several times leaves a single
     * entry holding the last value.
     */
    Map<String, Boolean> followingStates = new HashMap<String, Boolean>();

    /**
     * Seeded from the number_of_topics preference, defaulting to 1, and replaced by a count from
     * the database once topics load.
     */
    int followingCount;

    /**
     * Stays 0 until the posted runnable in onCreateView has run after layout.
     */
    int headerHeight;

    public FollowingInterestsFragment() {
        followingCount = AppPrefs.getPreferences().getInt("number_of_topics", 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives activity recreation, so followingStates and
        // followingCount carry over instead of being reset.
        setRetainInstance(true);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_following_interests, container, false);

        gridView = (ObservableGridView) rootView.findViewById(R.id.fragment_follower_gridview);

        ViewUtils.tintProgressBar(getActivity(), (ProgressBar) rootView.findViewById(R.id.progress_bar));

        // The header views belong to the hosting activity's layout, so the activity must contain
        // header_layout or this lookup returns null.
        final View headerLayout = getActivity().findViewById(R.id.header_layout);
        // The height is known only after layout, so it is read in a posted runnable. Until that
        // runs headerHeight is 0, and an adapter built earlier receives 0.
        headerLayout.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = headerLayout.getHeight();
            }
        });

        initQuickReturn(gridView, getActivity().findViewById(R.id.header_layout), getActivity().findViewById(R.id.header));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TopicsLoadTask topicsLoadTask = new TopicsLoadTask();
        // A new load starts each time the view is created, so returning to this fragment rereads
        // the topic database.
        topicsLoadTask.execute();
    }

    @Override
    public void onPause() {

        super.onPause();
        // The whole map is sent on every pause, even when empty, and it is never cleared, so later
        // pauses resend earlier changes as well.
        FenrozaApiClient.getApi().processFeedOnTopics(followingStates, new Callback() {
            @Override
            public void success(Object o, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    final class TopicsLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return TopicDatabaseHelper.getInstance(getActivity()).getAllTopics();
        }

        @Override
        protected void onPostExecute(Object topicsObject) {

            // The raw AsyncTask hands back an Object, so the list from getAllTopics is cast back
            // here without a type check.
            List<Topic> allTopics = (List<Topic>) topicsObject;

            super.onPostExecute(allTopics);

            View progressIndicator = rootView.findViewById(R.id.progress_bar);

            if (progressIndicator != null) {
                progressIndicator.setVisibility(View.GONE);
            }

            // Recounting from zero makes the database the source of truth. For example, three
            // topics with isFollowing true, false and true give 2. If the list is null, the count
            // stays 0 and no adapter is set, leaving the grid empty.
            followingCount = 0;

            if (allTopics != null) {

                for (Topic topic : allTopics) {
                    if(topic.isFollowing)
                        followingCount++;
                }

                InterestsListAdapter interestsAdapter = new InterestsListAdapter(getActivity(), allTopics,
                        new InterestsListAdapter.InterestsListAdapterListener() {
                            @Override
                            public int getFollowingCount() {
                                return followingCount;
                            }

                            @Override
                            public void onTopicFollowChanged(int followingCount, String topic, boolean following) {
                                // The adapter supplies the new total itself, and it is stored so
                                // later getFollowingCount calls from the adapter see it.
                                FollowingInterestsFragment.this.followingCount = followingCount;
                                if (followingStates.containsKey(topic)) {
                                    followingStates.remove(topic);
                                }
                                followingStates.put(topic, following);
                            }
                        });
                interestsAdapter.headerCount = 3;
                // If the posted height read has not run yet, the adapter receives 0 here.
                interestsAdapter.headerMinHeight = headerHeight;
                gridView.setAdapter(interestsAdapter);
            }
        }
    }
}
