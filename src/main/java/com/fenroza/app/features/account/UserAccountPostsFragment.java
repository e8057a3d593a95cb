/*
 * Shows the signed-in user's posts in a vertical list. From each card the user can open a post's
 * create screen, report the post or delete it. onCreate reads the user id from stored preferences,
 * onCreateView builds the list, the adapter and the loading page, and onViewCreated sends the
 * first request. loadNextPage asks the server for a page and gives each successful page to the
 * adapter. requestedPage and loadedPage together work as an in-flight flag, which the retry button
 * and refreshPosts rewind. A PostPrivacyParams event shows the loading page and, after a short
 * delay, clears the list and starts again from page 1.
 */
package com.fenroza.app.features.account;

import com.fenroza.app.ApiResponse;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.fenroza.app.AnimatingScrollListener;
import com.fenroza.app.AnimationEffect;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.CommentsAdapter;
import com.fenroza.app.CommonThingsView;
import com.fenroza.app.EndOfFeedCreatePostCard;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.PostActionListener;
import com.fenroza.app.PostCardView2;
import com.fenroza.app.PostParams;
import com.fenroza.app.PostType;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.fragment.QuickReturnFragment;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.features.meetups.AskRecomendationActivity;
import com.fenroza.app.features.meetups.CreateMeetupActivity;
import com.fenroza.app.features.posts.create.CreatePostRecoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.makefriends.status.video.R;

import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the signed-in user's own posts. Pages are fetched through loadNextPage. Registering with
 * EventBus in onCreate is paired with unregistering in onDestroy.
 */
public class UserAccountPostsFragment extends QuickReturnFragment {
    View rootView;
    ObservableRecyclerView recyclerView;

    EndOfFeedCreatePostCard filterState;
    CommentsAdapter adapter;

    String userId;

    /**
     * loadedPage is the page number the server sent back in its last passing response, and
     * requestedPage is the last page asked for. When the two are equal, no request is in flight.
     * Example: both start at 0, a call raises requestedPage to 1, and a response carrying page 1
     * sets loadedPage to 1, so the next call may go out.
     */
    int loadedPage = 0;
    int requestedPage = 0;
    private CommonThingsView dataManager;
    private LoadingPage loadingPage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored user info map must hold an "id" entry, because toString is called on the
        // value with no null check.
        userId = AppPrefs.getUserInfoMap().get("id").toString();

        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_account_posts, container, false);
        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.fragment_user_account_posts_list_view);

        recyclerView.setLayoutManager((new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)));

        recyclerView.setFlingFactor(0.5f);

        loadingPage = (LoadingPage) rootView.findViewById(R.id.loading_page);

        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                // Rewinding to 0 lets loadNextPage pass its guard only while loadedPage is still 0,
                // so the retry asks for page 1 again.
                requestedPage = 0;
                loadNextPage();
            }
        });

        // The adapter starts with an empty array. loadNextPage fills it once a response passes
        // isPassResponse.
        adapter = new CommentsAdapter(getActivity(), new JsonArray(), new PostActionListener() {
            @Override
            public void onLikeChanged(boolean value) {
            }

            @Override
            public void onCommentAdded(String postId, String postType) {
                // The screen to open is chosen by post type: recommend, question or lookingToMeet.
                // Any other type leaves intent null, and nothing is started.
                Intent intent = null;
                if (PostType.recommend.equals(postType)) {
                    intent = new Intent(getContext(), CreatePostRecoActivity.class);
                } else if (PostType.question.equals(postType)) {
                    intent = new Intent(getContext(), AskRecomendationActivity.class);
                } else if (PostType.lookingToMeet.equals(postType)) {
                    intent = new Intent(getContext(), CreateMeetupActivity.class);
                }
                if (intent != null) {
                    // The post id travels under "argPostId" so the opened screen knows which post
                    // it is for.
                    intent.putExtra("argPostId", postId);
                    UserAccountPostsFragment.this.startActivity(intent);
                }
            }

            @Override
            public void onDataChanged() {
                // This goes through the recycler's current adapter, which is the same adapter set
                // a few lines below.
                UserAccountPostsFragment.this.recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onPostDeleted(String postId) {
                // Whatever the callback's name, this shows a report confirmation. Yes sends
                // reportSpamPost, and the list itself is not changed.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_report_post);

                Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FenrozaApiClient.getApi().reportSpamPost(postId, new Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                if (FenrozaApiClient.isPassResponse((ApiResponse) o, response)) {
                                    FenrozaApp.showToast(getContext(), R.string.post_reported_for_moderation);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                        // The dialog closes as soon as the request is queued, without waiting for
                        // the server's answer.
                        dialog.dismiss();
                    }
                });

                Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

            @Override
            public void onCommentRemoved(final String postId, final int position ) {

                // Yes deletes the post on the server. The card is removed only after the response
                // passes isPassResponse.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_delete_post);

                Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FenrozaApiClient.getApi().deletePost(postId, new Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                if (FenrozaApiClient.isPassResponse((ApiResponse) o, response)) {
                                    // position is the value captured when the dialog was opened,
                                    // and it is used as-is to remove the card.
                                    UserAccountPostsFragment.this.adapter.removeItem(position);
                                    Toast.makeText(getActivity(), "Post deleted" , Toast.LENGTH_LONG).show();
                                }
                            }
                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(getActivity(), "Post could not be deleted" , Toast.LENGTH_LONG).show();
                            }
                        });

                        dialog.dismiss();
                    }
                });

                Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }


        });

        adapter.cardType = PostCardView2.MYPOST_CARD_TYPE;

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
            }
        });

        final AnimatingScrollListener listener = new AnimatingScrollListener(new AnimationEffect() {
            @Override
            public void setInitialState(View view, int index) {
                // Each item starts lower by 0.4 of its height times its index, then slides back to
                // zero. Example: at index 2, an item 200 px high starts 160 px below its place.
                view.setTranslationY(view.getHeight() * 0.4f * index);
            }

            @Override
            public void animateToState(View view, int index, ViewPropertyAnimator animator) {
                animator.translationY(0);
            }
        });
        listener.setMode(600);
        listener.resetAnimationState();

        recyclerView.addOnScrollListener(listener);

        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        dataManager = new CommonThingsView(getContext());
        // The first load runs here, after onCreateView has created the loadingPage and adapter
        // that the response handler uses.
        loadNextPage();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void scrollToTop() {

        // When the list is more than five items down, it first jumps to item 5, so the smooth
        // scroll animates over at most five items. Example: from item 40 it jumps to 5, then
        // glides to 0.
        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 5) {
            recyclerView.scrollToPosition(5);
        }

        recyclerView.smoothScrollToPosition(0);

    }

    /**
     * Loads the next page of the user's posts. Calls made while a page is in flight return without
     * doing anything.
     */
    private void loadNextPage() {
        // skip while the previously requested page has not arrived yet
        if (loadedPage != requestedPage) {
            return;
        }
        // The counter is raised before the request goes out, so a second call made while this one
        // is pending sees loadedPage != requestedPage and returns.
        requestedPage = requestedPage + 1;

        FenrozaApiClient.getApi().getUserPosts(userId, requestedPage, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse res = (ApiResponse) o;
                JsonObject json = res.getAsJsonObject();

                // The loading page is hidden before the pass check, so it also disappears when the
                // response fails that check.
                loadingPage.hideLoading();
                if (FenrozaApiClient.isPassResponse(res, response)) {
                    JsonArray data = json.getAsJsonArray("activities");
                    int index = json.getAsJsonPrimitive("page").getAsInt();

                    // loadedPage is taken from the server's "page" field, not copied from
                    // requestedPage. The guard therefore reopens only when the server reports the
                    // page that was asked for.
                    loadedPage = index;
                    // An empty first page clears the adapter and leaves the no_posts view as it
                    // is. Any other page hides no_posts and passes its items to replaceItems.
                    if (data.size() == 0 && index == 1) {

                        new StringBuilder("kiwi data size/index = ").append(data.size()).append("/").append(index);
                        adapter.replaceItems(new JsonArray());
                    } else {
                        rootView.findViewById(R.id.no_posts).setVisibility(View.GONE);
                        adapter.replaceItems(data);
                    }
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // On failure loadedPage stays behind requestedPage, so loadNextPage keeps returning
                // until a refresh or retry resets the counters.
                loadingPage.showError(UserAccountPostsFragment.this.getClass().getSimpleName(), error);
            }
        });
    }

    /**
     * Restarts paging from page 1. Both counters are zeroed so the guard in loadNextPage passes.
     */
    private void refreshPosts() {
        // Both counters go back to 0 so the guard passes and the next request asks for page 1.
        requestedPage = 0;
        loadedPage = 0;

        CommentsAdapter commentsAdapter = adapter;
        // The item array is swapped for an empty one only when it holds items.
        // notifyDataSetChanged runs in either case.
        if (commentsAdapter.items != null && commentsAdapter.items.size() > 0) {
            commentsAdapter.items = new JsonArray();
        }
        commentsAdapter.notifyDataSetChanged();

        adapter.addFooter(filterState);

        loadNextPage();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the view calls below are allowed.
     * Every PostPrivacyParams event triggers a refresh, whatever it contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostCreated(PostParams.PostPrivacyParams params) {
        loadingPage.show();
        // The no-argument Handler binds to the current thread's looper, here the main one, so
        // refreshPosts runs on the main thread 600 ms later.
        new Handler().postDelayed(this::refreshPosts, 600);
    }

}
