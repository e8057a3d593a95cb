/*
 * Shows the posts of the user whose id is stored under "id" in AppPrefs, in a two-column staggered
 * grid that pages in from the server as the user scrolls near the end. currentPage and
 * requestedPage act together as a single in-flight guard. loadNextPage sends a request only when
 * they match and then bumps requestedPage, and the callback sets currentPage to the page the
 * server reports. Loads start from onViewCreated, from onResume when the list is empty, from the
 * retry button and from scrolling. A post-created EventBus event clears the list and restarts from
 * page 1. The adapter's listener routes report, delete and open actions to dialogs, API calls and
 * create screens.
 */
package com.fenroza.app.features.account;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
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

import com.fenroza.app.AnimatingScrollListener;
import com.fenroza.app.AnimationEffect;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.CommonThingsView;
import com.fenroza.app.EndOfFeedCreatePostCard;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.UserPostsAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.GridSpacingItemDecoration;
import com.fenroza.app.ImagePickerUtils;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.PostActionListener;
import com.fenroza.app.PostParams;
import com.fenroza.app.PostType;
import org.greenrobot.eventbus.Subscribe;
import com.fenroza.app.common.fragment.QuickReturnFragment;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.features.meetups.AskRecomendationActivity;
import com.fenroza.app.features.meetups.CreateMeetupActivity;
import com.fenroza.app.features.posts.create.CreatePostRecoActivity;
import com.makefriends.status.video.R;

import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccountPostsFragment extends QuickReturnFragment {
    /**
     * Owner of the requested posts, set once in onCreate.
     */
    String accountId;
    View rootView;
    public ObservableRecyclerView postsList;
    UserPostsAdapter postsAdapter;
    EndOfFeedCreatePostCard headerAdapter;
    private LoadingPage loadingPage;
    private CommonThingsView postsLoadingHelper;
    private TextView createPostButton;

    /**
     * Page the server last confirmed as loaded; 0 means nothing is loaded yet.
     */
    int currentPage = 0;
    /**
     * Page of the latest request; it is one ahead of currentPage while a request is pending and
     * equal to it otherwise.
     */
    int requestedPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored map must hold an "id" entry, otherwise toString throws a
        // NullPointerException.
        String userId = AppPrefs.getUserInfoMap().get("id").toString();
        accountId = userId;
        // Paired with unregister in onDestroy, so onPostCreated can be delivered for the
        // fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_account_posts, container, false);
        postsList = (ObservableRecyclerView) rootView.findViewById(R.id.fragment_user_account_posts_list_view);
        // Two columns to match the span count below, with a gap of 3 dp converted to pixels.
        postsList.addItemDecoration(new GridSpacingItemDecoration(2, PixelUtils.toPixels(getContext(), 3)));
        StaggeredGridLayoutManager postAccountLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout manager move items between the two columns to close gaps left when items
        // change or are removed.
        postAccountLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        postsList.setLayoutManager(postAccountLayoutManager);
        postsList.setFlingFactor(0.5f);

        createPostButton = (TextView) rootView.findViewById(R.id.tv_create_post);
        createPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ImagePickerUtils.launchImagePicker(getActivity());
            }
        });

        loadingPage = (LoadingPage) rootView.findViewById(R.id.loading_page);
        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public final void onRetry() {
                // A failed first load leaves currentPage 0 and requestedPage 1, which blocks the
                // guard in loadNextPage. Resetting requestedPage to currentPage reopens it and asks
                // for the failed page again.
                requestedPage = currentPage;
                loadNextPage();
            }
        });

        // The adapter starts empty; loadNextPage appends every page to it.
        this.postsAdapter = new UserPostsAdapter(getActivity(), new JsonArray(), new PostActionListener() {
            @Override
            public final void onPostDeleted(final String postId) {
                // This callback opens the report confirmation, not a delete.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_report_post);
                ((Button) dialog.findViewById(R.id.btnYes)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {

                        // A passing response shows a toast; the failure callback does nothing.
                        FenrozaApiClient.getApi().reportSpamPost(postId, new Callback() {
                            @Override
                            public final void success(Object o, Response r) {
                                if (FenrozaApiClient.isPassResponse((ApiResponse) o, r)) {
                                    FenrozaApp.showToast(getContext(), R.string.post_reported_for_moderation);
                                }
                            }

                            @Override
                            public final void failure(RetrofitError retrofitError) {

                            }
                        });
                        // The dialog closes as soon as the request is sent, without waiting for
                        // the reply.
                        dialog.dismiss();
                    }
                });
                ((Button) dialog.findViewById(R.id.btnNo)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

            @Override
            public final void onDataChanged() {
                postsList.getAdapter().notifyDataSetChanged();
            }

            @Override
            public final void onLikeChanged(boolean isEmpty) {
            }

            @Override
            public final void onCommentRemoved(final String postId, final int index) {
                // This callback confirms and then deletes the post itself.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_delete_post);
                ((Button) dialog.findViewById(R.id.btnYes)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        FenrozaApiClient.getApi().deletePost(postId, new Callback() {
                            @Override
                            public final void success(Object o, Response r) {
                                if (FenrozaApiClient.isPassResponse((ApiResponse) o, r)) {
                                    // index is the position captured when the dialog opened; that
                                    // item is removed only after the server confirms.
                                    postsAdapter.removeItem(index);

                                    Toast.makeText(getActivity(), "Post deleted", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public final void failure(RetrofitError retrofitError) {
                                Toast.makeText(getActivity(), "Post could not be deleted", Toast.LENGTH_LONG).show();
                            }
                        });
                        dialog.dismiss();
                    }
                });
                ((Button) dialog.findViewById(R.id.btnNo)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dialog.dismiss();
                    }

                });

                dialog.show();
            }

            @Override
            public final void onCommentAdded(final String postId, String postType) {
                Intent intent = null;
                // Maps each post type to its create screen; any other type opens nothing.
                if (PostType.recommend.equals(postType)) {
                    intent = new Intent(getContext(), CreatePostRecoActivity.class);
                } else if (PostType.question.equals(postType)) {
                    intent = new Intent(getContext(), AskRecomendationActivity.class);
                } else if (PostType.lookingToMeet.equals(postType)) {
                    intent = new Intent(getContext(), CreateMeetupActivity.class);
                }


                if (intent != null) {
                    intent.putExtra("argPostId", postId);
                    startActivity(intent);
                }

            }
        });

        postsList.setAdapter(postsAdapter);
        // onLoadMore is left empty, and paging is driven by the onScrolled override instead.
        postsList.addOnScrollListener(new EndlessRecyclerViewScrollListener((StaggeredGridLayoutManager) postsList.getLayoutManager()) {
            @Override
            public final void onLoadMore() {
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The array is sized to the span count (2), and element 0 is the top visible
                // position in the first column.
                int firstVisibleItem = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(new int[((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount()])[0];
                // Skips loading while scrolling up (dy < 0) and while the first visible position
                // is below items.size() - 2.
                if (dy < 0 || firstVisibleItem < postsAdapter.items.size() - 2)
                    return;

                // Example: with 20 items, a downward scroll triggers a load once the first visible
                // position reaches 18. Repeated calls while the request is pending stop at the
                // guard in loadNextPage.
                loadNextPage();
            }
        });
        // Each view starts shifted down by 40% of its height times startOffset and animates back
        // to 0. For example, a 200 px view with offset 2 starts at 160 px.
        AnimatingScrollListener radioButtonAnimatingScrollListener = new AnimatingScrollListener(new AnimationEffect() {
            @Override
            public final void setInitialState(View view, int startOffset) {
                view.setTranslationY(((float) view.getHeight() * 0.4f * ((float) startOffset)));
            }

            @Override
            public final void animateToState(View view, int endOffset, ViewPropertyAnimator animation) {
                animation.translationY(0.0f);
            }
        });
        radioButtonAnimatingScrollListener.setMode(600);
        radioButtonAnimatingScrollListener.resetAnimationState();
        postsList.addOnScrollListener(radioButtonAnimatingScrollListener);
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        postsLoadingHelper = new CommonThingsView(getContext());
        // The first load starts once the view exists, because the callback reads rootView and
        // loadingPage.
        loadNextPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first show, onViewCreated has already requested page 1. The adapter is still empty
        // here, but currentPage 0 differs from requestedPage 1, so this call returns at the guard.
        if (postsAdapter.getItemCount() == 0) {
            loadNextPage();
        }
    }

    @Override
    public final void scrollToTop() {
        RecyclerView.LayoutManager layoutManager = postsList.getLayoutManager();
        // When a linear layout manager is showing items past position 5, jumping to 5 first keeps
        // the smooth scroll short.
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() > 5) {
            postsList.scrollToPosition(5);
        }
        postsList.smoothScrollToPosition(0);
    }

    // Loads the next page of the user's posts unless a request is still pending
    private void loadNextPage() {
        if (currentPage != requestedPage) {
            return;
        }
        // Incremented before the call, so any further call made while this request is pending is
        // rejected.
        requestedPage += 1;
        FenrozaApiClient.getApi().getUserPosts(accountId, requestedPage, new Callback() {
            public final void success(final Object o, final Response r) {
                ApiResponse apiResponse = (ApiResponse) o;
                JsonObject data = apiResponse.getAsJsonObject();
                // The loading overlay is hidden on every success callback, whether or not the
                // response passes.
                loadingPage.dismissLoading();
                if (FenrozaApiClient.isPassResponse(apiResponse, r)) {
                    final JsonArray posts = data.getAsJsonArray("posts");
                    final int index = data.getAsJsonPrimitive("page").getAsInt();
                    // currentPage takes the server-reported page, not requestedPage, so the guard
                    // reopens only when the two agree. For example, a request for 3 answered with
                    // page 3 lets the next scroll ask for 4.
                    currentPage = index;

                    View noPostsForUserView = rootView.findViewById(R.id.no_posts);

                    // Page 1 with posts.size() == 0 adds the addType item only when this is the first
                    // request and the adapter is still empty.
                    if (posts.size() == 0 && index == 1) {
                        new StringBuilder("kiwi data size/index = ").append(posts.size()).append("/").append(index);
                        if (noPostsForUserView != null) {
                            JsonArray jArray = new JsonArray();
                            if (requestedPage == 1 && postsAdapter.getItemCount() == 0) {
                                addType(jArray);
                            }
                            postsAdapter.addItems(jArray);
                            // Resetting both counters to 0 makes the next loadNextPage ask for
                            // page 1 again.
                            currentPage = 0;
                            requestedPage = 0;
                        }
                    } else {
                        noPostsForUserView.setVisibility(View.GONE);

                        // addType is called once, before the first post is appended, so whatever
                        // it adds comes ahead of the posts. For example, 3 posts give addType's
                        // entries followed by those 3 posts.
                        if (requestedPage == 1) {
                            JsonArray jArray = new JsonArray();
                            for (int i = 0; i < posts.size(); i++) {
                                if (i == 0) {
                                    addType(jArray);
                                }
                                jArray.add(posts.get(i));
                            }
                            postsAdapter.addItems(jArray);

                        } else {
                            // Later pages are appended as they arrive. An empty later page adds
                            // nothing, but currentPage still advances to the reported page.
                            if (posts.size() != 0) {
                                postsAdapter.addItems(posts);
                            }
                        }
                    }
                } else {
                    // A non-passing response rolls requestedPage back, so the same page can be
                    // requested again.
                    requestedPage = currentPage;
                }
            }

            public final void failure(RetrofitError r) {
                // After a failure requestedPage stays one ahead, so loadNextPage stays blocked
                // until onRetry realigns the counters.
                loadingPage.showError(AccountPostsFragment.this.getClass().getSimpleName(), r);
            }
        });
    }

    /**
     * Clears the list and page counters so the next loadNextPage call starts again from page 1.
     */
    private void refreshPosts() {
        requestedPage = 0;
        currentPage = 0;
        UserPostsAdapter feedAdapter2 = this.postsAdapter;
        if (feedAdapter2.items != null && feedAdapter2.items.size() > 0) {
            // Swaps in a fresh empty array rather than clearing the old one in place.
            feedAdapter2.items = new JsonArray();
        }
        feedAdapter2.notifyDataSetChanged();
        this.postsAdapter.addHeader(this.headerAdapter);
        loadNextPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostCreated(PostParams.PostPrivacyParams postPrivacyParams) {
        loadingPage.show();
        // The Handler is created on the main thread, since the event is delivered on MAIN, so the
        // refresh runs there 600 ms after the overlay appears.
        new Handler().postDelayed(() -> refreshPosts(), 600L);
    }
}
