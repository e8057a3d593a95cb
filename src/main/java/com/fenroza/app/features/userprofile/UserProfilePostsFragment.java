/*
 * Shows a profile user's own posts in a paged RecyclerView under a spacer, a things-in-common
 * section and a request-a-post card. onViewCreated resets the paging counters and asks for page 1;
 * later pages come from the endless scroll listener through loadNextPage, which lets one request
 * be pending at a time and steps back after a refused page. The adapter's action listener opens a
 * comment screen, a report dialog or a delete dialog, or forwards like changes with a sound.
 * Replies for delete, report and post request go to the three package callbacks, which reach back
 * into adapter and requestPostView.
 */
package com.fenroza.app.features.userprofile;

import com.fenroza.app.application.FenrozaApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.Button;

import com.fenroza.app.AnimatingScrollListener;
import com.fenroza.app.AnimationEffect;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.CommentsAdapter;
import com.fenroza.app.CreatePostActivity;
import com.fenroza.app.EndOfFeedCreatePostCard;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.LikeListener;
import com.fenroza.app.PostActionListener;
import com.fenroza.app.PostCardView2;
import com.fenroza.app.ThingsInCommonView;
import com.fenroza.app.common.fragment.QuickReturnFragment;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.User;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserProfilePostsFragment extends QuickReturnFragment {

    /**
     * Taken from the argUserID argument in onCreate; it keys the posts request and the
     * things-in-common section.
     */
    String userId;
    ObservableRecyclerView postsList;
    CommentsAdapter adapter;
    /**
     * Equal values mean no page request is pending; loadNextPage moves them.
     */
    int pageRequested = 0, pageLoaded = 0;
    ThingsInCommonView postsSection;
    /**
     * Package-visible so PostRequestCallback can relabel it after a passed request.
     */
    EndOfFeedCreatePostCard requestPostView;
    private LoadingPage loadingPage;
    User user;
    View rootView;
    /**
     * While null, like changes are neither forwarded nor played as a sound.
     */
    LikeListener likeListener;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public UserProfilePostsFragment() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must not be null here; a missing argUserID leaves userId null.
        userId = getArguments().getString("argUserID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user_profile_posts, container, false);
        postsList = (ObservableRecyclerView) rootView.findViewById(R.id.fragment_user_profile_posts_list_view);
        postsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        postsList.setFlingFactor(0.5f);

        loadingPage = (LoadingPage) rootView.findViewById(R.id.loading_page);
        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                // After a failed page pageLoaded still holds the last loaded page, so resetting
                // pageRequested to it lets loadNextPage request the failed page again.
                pageRequested = pageLoaded;
                loadNextPage();
            }
        });

        adapter = new CommentsAdapter(getActivity(), new JsonArray(), new PostActionListener() {
            @Override
            public void onCommentAdded(String postId, String itemType) {
                // Opens CreatePostActivity for this post, passing its id as argPostId.
                Intent add_comment = new Intent(getActivity(), CreatePostActivity.class);
                add_comment.putExtra("argPostId", postId);
                startActivity(add_comment);
            }

            @Override
            public void onPostDeleted(final String postId) {

                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_report_post);
                Button btnOk = (Button) dialog.findViewById(R.id.btnYes);
                btnOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        FenrozaApiClient.getApi().reportSpamPost(postId, new ReportPostCallback(UserProfilePostsFragment.this));
                        // The dialog closes at once; the reply is handled later by the callback.
                        dialog.dismiss();

                    }
                });

                Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
                btnNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                    }
                });

                dialog.show();

            }

            @Override
            public void onLikeChanged(boolean like) {
                if (likeListener != null) {
                    // The player is created before the like value is checked: on a like it plays
                    // and releases itself on completion, otherwise it is released at once.
                    // MediaPlayer.create returns null on failure, hence both null checks.
                    MediaPlayer mp = MediaPlayer.create(FenrozaApp.getInstance(), R.raw.like_sound);
                    likeListener.onLike(like);
                    if (like && mp!=null) {
                        mp.setOnCompletionListener(MediaPlayer::release);
                        mp.start();
                    } else if (mp != null)
                        mp.release();
                }
            }

            @Override
            public void onCommentRemoved(final String postId, final int position) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_delete_post);
                Button btnOk = (Button) dialog.findViewById(R.id.btnYes);
                btnOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        FenrozaApiClient.getApi().deletePost(postId, new DeletePostCallback(UserProfilePostsFragment.this, position));
                        dialog.dismiss();

                    }
                });
                Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
                btnNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }

                });
                dialog.show();
            }

            @Override
            public void onDataChanged() {
                    postsList.getAdapter().notifyDataSetChanged();
            }
        });
        adapter.cardType = PostCardView2.MYPOST_CARD_TYPE;
        View header = new View(getContext());
        // getDimensionPixelSize already gives whole pixels, so no cast is needed.
        header.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.recyclerview_fake_header_height));
        adapter.addHeader(header);
        // Reuses the interest fragment's listener type: the overlay goes once the things-in-common
        // section reports, null-checked for calls after onDestroy.
        UserProfileInterestFragment.DataLoadListener dataLoadListener = new UserProfileInterestFragment.DataLoadListener() {
            @Override
            public void onDataLoaded() {
                if (loadingPage != null)
                    loadingPage.dismissLoading();
            }
        };
        postsSection = new ThingsInCommonView(getContext(), userId);
        postsSection.setDataLoadListener(dataLoadListener);

        adapter.addHeader(postsSection);
        requestPostView = new EndOfFeedCreatePostCard(getContext());
        // Initial label; PostRequestCallback replaces it with POST REQUESTED and greys the card on
        // a passed request.
        requestPostView.setCTA("REQUEST A POST");
        requestPostView.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PostRequestCallback changes the label and grey background once the request
                // passes. If user is null, no request is sent at all.
                if (user != null) {
                    FenrozaApiClient.getApi().requestToPost(user.id, new PostRequestCallback(UserProfilePostsFragment.this));
                }
            }
        });
        adapter.addHeader(requestPostView);
        postsList.setAdapter(adapter);
        // Scrolling near the end asks for the next page. loadNextPage ignores the call while a page
        // is still pending.
        postsList.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) postsList.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        AnimatingScrollListener animatingScrollListener =
                new AnimatingScrollListener(new AnimationEffect() {
                    @Override
                    public void setInitialState(View view, int position) {
                        // Rows start 0.4 of their height lower per position, half the interest
                        // list's offset: a 200 px row at position 3 starts 240 px down before
                        // sliding to 0.
                        view.setTranslationY(view.getHeight() * 0.4f * position);
                    }

                    @Override
                    public void animateToState(View view, int position, ViewPropertyAnimator viewPropertyAnimator) {
                        viewPropertyAnimator.translationY(0);
                    }
                });
        animatingScrollListener.setMode(600);
        animatingScrollListener.resetAnimationState();
        postsList.addOnScrollListener(animatingScrollListener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first page is requested into the new adapter once the view exists.
        pageRequested = 0;
        // Both counters are reset because the fragment instance can outlive its view; leftover
        // values from an earlier view would make the new empty list start after page 1.
        pageLoaded = 0;
        loadNextPage();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadingPage = null;
    }

    @Override
    public final void scrollToTop() {
        // If the first visible row is past 5 it first jumps to row 5, so the smooth scroll only
        // animates a short way: from row 40 it jumps to 5, then glides to 0.
        if (postsList != null) {
            int position = ((LinearLayoutManager) postsList.getLayoutManager()).findFirstVisibleItemPosition();
            if (position > 5) {
                postsList.scrollToPosition(5);
            }
            postsList.smoothScrollToPosition(0);
        }
    }

    /**
     * Called by onViewCreated, the scroll listener and the retry.
     */
    private void loadNextPage() {

        // Only one page request is pending at a time: calls return early until the last response
        // has set pageLoaded, or a refusal has stepped pageRequested back.
        if (pageLoaded != pageRequested)
            return;
        ++pageRequested;
        // Sends the page just reserved, e.g. page 2 after page 1 has loaded.
        FenrozaApiClient.getApi().getUserPosts(userId, pageRequested, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse apiResponse = (ApiResponse) o;
                JsonObject result = apiResponse.getAsJsonObject();
                // The overlay goes away on any reply reaching success, passing or not.
                if (loadingPage != null)
                    loadingPage.dismissLoading();
                if (FenrozaApiClient.isPassResponse((ApiResponse) o, response)) {
                    JsonArray publicFeed = result.getAsJsonArray("activities");
                    int page = result.get("page").getAsInt();
                    // pageLoaded comes from the response's page number, so a pass reopens the
                    // guard only when the server returns the page that was asked for.
                    pageLoaded = page;
                    // An empty page 1 is not given to replaceItems, so the headers stay with no
                    // posts under them; an empty later page, say page 3, is still passed on.
                    if (!(publicFeed.size() == 0 && page == 1))
                        adapter.replaceItems(publicFeed);
                } else {
                    // A refused page steps pageRequested back, as a retry does, so the next load
                    // asks for it again.
                    pageRequested = pageLoaded;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure leaves pageRequested one ahead of pageLoaded, so scroll loads
                // return early until the retry steps it back.
                if (loadingPage != null)
                    loadingPage.showError(UserProfilePostsFragment.this.getClass().getSimpleName(), error);
            }
        });
    }

}
