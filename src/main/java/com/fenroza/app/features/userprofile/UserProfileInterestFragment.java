/*
 * Shows what the user in argUserID has in common with the viewer: a RecyclerView whose headers are
 * a spacer, common preferences, common likes, a topic match and an activities heading, followed by
 * shared activities fetched page by page. onCreateView builds the list and asks for page 1, and
 * the endless scroll listener asks for later pages through loadNextPage, which allows one pending
 * request at a time using pageRequested and pageLoaded. A LoadingPage overlay is dismissed by the
 * first section or page reply and shows errors for failed pages; its retry reloads the page and
 * all three sections.
 */
package com.fenroza.app.features.userprofile;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ProgressBar;

import com.fenroza.app.ActivitiesHeaderView;
import com.fenroza.app.AnimatingScrollListener;
import com.fenroza.app.AnimationEffect;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.CommentsAdapter;
import com.fenroza.app.CommonLikesView;
import com.fenroza.app.CommonPreferencesView;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.PostActionListener;
import com.fenroza.app.PostCardView2;
import com.fenroza.app.UserMatchView;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.common.fragment.QuickReturnFragment;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserProfileInterestFragment extends QuickReturnFragment {

    /**
     * Read from the argUserID argument in onCreate and passed to every section and page request,
     * so it must be set before onCreateView.
     */
    String userId;
    String userName;
    View rootView;
    ObservableRecyclerView postsList;
    CommentsAdapter adapter;
    /**
     * Paging guard: equal values mean no request is pending. From 0/0, loadNextPage sets
     * pageRequested to 1 and sends it; later calls return until the reply sets pageLoaded to 1.
     */
    int pageRequested = 0, pageLoaded = 0;
    CommonPreferencesView preferencesSection;
    CommonLikesView likesSection;
    UserMatchView topicSection;
    ActivitiesHeaderView headerView;
    private LoadingPage loadingPage;

    public UserProfileInterestFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must not be null here; a missing argUserID key leaves userId null.
        userId = getArguments().getString("argUserID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user_profile_interest, container, false);
        postsList = (ObservableRecyclerView) rootView.findViewById(R.id.fragment_user_common_posts_list_view);
        postsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        postsList.setFlingFactor(0.5f);

        loadingPage = (LoadingPage) rootView.findViewById(R.id.loading_page);
        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                // Resetting pageRequested to pageLoaded lets the guard in loadNextPage reopen for the
                // page that failed. The three sections refetch on their own.
                pageRequested = pageLoaded;
                loadNextPage();
                preferencesSection.getCommonPreferences();
                likesSection.getCommonLikes();
                topicSection.getTopicMatch();
            }
        });
        // The retry listener above reads these fields only when it runs, so creating them after it
        // is set is enough.
        preferencesSection = new CommonPreferencesView(getContext(), userId);
        topicSection = new UserMatchView(getContext(), userId);
        View header = new View(getContext());
        // getDimension gives pixels as a float and the cast truncates, e.g. 56.7 becomes 56.
        header.setMinimumHeight((int) getResources().getDimension(R.dimen.recyclerview_fake_header_height));
        likesSection = new CommonLikesView(getContext(), userId);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(com.facebook.R.id.progress_bar);
        ViewUtils.tintProgressBar(getActivity(), progressBar);
        AnimatingScrollListener animatingScrollListener =
                new AnimatingScrollListener(new AnimationEffect() {
                    @Override
                    public void setInitialState(View view, int position) {
                        // Each row starts below its resting place by 0.8 of its height per
                        // position, e.g. a 200 px row at position 3 starts 480 px down, then
                        // animateToState slides it back to 0.
                        view.setTranslationY(view.getHeight() * 0.8f * position);
                    }

                    @Override
                    public void animateToState(View view, int position, ViewPropertyAnimator viewPropertyAnimator) {
                        viewPropertyAnimator.translationY(0);
                    }
                });
        animatingScrollListener.setMode(600);
        animatingScrollListener.resetAnimationState();
        // Starts with an empty array that the page replies fill through replaceItems; only
        // onDataChanged does anything here, refreshing the list.
        adapter = new CommentsAdapter(getActivity(), new JsonArray(), new PostActionListener() {
            @Override
            public void onCommentAdded(String postId, String itemType) {

            }

            @Override
            public void onPostDeleted(String postId) {

            }

            @Override
            public void onLikeChanged(boolean like) {

            }

            @Override
            public void onCommentRemoved(String postId, int position) {

            }

            @Override
            public void onDataChanged() {
                postsList.getAdapter().notifyDataSetChanged();
            }
        });
        headerView = new ActivitiesHeaderView(getContext());
        // Stays hidden until page 1 returns at least one activity.
        headerView.setVisibility(View.GONE);
        // One listener is shared by all three sections, so whichever reports first removes the
        // overlay; the null check covers calls after onDestroy.
        DataLoadListener commonListListener = new DataLoadListener() {
            @Override
            public void onDataLoaded() {
                if (loadingPage != null)
                    loadingPage.dismissLoading();
            }
        };
        preferencesSection.setDataLoadListener(commonListListener);
        likesSection.setDataLoadListener(commonListListener);
        topicSection.setDataLoadListener(commonListListener);
        adapter.cardType = PostCardView2.SIMILARITY_CARD_TYPE;
        adapter.addHeader(header);
        adapter.addHeader(preferencesSection);
        adapter.addHeader(likesSection);
        adapter.addHeader(topicSection);
        adapter.addHeader(headerView);
        postsList.setAdapter(adapter);
        postsList.addOnScrollListener(animatingScrollListener);
        // Scrolling near the end asks for the next page. loadNextPage ignores the call while a page
        // is still pending.
        postsList.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) postsList.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        // Runs after the adapter is attached, so the reply has a list to fill.
        loadNextPage();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so late replies, which all check for null, leave the destroyed overlay alone.
        loadingPage = null;
    }

    @Override
    public final void scrollToTop() {
        // postsList is null until onCreateView has run.
        if (postsList != null)
            postsList.smoothScrollToPosition(0);
    }

    private void loadNextPage() {

        if (pageLoaded != pageRequested)
            return;
        ++pageRequested;
        // Sends the page just reserved; the raw Callback receives an Object that is cast to
        // ApiResponse.
        FenrozaApiClient.getApi().getCommonUserActivities(userId,pageRequested, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse apiResponse = (ApiResponse) o;
                JsonObject result = apiResponse.getAsJsonObject();
                // The overlay goes away on any reply that reaches success, passing or not.
                if (loadingPage != null)
                    loadingPage.dismissLoading();
                if (FenrozaApiClient.isPassResponse((ApiResponse) o,response)) {
                    JsonArray publicFeed = result.getAsJsonArray("activities");
                    int page = result.get("page").getAsInt();
                    // The guard reopens from the page number in the reply: after asking for page
                    // 2, a reply with page 2 lets the next scroll ask for page 3.
                    pageLoaded = page;
                    if (publicFeed.size() > 0 && page == 1) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    adapter.replaceItems(publicFeed);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // pageLoaded stays behind pageRequested here, so scroll loads return early until
                // the retry resets the counters.
                if (loadingPage != null)
                    loadingPage.showError(UserProfileInterestFragment.this.getClass().getSimpleName(),error);
            }
        });
    }

    public final void setUserName(String userName) {
        // Ignored while the fragment is not attached; the sections are null until onCreateView,
        // hence the checks.
        if(!isAdded()) return;
        this.userName = userName;
        if (preferencesSection != null)
            preferencesSection.setUserName(userName);
        if (topicSection != null)
            topicSection.setUserName(userName);
    }

    /**
     * Implemented here and in UserProfilePostsFragment to remove the loading overlay once a
     * section reports its data.
     */
    public interface DataLoadListener {

        void onDataLoaded();
    }
}
