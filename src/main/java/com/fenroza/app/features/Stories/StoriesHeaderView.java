/*
 * Shows a strip of story items in a RecyclerView: a placeholder entry first, an optional top-ten
 * entry at position 1, one item per user fetched page by page from the API, and a trailing follow
 * item that opens a dialog of users to follow. loadStories fills users and hands a fresh copy to
 * StoryAdapter, whose holders open UserStoryActivity with a shared-element transition. When
 * handleStoryIntent receives the extras of a story session, it stores them, scrolls to the last
 * story viewed and postpones the enter transition, and the exit SharedElementCallback uses those
 * extras to retarget the transition to that user's item. ShowUserHolder events from EventBus add
 * or remove the top-ten entry.
 */
package com.fenroza.app.features.Stories;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonArray;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import android.support.v4.content.ContextCompat;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.ImagePickerUtils;
import com.fenroza.app.FollowUsersDialog;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ShowUserHolder;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import android.support.v4.app.SharedElementCallback;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoriesHeaderView extends LinearLayout {
    public StoryAdapter adapter;
    /**
     * Serializes whole User objects to JSON strings for the list passed to the story screen.
     */
    public Gson userIdExtractor = new Gson();
    /**
     * Page requested most recently: reset to 1 on refresh, incremented before a load-more request
     * and restored when that request fails. loadedPageNumber copies it whenever a response is
     * applied.
     */
    public int pageNumber = 1;
    public int loadedPageNumber = 1;
    public RecyclerView recyclerView;
    /**
     * Entry 0 is the placeholder added on refresh, and story users follow from index 1. It stays
     * null until a refresh creates it, so loadStories must first be called with swipeDown true.
     */
    public ArrayList<User> users;
    public String topTenVideoId = "top_ten_video";
    FollowUsersDialog followDialog;
    /**
     * Kept for the lifetime of the view; each response inserts its users at the front.
     */
    ArrayList<User> usersToFollow = new ArrayList<>();
    boolean followInProgress = false;
    private boolean loadingInProgress = false;
    /**
     * Set by handleStoryIntent and read once by the exit callback; non-null means the next
     * shared-element mapping belongs to the return from a story session.
     */
    private Bundle transitionExtras;
    /**
     * Installed as the activity's exit callback, it picks which views take part in the
     * shared-element transition.
     */
    private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @Override
        public final void onMapSharedElements(List<String> list, Map<String, View> map) {
            if (transitionExtras != null) { //returning from a story opened from this header
                // Bundle.getInt returns 0 for a missing key, so when both keys are absent the
                // positions match and the default mapping is kept.
                int startPos = transitionExtras.getInt("START_POSITION");
                int endPos = transitionExtras.getInt("END_POSITION");
                //the user moved on to another story, so map the transition to that user's item
                if (startPos != endPos) {
                    // endPos + 1 turns a story index into a header position, because entry 0 is
                    // left out of the list startUserStoryActivity sends; endPos 2, for example,
                    // selects users.get(3). The view is found by tag because bound profile images
                    // are tagged with their user id.
                    String toUser = users.get(endPos + 1).id;
                    View toView = recyclerView.findViewWithTag(toUser);
                    //null when the item is not visible in the recyclerview
                    if (toView != null) {
                        list.clear();
                        list.add(toUser);
                        map.clear();
                        //create transition from view of the tag
                        map.put(toUser, toView);
                    }
                }
                // Cleared so later mappings take the system-bar branch instead.
                transitionExtras = null;
            } else {
                // Outside a return, the navigation bar and status bar backgrounds, if found under
                // this view, are added as shared elements under their transition names.
                View navBar = findViewById(android.R.id.navigationBarBackground);
                View statusBar = findViewById(android.R.id.statusBarBackground);
                if (navBar != null) {
                    list.add(navBar.getTransitionName());
                    map.put(navBar.getTransitionName(), navBar);
                }
                if (statusBar != null) {
                    list.add(statusBar.getTransitionName());
                    map.put(statusBar.getTransitionName(), statusBar);
                }
            }
        }
    };

    public StoriesHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((HomeTabScreenActivity) getContext()).setExitSharedElementCallback(this.sharedElementCallback);
        // Subscribes removeDailyTopTen to ShowUserHolder events; onDetachedFromWindow undoes this.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public final void loadStories(final StoryAdapter adapter, boolean swipeDown) {
        // A refresh starts again from page 1 with a new list holding only the placeholder;
        // otherwise the next page is requested.
        if (swipeDown) {
            this.pageNumber = 1;
            this.users = new ArrayList<>();
            this.users.add(new User());
        } else this.pageNumber++;
        // Records which list this request belongs to: a refresh before the response arrives
        // replaces users, and the identity checks below then drop this response and leave
        // pageNumber alone.
        final ArrayList<User> requestUsers = this.users;
        FenrozaApiClient.getApi().getUserStories(pageNumber, new Callback<ApiResponse>() {
            @Override public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)
                        && requestUsers == StoriesHeaderView.this.users) {
                    JsonArray users = apiResponse.getAsJsonObject().getAsJsonArray("users");
                    // Copies pageNumber as it stands when the response arrives.
                    loadedPageNumber = pageNumber;
                    for (int i = 0; i < users.size(); i++) {
                        User newUser = new User(users.get(i).getAsJsonObject());
                        StoriesHeaderView.this.users.add(newUser);
                    }

                    ArrayList<User> userList = StoriesHeaderView.this.users;
                    // The adapter gets a new copy of the whole list, so removals made later on
                    // adapter.users leave users untouched.
                    adapter.users = new ArrayList<>();
                    adapter.users.addAll(userList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override public void failure(RetrofitError error) {
                // Undoes the increment so the same page is requested next time; a failed refresh
                // keeps page 1.
                if (!swipeDown && requestUsers == StoriesHeaderView.this.users) pageNumber--;
            }
        });
    }

    private void removeItems(int before, int after) {
        // Removes index before again and again, (after - before) times, because each removal
        // shifts the next item into that index; removeItems(3, 6) drops the items at 3, 4 and 5. A
        // removal past the end throws IndexOutOfBoundsException, which is caught, and a range with
        // after <= before removes nothing.
        for (int i = before; i < after; i++) {
            try {
                adapter.users.remove(before);
                adapter.notifyItemRemoved(before);
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    public void getUsersToFollow() {
        FenrozaApiClient.getApi().getUsersToFollow(new Callback<ApiResponse>() {
            @Override public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray users = apiResponse.getAsJsonObject().getAsJsonArray("users");
                    for (int i = 0; i < users.size(); i++) {
                        // add(i, ...) places this response's users at the front in response order,
                        // ahead of any kept from an earlier response.
                        usersToFollow.add(i, new User(users.get(i).getAsJsonObject()));
                    }

                    followDialog = new FollowUsersDialog(getContext(), usersToFollow);
                    followDialog.show();
                    followDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override public void onDismiss(DialogInterface dialog) {
                            // Closing the dialog reloads the stories from page 1 into a new list.
                            loadStories(adapter, true);
                            // Apart from a failed request, only this dismiss handler clears
                            // followInProgress, which gates taps on the follow item.
                            followInProgress = false;
                        }
                    });
                }
            }

            @Override public void failure(RetrofitError error) { followInProgress = false; }
        });
    }

    public final void handleStoryIntent(Intent intent) {
        // The copied extras decide which branch the exit callback takes.
        transitionExtras = new Bundle(intent.getExtras());
        int startPosition = transitionExtras.getInt("START_POSITION");
        final int endPosition = transitionExtras.getInt("END_POSITION");
        if (startPosition != endPosition) {
            // Brings the last viewed story's item into the list so the callback's findViewWithTag
            // can find it; the +1 skips entry 0 as in the callback.
            recyclerView.scrollToPosition(endPosition + 1);
        }
        ((HomeTabScreenActivity) getContext()).postponeEnterTransition();
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                // Removes itself so the transition is started once; returning true lets this frame
                // draw.
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                recyclerView.requestLayout();
                ((HomeTabScreenActivity) getContext()).startPostponedEnterTransition();
                return true;
            }
        });
        // After 2000 ms, removeItemsShifted drops from adapter.users the items after the start one
        // up to the end one: START_POSITION 2 and END_POSITION 5 give removeItems(3, 6). If
        // END_POSITION is not above START_POSITION, nothing is removed.
        new Handler().postDelayed(() -> {
            removeItemsShifted(endPosition, startPosition);
        }, 2000);
    }

    private void removeItemsShifted(final int end, final int start) {
        removeItems(start + 1, end + 1);
    }

    /**
     * Runs on the main thread for each ShowUserHolder posted to the default EventBus. isShowUser
     * true inserts the top-ten entry at position 1, right after the placeholder, in both lists;
     * otherwise position 1 of the adapter's list is removed 2000 ms later, whatever entry sits
     * there by then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeDailyTopTen(ShowUserHolder holder) {
        if (holder.isShowUser()) {
            users.add(1, new User(topTenVideoId));
            adapter.users.add(1, new User(topTenVideoId));
            adapter.notifyItemInserted(1);
        } else {
            new Handler().postDelayed(() -> {
                removeFirstItem();
            }, 2000);
        }
    }

    private void removeFirstItem() {
        removeItems(1, 2);
    }

    final class StoryViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        CircularImageView profileImage;
        TextView nameText;
        LottieAnimationView storyLoader, addStoryAnimation, topTenAnimation;
        FrameLayout userContainer, followContainer;
        ImageView plusIcon, circleBackground;

        public StoryViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.profileImage = (CircularImageView) view.findViewById(R.id.user_dp);
            this.profileImage.setBorderWidth(2);
            this.nameText = (TextView) view.findViewById(R.id.user_name);
            this.storyLoader = (LottieAnimationView) view.findViewById(R.id.story_loader);
            this.addStoryAnimation = (LottieAnimationView) view.findViewById(R.id.add_story);
            this.topTenAnimation = (LottieAnimationView) view.findViewById(R.id.top_ten_videos);
            this.userContainer = (FrameLayout) view.findViewById(R.id.user_container);
            this.followContainer = (FrameLayout) view.findViewById(R.id.follow_container);
            this.plusIcon = (ImageView) view.findViewById(R.id.plus_icon);
            this.circleBackground = (ImageView) view.findViewById(R.id.circle_bg);
        }

        public final void bindCreatePost() {
            // Every bind sets the visibility of all four parts and the click listeners, because a
            // recycled holder may last have shown another kind of item.
            this.nameText.setText("");
            this.userContainer.setVisibility(View.GONE);
            this.addStoryAnimation.setVisibility(View.VISIBLE);
            this.followContainer.setVisibility(View.GONE);
            this.topTenAnimation.setVisibility(View.GONE);
            this.nameText.setText(R.string.share_post);
            // Each bind schedules one more play of the add-story animation 10 s later.
            new Handler().postDelayed(() -> {
                playAddStoryAnimation();
            }, 10000);
            this.nameText.setTextColor(Color.parseColor("#FF4A434E"));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    FenrozaApp.logEvent("Create Post from Stories Section");
                    // The context must be an Activity for this cast.
                    ImagePickerUtils.launchImagePicker((Activity) getContext());
                }
            });
            // Taps on the name are forwarded to the item's own click listener.
            this.nameText.setOnClickListener(v -> itemView.performClick());
        }

        private void playAddStoryAnimation() {
            this.addStoryAnimation.playAnimation();
        }

        public final void bindTopTen() {
            if (Build.VERSION.SDK_INT >= 21) {
                // Using the fixed topTenVideoId as transition name and tag lets the exit callback
                // find this item by tag, as it does for user items.
                this.profileImage.setTransitionName(topTenVideoId);
            }
            this.nameText.setText("");
            this.profileImage.setTag(topTenVideoId);
            this.userContainer.setVisibility(View.GONE);
            this.addStoryAnimation.setVisibility(View.GONE);
            this.topTenAnimation.setVisibility(View.VISIBLE);
            this.followContainer.setVisibility(View.GONE);
            this.nameText.setText(R.string.for_you);
            new Handler().postDelayed(() -> {
                playTopTenAnimation();
            }, 10000);
            this.nameText.setTextColor(Color.parseColor("#FF4A434E"));
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    FenrozaApp.logEvent(" Clicked on Top 10 on Feed");
                    // Opens the story screen in top-videos mode with reveal coordinates 0, 0 and
                    // null options, so neither a scene transition nor START_POSITION is involved.
                    Intent storyIntent = new Intent(getContext(), UserStoryActivity.class);
                    storyIntent.putExtra("top_videos", true);
                    storyIntent.putExtra("EXTRA_CIRCULAR_REVEAL_X", 0);
                    storyIntent.putExtra("EXTRA_CIRCULAR_REVEAL_Y", 0);
                    ContextCompat.startActivity(getContext(), storyIntent, null);
                }
            });
            this.nameText.setOnClickListener(v -> itemView.performClick());
        }

        private void playTopTenAnimation() {
            this.topTenAnimation.playAnimation();
        }
    }

    public final class StoryAdapter extends RecyclerView.Adapter {
        /**
         * Entry i is shown at position i; after each load this is a separate copy of the outer
         * users.
         */
        ArrayList<User> users;

        public StoryAdapter(ArrayList<User> users) {
            this.users = users;
        }

        @Override
        public final long getItemId(int position) {
            // Parses the user id as a decimal long, so a non-numeric id, or the follow position
            // one past the list, makes this throw; RecyclerView calls it only when stable ids are
            // enabled.
            return Long.valueOf(users.get(position).id);
        }

        @Override
        public final int getItemCount() {
            // One extra item, the follow entry, comes after the users, so an empty list still
            // shows it.
            return users.size() + 1;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View dataBindingUtil = LayoutInflater.from
                    (viewGroup.getContext()).inflate(R.layout.user_stories_header_view, viewGroup, false);
            return new StoriesHeaderView.StoryViewHolder(dataBindingUtil);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            StoryViewHolder holder = (StoryViewHolder) vh;
            OnClickListener startStoryListener;
            // The follow entry is checked first because users.get(position) would be out of range
            // at this position.
            if (position == users.size()) {
                holder.nameText.setText("");
                holder.userContainer.setVisibility(View.GONE);
                holder.addStoryAnimation.setVisibility(View.GONE);
                holder.followContainer.setVisibility(View.VISIBLE);
                holder.topTenAnimation.setVisibility(View.GONE);
                holder.nameText.setText(R.string.follow);
                holder.nameText.setTextColor(getResources().getColor(R.color.link_blue));
                View.OnClickListener followListener = new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // Further taps are ignored while a follow request or its dialog is under
                        // way.
                        if (!followInProgress) {
                            followInProgress = true;
                            getUsersToFollow();
                        }
                    }
                };
                holder.itemView.setOnClickListener(followListener);
                holder.profileImage.setOnClickListener(followListener);
                holder.nameText.setOnClickListener(followListener);
                holder.plusIcon.setOnClickListener(followListener);
                holder.circleBackground.setOnClickListener(followListener);
            } else if (users.get(position).id.equalsIgnoreCase(topTenVideoId)) {
                holder.bindTopTen();
            } else if (users.get(position).id.isEmpty()) {
                holder.bindCreatePost();
            } else {
                User user = users.get(position);
                holder.nameText.setText("");
                holder.addStoryAnimation.setVisibility(View.GONE);
                holder.userContainer.setVisibility(View.VISIBLE);
                holder.followContainer.setVisibility(View.GONE);
                holder.topTenAnimation.setVisibility(View.GONE);
                // Images load asynchronously; a result is applied only while the holder still
                // shows this user.
                holder.profileImage.setTag(user.id);
                Glide.with(StoriesHeaderView.this.getContext())
                        .asBitmap()
                        .load(user.profilePicture)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override public void onResourceReady(
                                    Bitmap image,
                                    Transition error) {
                                if (user.id.equals(holder.profileImage.getTag())) {
                                    holder.profileImage.setImageBitmap
                                            (image);
                                }
                            }
                        });
                if (Build.VERSION.SDK_INT >= 21) {
                    // The transition name equals the user id, which both the scene transition and
                    // the exit callback's mapping use.
                    holder.profileImage.setTransitionName(user.id);
                }
                holder.profileImage.setTag(user.id);
                holder.nameText.setText(user.firstName);
                startStoryListener = new OnClickListener() {
                    @Override public void onClick(View view) {
                        // A repeat count of -1 loops the loader until the delayed task below
                        // cancels it and resets it to frame 0 after 5000 ms.
                        holder.storyLoader.setRepeatCount(-1);
                        holder.storyLoader.playAnimation();
                        startUserStoryActivity(holder.profileImage, user);
                        HashMap<String, String> properties = new HashMap<>();
                        properties.put("Posted by", user.gender);
                        FenrozaApp.logEvent("Clicked on Start Story", properties);
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {
                                holder.storyLoader.cancelAnimation();
                                holder.storyLoader.setFrame(0);
                            }
                        }, 5000);
                    }
                };
                holder.itemView.setOnClickListener(startStoryListener);

                holder.nameText.setOnClickListener(startStoryListener);
                holder.profileImage.setOnClickListener(startStoryListener);
                holder.nameText.setTextColor(Color.parseColor("#FF4A434E"));
            }
        }

        final void startUserStoryActivity(
                View view,
                User user) {
            Intent storyIntent = new Intent(StoriesHeaderView.this.getContext(), UserStoryActivity.class);
            storyIntent.putExtra("user_id", user.id);
            ArrayList<String> storyUserIds = new ArrayList<>();
            // skip the first entry (the create post item)
            for (int i = 1; i < adapter.users.size(); i++) {
                // Each entry is the whole User as JSON, in adapter order, so story index k
                // corresponds to header position k + 1.
                storyUserIds.add(userIdExtractor.toJson(adapter.users.get(i)));
            }
            storyIntent.putStringArrayListExtra("users", storyUserIds);
            if (Build.VERSION.SDK_INT >= 21) {
                // START_POSITION is the user's index in the outer users list, so tapping the user
                // at position 3 sends 3. It is sent only on API 21 and above; older versions start
                // without it and without a transition.
                storyIntent.putExtra("START_POSITION", StoriesHeaderView.this.users.indexOf(user));
                // The tapped profile image, under its transition name, is the shared element.
                StoriesHeaderView.this.getContext().startActivity(storyIntent, ActivityOptions
                        .makeSceneTransitionAnimation((HomeTabScreenActivity) StoriesHeaderView
                                        .this.getContext(), view, view.getTransitionName())
                        .toBundle());
            } else {
                StoriesHeaderView.this.getContext().startActivity(storyIntent);
            }
        }
    }
}
