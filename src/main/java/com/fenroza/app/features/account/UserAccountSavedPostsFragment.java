/*
 * Shows the user's saved posts as cards. A single page counter drives the requests. onViewCreated
 * fetches the first page, the endless scroll listener asks for the next one when the list nears
 * its end, and the loading page's retry repeats a failed page. Each passing response appends its
 * posts to the adapter's items, and an empty first page shows the no_saved_posts view instead.
 */
package com.fenroza.app.features.account;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.fenroza.app.AnimatingScrollListener;
import com.fenroza.app.AnimationEffect;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.UserCardAdapter;
import com.fenroza.app.common.fragment.QuickReturnFragment;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists saved posts. Each loadNextPage call fetches the next page, and scrolling to the end
 * triggers another call.
 */
public class UserAccountSavedPostsFragment extends QuickReturnFragment {

    View rootView;
    ObservableRecyclerView recyclerView;
    LoadingPage loadingView;
    UserCardAdapter adapter;

    /**
     * The last page number requested. It is 0 before any load and goes down again when a request
     * fails.
     */
    int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_account_saved_posts, container, false);
        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.fragment_user_account_saved_posts_list_view);

        recyclerView.setLayoutManager((new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)));
        recyclerView.setFlingFactor(0.9f);

        adapter = new UserCardAdapter(getContext(), new JsonArray());

        // An empty view of fake-header height is added as the adapter's header, keeping space
        // above the first card.
        View view = new View(getContext());
        view.setMinimumHeight((int) getResources().getDimension(R.dimen.recyclerview_fake_header_height));
        adapter.addHeader(view);

        loadingView = (LoadingPage) rootView.findViewById(R.id.loading_page);

        loadingView.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                // The failed page was rolled back, so the next call asks for it again.
                loadNextPage();
            }
        });

        recyclerView.setAdapter(adapter);
        // Reaching the end of the list asks for the following page through loadNextPage.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        final AnimatingScrollListener listener = new AnimatingScrollListener(new AnimationEffect() {
            @Override
            public void setInitialState(View view, int index) {
                // Items start lower by 0.2 of their height times their index and slide to zero.
                // Example: at index 3, a 100 px item starts 60 px down.
                view.setTranslationY(view.getHeight() * 0.2f * index);
            }

            @Override
            public void animateToState(View view, int index, ViewPropertyAnimator animator) {
                animator.translationY(0);
            }
        });
        listener.setMode(400);
        listener.resetAnimationState();

        recyclerView.addOnScrollListener(listener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadNextPage();
    }

    @Override
    public void scrollToTop() {

        // The list first jumps to item 5 when it is further down, so the smooth scroll covers at
        // most five items.
        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 5) {
            recyclerView.scrollToPosition(5);
        }

        recyclerView.smoothScrollToPosition(0);
    }


    private void loadNextPage() {
        // Incremented before the request and rolled back on failure. The next load after a failure
        // therefore asks for the same page again.
        ++page;

        FenrozaApiClient.getApi().getSavedPosts(page, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse res = (ApiResponse) o;
                // The loading view is hidden before the pass check, so it also goes away when the
                // response fails it.
                loadingView.hideLoading();
                JsonObject json = res.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(res, response)) {

                    JsonArray data = json.getAsJsonArray("posts");
                    int index = json.getAsJsonPrimitive("page").getAsInt();

                    // An empty first page shows the no_saved_posts view if the layout has one,
                    // then returns without touching the adapter. An empty later page falls through
                    // and adds nothing.
                    if (data.size() == 0 && index == 1) {
                        View nopostsView = rootView.findViewById(R.id.no_saved_posts);
                        if (nopostsView != null) {
                            nopostsView.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    UserCardAdapter cardAdapter = adapter;
                    cardAdapter.items.size();
                    // New posts are appended after those already held, so page 2 follows page 1 in
                    // the list.
                    cardAdapter.items.addAll(data);
                    cardAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                --page;
                loadingView.showError(UserAccountSavedPostsFragment.this.getClass().getSimpleName(), error);
            }
        });
    }

}
