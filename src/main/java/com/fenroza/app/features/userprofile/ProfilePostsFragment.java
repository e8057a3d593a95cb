/*
 * Shows one user's posts in a two-column staggered grid and loads them from the API one page at a
 * time as the list nears its end. Two counters gate the paging. loadNextPage sends a request only
 * when currentPage equals lastLoadedPage, and it raises currentPage first. The reply then sets
 * lastLoadedPage from the page number the server returns, which reopens the gate. Page 1 also gets
 * a banner ad item mixed in. The adapter's action callbacks open confirm dialogs that delete or
 * report a post, play a sound on a like, and open CreatePostActivity for a post.
 */
package com.fenroza.app.features.userprofile;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.fenroza.app.AnimatingScrollListener;
import com.fenroza.app.AnimationEffect;
import com.fenroza.app.CreatePostActivity;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.EndOfFeedCreatePostCard;
import com.fenroza.app.UserPostsAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.GridSpacingItemDecoration;
import com.fenroza.app.LikeListener;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.PostActionListener;
import com.fenroza.app.ThingsInCommonView;
import com.fenroza.app.PostCardView2;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenroza.app.common.fragment.QuickReturnFragment;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.ads.BannerAdView;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows a user's posts in a staggered grid on their profile.
 */
public class ProfilePostsFragment extends QuickReturnFragment {
    // The banner ad row that the adapter shows among the posts
    private static void addExtraItem(JsonArray items) {
        // The object is appended to the end of the given array, so the caller picks the ad's
        // position by choosing when to call this.
        JsonObject banner = new JsonObject();
        banner.addProperty("type", UserPostsAdapter.BANNER_AD_TYPE);
        items.add(banner);
    }

    /**
     * onDestroy sets this to null, and network replies can arrive after that, so every callback
     * checks it for null before using it.
     */
    private LoadingPage loadingPage;

    /**
     * Package-visible and not assigned in this class; while it is null, onLikeChanged does nothing
     * at all, not even the sound.
     */
    LikeListener likeListener; //Action listener for like click

    ObservableRecyclerView postsList;
    UserPostsAdapter postsAdapter;
    private View noPostsView;
    TextView requestPostButton;

    /**
     * currentPage is the last page requested and lastLoadedPage is the last page the server
     * confirmed. They differ only while a request is pending: after page 2 is requested,
     * currentPage is 2 and lastLoadedPage stays 1 until the reply arrives.
     */
    int currentPage = 0;
    int lastLoadedPage = 0;

    String userId;
    View rootView;
    User user;
    ThingsInCommonView thingsInCommonView;
    EndOfFeedCreatePostCard ctaView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection ConstantConditions
        userId = getArguments().getString("argUserID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_profile_posts, container, false);
        postsList = (ObservableRecyclerView) rootView.findViewById(R.id.fragment_user_profile_posts_list_view);
        // Two columns with 3 dp, converted to pixels, between items; this matches the span count
        // of the layout manager below.
        postsList.addItemDecoration(new GridSpacingItemDecoration(2, PixelUtils.toPixels(getContext(), 3)));
        StaggeredGridLayoutManager mStaggeredLayoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout manager move cards of uneven height between the two columns when gaps
        // open up.
        mStaggeredLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        postsList.setLayoutManager(mStaggeredLayoutManager);
        loadingPage = (LoadingPage) rootView.findViewById(R.id.loading_page);
        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                // Resetting to the last loaded page opens the gate, so the page after it is
                // requested again.
                currentPage = lastLoadedPage;
                loadNextPage();
            }
        });

        requestPostButton = (TextView) rootView.findViewById(R.id.tv_request_post);
        requestPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when user is set. The button is disabled after the
                // first tap so the request is not repeated; a failed request enables it again.
                final CharSequence requestText = requestPostButton.getText();
                if (user != null) {
                    FenrozaApiClient.getApi().requestToPost(user.id, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            FenrozaApiClient.isPassResponse(apiResponse, response);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            requestPostButton.setText(requestText);
                            requestPostButton.setClickable(true);
                        }
                    });
                }
                requestPostButton.setText(R.string.post_requested);
                requestPostButton.setClickable(false);
            }
        });

        // The adapter starts with no items; the header and each page of posts are added later.
        postsAdapter = new UserPostsAdapter(getActivity(), new JsonArray(), new PostActionListener() {
            @Override
            public void onCommentRemoved(final String postId, final int position) {
                // Asks the user to confirm deleting the post. The position is captured when the
                // dialog opens, and a passing reply removes the card at that position.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_delete_post);
                Button yesBtn = (Button) dialog.findViewById(R.id.btnYes);
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FenrozaApiClient.getApi().deletePost(postId, new Callback<ApiResponse>() {
                            @Override
                            public void success(ApiResponse apiResponse, Response response) {
                                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                    postsAdapter.removeItem(position);
                                    postsAdapter.notifyDataSetChanged();
                                    Toast.makeText(getActivity(), R.string.post_deleted, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
                        // The dialog closes as soon as the request is sent, not when the reply
                        // comes. A failed delete leaves the list unchanged and shows no message.
                        dialog.dismiss();
                    }
                });
                Button noBtn = (Button) dialog.findViewById(R.id.btnNo);
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

            @Override
            public void onPostDeleted(final String postId) {
                // Asks the user to confirm reporting the post for moderation. The list is not
                // changed, and only a passing reply shows a toast.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_report_post);
                Button yesBtn = (Button) dialog.findViewById(R.id.btnYes);
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FenrozaApiClient.getApi().reportSpamPost(postId, new Callback<ApiResponse>() {
                            @Override
                            public void success(ApiResponse apiResponse, Response response) {
                                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                    FenrozaApp.showToast(getContext(), R.string.post_reported_for_moderation);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                        dialog.dismiss();
                    }
                });
                Button noBtn = (Button) dialog.findViewById(R.id.btnNo);
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

            @Override
            public void onLikeChanged(boolean wasLiked) {
                if (likeListener != null) {
                    // MediaPlayer.create returns null when the sound can't be prepared, hence the
                    // null checks. On a like the player releases itself when playback completes;
                    // on an unlike it is released at once without playing.
                    MediaPlayer mp = MediaPlayer.create(FenrozaApp.getInstance(), R.raw.like_sound);
                    likeListener.onLike(wasLiked);
                    if (wasLiked && mp != null) {
                        mp.setOnCompletionListener(MediaPlayer::release);
                        mp.start();
                    } else if (mp != null)
                        mp.release();
                }
            }

            @Override
            public void onDataChanged() {
                // The list's adapter is postsAdapter, so every row is rebound.
                postsList.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onCommentAdded(String postId, String commentText) {

                // Passes the post id under "argPostId".
                Intent modifyPostIntent = new Intent(getActivity(), CreatePostActivity.class);
                modifyPostIntent.putExtra("argPostId", postId);
                startActivity(modifyPostIntent);
            }
        });

        postsAdapter.cardType = PostCardView2.MYPOST_CARD_TYPE;

        UserProfileInterestFragment.DataLoadListener userInterestLoadListener = new UserProfileInterestFragment.DataLoadListener() {
            @Override
            public void onDataLoaded() {
                // Hides the spinner when the shared-interests header has loaded, whichever of that
                // and the first page finishes first.
                if (loadingPage != null)
                    loadingPage.dismissLoading();
            }
        };

        thingsInCommonView = new ThingsInCommonView(getContext(), userId);
        thingsInCommonView.setDataLoadListener(userInterestLoadListener);
        // The view becomes the adapter's header, ahead of the posts added by loadNextPage.
        postsAdapter.addHeader(thingsInCommonView);

        ctaView = new EndOfFeedCreatePostCard(getContext());
        ctaView.setCTA(getString(R.string.request_post));
        // The card shows the requested state once the request succeeds; the server request is made
        // only when user is set.
        ctaView.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (user != null) {
                    FenrozaApiClient.getApi().requestToPost(user.id, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                ctaView.setCTA(ctaView.getContext().getString(R.string.post_requested));
                                ctaView.setCTABackground(R.drawable.custom_button_round_corner_grey);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                }
            }
        });

        postsList.setAdapter(postsAdapter);
        postsList.addOnScrollListener(new EndlessRecyclerViewScrollListener((StaggeredGridLayoutManager) postsList.getLayoutManager()) {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                StaggeredGridLayoutManager mStaggeredLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                int[] firstVisibleItemsPositions = mStaggeredLayoutManager.findFirstVisibleItemPositions(new int[mStaggeredLayoutManager.getSpanCount()]);
                // dy >= 0 keeps upward scrolls from triggering a load. Repeated triggers while a
                // page is pending are ignored by the gate in loadNextPage.
                int firstVisibleItem = firstVisibleItemsPositions[0];
                // Load the next page when the list is scrolled near its end
                if (dy >= 0 && firstVisibleItem >= postsAdapter.items.size() - 2)
                    loadNextPage();
            }
        });

        AnimatingScrollListener animatingScrollListener = new AnimatingScrollListener(new AnimationEffect() {
            @Override
            public void setInitialState(View view, int position) {
                // Each item starts lower by 40% of its height times its position, then slides back
                // to 0. For example, a 200 px card at position 2 starts 160 px down.
                view.setTranslationY(view.getHeight() * 0.4f * position);
            }

            @Override
            public void animateToState(View view, int position, ViewPropertyAnimator animator) {
                animator.translationY(0f);
            }
        });
        animatingScrollListener.setMode(600);
        animatingScrollListener.resetAnimationState();
        postsList.addOnScrollListener(animatingScrollListener);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Requests page 1 into the new adapter; the gate passes because both page counters are
        // reset to 0.
        currentPage = 0;
        lastLoadedPage = 0;
        loadNextPage();

        // Any earlier child views of the ad container are removed first, so only the new banner,
        // built with this fragment's placement id, is left in it.
        BannerAdView bannerAdView = (BannerAdView) view.findViewById(R.id.adView);
        String placementId = getResources().getString(R.string.facebook_ad_unit_id_banner_profile_post_fragment);
        AdSize adSize = AdSize.RECTANGLE_HEIGHT_250;
        bannerAdView.removeAllViews();
        bannerAdView.adView = new AdView(bannerAdView.getContext(), placementId, adSize);
        bannerAdView.listener = null;
        bannerAdView.addView(bannerAdView.adView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks that arrive after this point skip the loading page because it is now null.
        loadingPage = null;
    }

    private void loadNextPage() {

        // Skip while the previously requested page has not arrived yet
        if(lastLoadedPage != currentPage) {
            return;
        }

        // Raising the counter before sending keeps the gate closed until the reply sets
        // lastLoadedPage.
        currentPage++;
        FenrozaApiClient.getApi().getUserPosts(userId, currentPage, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject jsonObject = apiResponse.getAsJsonObject();

                if (loadingPage != null)
                    loadingPage.dismissLoading();

                // Looked up again on every reply, from the view inflated in onCreateView.
                noPostsView = rootView.findViewById(R.id.no_posts);
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray postArray = jsonObject.getAsJsonArray("posts");
                    // This local takes the page number from the reply, not from the request, and
                    // hides the field of the same name. Copying it into lastLoadedPage is what
                    // reopens the gate.
                    int currentPage = jsonObject.getAsJsonPrimitive("page").getAsInt();

                    lastLoadedPage = currentPage;

                    // Show empty page
                    if (postArray.size() == 0 && currentPage == 1) {

                        JsonArray postList = new JsonArray();

                        if (postsAdapter.getItemCount() == 0) {
                            addExtraItem(postList);
                        }

                        //Add all new items to list
                        postsAdapter.addItems(postList);
                        return;
                    }

                    noPostsView.setVisibility(View.GONE);
                    if (currentPage == 1) {
                        // A first page with fewer than 4 posts gets the ad after them. With 4 or
                        // more posts the ad becomes the second item: A, B, C, D, E becomes A, ad,
                        // B, C, D, E.
                        if (postArray.size() < 4) {
                            addExtraItem(postArray);

                            //Add all new items to list
                            postsAdapter.addItems(postArray);
                        } else {
                            JsonArray postList = new JsonArray();
                            for (int i = 0; i < postArray.size(); i++) {
                                if (i == 1) {
                                    addExtraItem(postList);
                                }

                                postList.add(postArray.get(i));
                            }

                            //Add all new items to list
                            postsAdapter.addItems(postList);
                        }

                    } else if (postArray.size() != 0) {
                        //Add all new items to list
                        postsAdapter.addItems(postArray);
                    }
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                // After a failure, lastLoadedPage stays behind currentPage, so scrolling can't
                // load anything until Retry resets currentPage.
                if (loadingPage != null) {
                    loadingPage.showError(ProfilePostsFragment.this.getClass().getSimpleName(), error);
                }
            }
        });
    }

    @Override
    public final void scrollToTop() {
        if (postsList != null) {
            // When the first visible item is past position 5, the list jumps to 5 first, so the
            // smooth scroll to the top covers at most five items.
            if (((StaggeredGridLayoutManager) postsList.getLayoutManager()).findFirstVisibleItemPositions(null)[0] > 5)
                postsList.scrollToPosition(5);
            postsList.smoothScrollToPosition(0);
        }
    }

}
