/*
 * Shows one user's stories one at a time. onCreateView parses the user from JSON arguments, builds
 * mediaUrls to match the story list index for index, picks a starting index from the passed url,
 * and binds that story. Taps, flings, video completion and the end of a 6-second ObjectAnimator
 * move currentIndex forward through hideCallout or back through scaleStickerSize, and each move
 * rebinds the counts, media, caption and like state. At either end a SwipeState is posted on
 * EventBus instead. Likes, reports, deletes, views and further story pages go through
 * FenrozaApiClient callbacks, and image downloads are written to the public Pictures directory and
 * announced with a notification.
 */
package com.fenroza.app.features.Stories;

import android.support.v4.app.ActivityCompat;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import com.bumptech.glide.Glide;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.widget.ShareDialog;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.BitmapHelper;
import com.fenroza.app.FeedPost;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageLoadListener;
import com.fenroza.app.ImageUtils;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.fenroza.app.ShareHelper;
import com.fenroza.app.ShowUserHolder;
import com.fenroza.app.SwipeEvent;
import com.fenroza.app.SwipeState;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.TimeUtils;
import com.fenroza.app.TopTenWatchedEvent;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.app.features.userprofile.ReportUserActivity;
import com.makefriends.status.video.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;

import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This fragment represents one User with stories from {@link UserStoryActivity}
 */
public class UserStoryFragment extends BaseStoryFragment implements GestureDetector.OnGestureListener {

    /**
     * One shared Gson serializes the user in newInstance and parses it back in onCreateView, so
     * both sides of the argument round trip use the same settings.
     */
    public static com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * Set in onCreateView from the "user" argument. Its storyModels list is read at currentIndex
     * by almost every method here, and it grows when getMoreUserStories returns more posts.
     */
    public User user;
    public GestureDetector gestureDetector;
    RelativeLayout topContainer;
    LinearLayout footerContainer;
    View skipView;
    CircularImageView profileImage;
    TextView userNameText;
    public LinearLayout progressContainer;
    public TextView viewsText;
    public ImageView likeIcon;
    public TextView likesText;
    TextView meetupNameText;
    public View rootView;
    TextView facebookShareCountText;
    /**
     * Index into both user.storyModels and mediaUrls. Every navigation path changes it first and
     * then rebinds the views from the story at the new index.
     */
    int currentIndex = 0;
    /**
     * Kept in step with user.storyModels: entry i is the video URL for a video story, or the
     * trimmed image URL otherwise. It is rebuilt in full after more stories are appended.
     */
    public ArrayList<String> mediaUrls = new ArrayList<>();
    /**
     * Stamped on ACTION_DOWN and compared with the time of ACTION_UP to tell a tap from a hold.
     */
    long lastTouchTime = 0;
    /**
     * Hold threshold in milliseconds. A release more than 500 ms after the press makes the touch
     * listener return true. The same value is logged as "Duration of pause" on a long press.
     */
    long storyDuration = 500;
    Timer timer = new Timer();
    /**
     * extraFetchCount is the page number sent to getMoreUserStories, and it is incremented before
     * each request, so the first request asks for page 1. nextFetchIndex is the story index that
     * triggers the next request. It starts at 1 and grows by 3, so requests happen on reaching
     * indices 1, 4, 7 and so on.
     */
    public int extraFetchCount = 0, nextFetchIndex = 1;
    private ConstraintLayout iconContainer;
    private ImageView threeDotView, viewIcon;
    private RelativeLayout whatsappShareFooter;
    private LinearLayout dailyTopVideoCountLayout;
    private ImageView downloadIcon;
    private TextView downloadText;
    private ImageView whatsappShareView, facebookShareIcon;
    private TextView sharesText;
    private TextView commentsText;
    private TextView dailyTopVideoCountText;
    /**
     * While true, the reverse and skip tap handlers ignore taps.
     */
    private boolean navigationLocked = false;
    /**
     * Shared by the reverse, skip and root views, so presses anywhere on the story pause it and
     * releases resume it.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event goes to the gesture detector first, so flings and long presses are
            // recognised even though this listener itself returns false for most events. The
            // detector's return value is not used.
            gestureDetector.onTouchEvent(event);
            handleStickerTouch(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Recording the press time and pausing right away makes any touch freeze the
                    // story until the finger lifts.
                    lastTouchTime = System.currentTimeMillis();
                    pauseStory();


                    break;
                case MotionEvent.ACTION_UP:
                    long now = System.currentTimeMillis();
                    // Playback resumes only when this fragment is the resumed, visible, unhidden
                    // page, so a release on an off-screen page does not restart its media.
                    if (isResumed() && isVisible() && !isHidden()) {
                        onCalloutClosed();
                    }
                    // The caption shows only for a non-video story with a non-empty caption. The
                    // size check keeps an empty list from being indexed.
                    if (user.getStoryModels().size() != 0) {
                        if (user.getStoryModels().get(currentIndex).getStoryCaption().isEmpty()) {
                            captionText.setVisibility(View.GONE);
                        } else {
                            if (user.getStoryModels().get(currentIndex).isVideo()) {
                                captionText.setVisibility(View.GONE);
                            } else {
                                captionText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    loaderAnimation.cancelAnimation();
                    onStickerReleased();
                    hideLoadingOverlay();
                    // A hold consumes the release. For example, down at 1000 ms and up at 1700 ms
                    // gives 700 > 500, so true is returned, the view never sees ACTION_UP, and its
                    // skip or reverse click does not fire. A 200 ms tap returns false and lets the
                    // click handler move between stories.
                    if (storyDuration < (now - lastTouchTime)) {
                        return true;
                    }
                    break;
                // A cancelled gesture restores the top bar, caption, icons and progress bar, but
                // only when the cancel happens on the visible page at an x coordinate below 500.
                case MotionEvent.ACTION_CANCEL:
                    if (isResumed() && isVisible() && !isHidden()) {
                        if (event.getX() < 500) {
                            onCalloutClosed();
                            topContainer.setVisibility(View.VISIBLE);
                            if (user.getStoryModels().get(currentIndex).getStoryCaption().isEmpty()) {
                                captionText.setVisibility(View.GONE);
                            } else {
                                if (user.getStoryModels().get(currentIndex).isVideo()) {
                                    captionText.setVisibility(View.GONE);
                                } else {
                                    captionText.setVisibility(View.VISIBLE);
                                }
                            }
                            loaderAnimation.cancelAnimation();
                            iconContainer.setVisibility(View.VISIBLE);
                            videoProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
            }
            return false;
        }
    };

    /**
     * The user travels as a JSON string. url selects the starting story by matching an entry in
     * mediaUrls. isAdapterPosition is stored as "start_progress" and decides whether onCreateView
     * starts the progress animator at once.
     */
    public static UserStoryFragment newInstance(User user, boolean isAdapterPosition, String url) {
        UserStoryFragment fragment = new UserStoryFragment();
        Bundle args = new Bundle();
        args.putString("user", gson.toJson(user));
        args.putString("image", url);
        args.putBoolean("start_progress", isAdapterPosition);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed() && isVisibleToUser) {
            if (user.getStoryModels().size() != 0) {
                if (user.getStoryModels().get(currentIndex).isVideo()) {
                    dismissHint();
                    progressAnimator.cancel();
                } else {
                    videoProgressBar.setProgress(0);
                    progressAnimator.cancel();
                    progressAnimator.start();
                }
                hideLoader();

            } else {
                if (!isVisibleToUser && videoView != null) {
                    videoView.stopPlayback();
                }
            }
        }
    }

    /**
     * Loads the video at currentIndex into a freshly reset videoView after applying the saved mute
     * choice and stopping the image timer and loading sticker. Callers must update currentIndex
     * before calling it, because the URL is read from mediaUrls at that index.
     */
    private void dismissHint() {
        if (!(AppPrefs.getPreferences().getBoolean("STORIES_UNMUTED", false))) {
            muteVideo();
        } else {
            unmuteVideo();
        }
        progressAnimator.cancel();
        captionText.setVisibility(View.GONE);
        stickerAnimation.cancelAnimation();
        stickerAnimation.setVisibility(View.GONE);
        videoView.reset();
        videoView.setVideoURI(Uri.parse(mediaUrls.get(currentIndex)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns null after a toast when the user has no stories. Otherwise it wires every view and
     * listener and binds the story at the starting index.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The check prevents a second registration when the view is created again for the same
        // fragment instance. onDestroy undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        View rootView = inflater.inflate(R.layout.user_stories_layout, container, false);

        String userString = getArguments().getString("user");

        user = gson.fromJson(userString, User.class);
        // Entries are added in story order, so mediaUrls.get(i) always describes
        // storyModels.get(i).
        for (int i = 0; i < user.storyModels.size(); i++) {
            if (user.storyModels.get(i).isVideo()) {
                mediaUrls.add(i, user.storyModels.get(i).videoUrl);
            } else {
                mediaUrls.add(i, user.storyModels.get(i).getImage().trim());
            }
        }

        addFriendButton = rootView.findViewById(R.id.add_friend_text);
        iconContainer = rootView.findViewById(R.id.icon_container);
        threeDotView = rootView.findViewById(R.id.three_dot);
        whatsappShareFooter = rootView.findViewById(R.id.whatsapp_share_footer);
        dailyTopVideoCountLayout = rootView.findViewById(R.id.daily_top_video_count_layout);
        dailyTopVideoCountText = rootView.findViewById(R.id.daily_top_video_count);
        setUpViews(rootView);
        // The "For You" user, matched without regard to case, gets the share footer and the daily
        // top-ten counter in place of the icon container and the three-dot menu.
        if (user.firstName.equalsIgnoreCase("For You")) {
            whatsappShareFooter.setVisibility(View.VISIBLE);
            whatsappShareFooter.setOnClickListener(this::shareStoryView);
            iconContainer.setVisibility(View.GONE);
            dailyTopVideoCountLayout.setVisibility(View.VISIBLE);
            threeDotView.setVisibility(View.GONE);
        }
        String url = getArguments().getString("image");
        // The starting index is the position of the passed URL. For example, with mediaUrls [a, b,
        // c] and url "b" the index is 1. A URL that is not found gives -1, which falls back to 0,
        // as does an empty URL. Image entries are trimmed, so the URL must match the trimmed form.
        currentIndex = mediaUrls.indexOf(url);
        if (currentIndex == -1 || url.isEmpty()) {
            currentIndex = 0;
        }
        downloadProgressBar = rootView.findViewById(com.facebook.R.id.progress_bar);
        videoView = rootView.findViewById(R.id.video_view);
        downloadLayout = rootView.findViewById(R.id.video_download_view);
        downloadPercentText = rootView.findViewById(R.id.download_percentage_text);

        // When a video ends, the last story hands off to the next user with a forward SwipeState
        // and pauses. Any earlier story advances in place through hideCallout.
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                if (currentIndex + 1 == user.getStoryModels().size()) {
                    EventBus.getDefault().post(new SwipeState(true));
                    pauseStory();
                } else {
                    hideCallout();
                }
            }
        });
        // The reported video size is stored in stickerWidth and stickerHeight.
        videoView.setOnVideoSizedChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                stickerWidth = width;
                stickerHeight = height;
            }
        });
        // The "STORIES_UNMUTED" preference defaults to false, so stories start muted until the
        // preference is set.
        if (!(AppPrefs.getPreferences().getBoolean("STORIES_UNMUTED", false))) {
            muteVideo();
        } else
            unmuteVideo();

        videoSpinner = rootView.findViewById(R.id.buffer_animation);
        userNameText = rootView.findViewById(R.id.story_user_name);
        progressContainer = rootView.findViewById(R.id.progress);
        downloadIcon = rootView.findViewById(R.id.download_icon);
        downloadText = rootView.findViewById(R.id.textviewDownload);
        this.rootView = rootView.findViewById(R.id.root);

        overlayLayout = rootView.findViewById(R.id.ll_arrow_up);
        loaderAnimation = rootView.findViewById(R.id.lottie_arrow_up);
        loaderLabel = rootView.findViewById(R.id.swipe_up_text);
        stickerAnimation = rootView.findViewById(R.id.story_loader);

        // The bar is built in code with a maximum of 1000, and the animator below drives it from 0
        // to 1000 over 6000 ms. Each unit is 6 ms, so the bar is at 500 after 3 seconds.
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_bg));
        progressBar.setMax(1000);
        progressContainer.addView(progressBar);

        videoProgressBar = progressBar;
        videoProgressBar.setProgress(0);

        // ObjectAnimator drives the bar through its setProgress setter. The linear interpolator
        // keeps the fill proportional to elapsed time.
        ObjectAnimator animator = ObjectAnimator.ofInt(videoProgressBar, "progress", 1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(6000L);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // onAnimationEnd also runs after cancel(). Requiring a full bar of 1000 separates
                // a natural finish from the cancels in hideCallout, scaleStickerSize and
                // setUserVisibleHint, which leave the bar partly filled or reset to 0.
                if (videoProgressBar.getProgress() == 1000) {
                    if (user.storyModels.size() != 0) {
                        // A video story never advances on the timer. Its move to the next story
                        // comes from the video completion listener.
                        if (user.storyModels.get(currentIndex).isVideo) {
                            return;
                        }
                    }
                    // The timer advances in place only when at least one story follows the
                    // current one. With 5 stories and index 3, 3 + 1 < 5 holds, so it moves to
                    // index 4. At index 4, 4 + 1 < 5 fails, so "Story Ended" is logged and a
                    // forward SwipeState is posted instead.
                    if (currentIndex + 1 < (user.getStoryModels().size())) {
                        hideCallout();
                    } else {
                        logStoryEvent("Story Ended");
                        EventBus.getDefault().post(new SwipeState(true));
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Stored in the shared progressAnimator field so that navigation, pausing and onDestroy
        // all act on this one animator.
        progressAnimator = animator;
        commentsText = rootView.findViewById(R.id.num_comment);
        footerLayout = rootView.findViewById(R.id.background_comments);
        // Opening comments pauses the story. It resumes later through onCalloutClosed, for example
        // when the touch listener sees the next release.
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showComments(user.getStoryModels().get(currentIndex).getId(), user.getStoryModels().get(currentIndex).getNumComments());
                pauseStory();
            }
        });
        profileImage = rootView.findViewById(R.id.story_user_dp);
        // Tapping the picture or the name opens this user's profile through resetStickerHold. For
        // the "For You" user the picture's listener is removed during binding.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStickerHold();
            }
        });
        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStickerHold();
            }
        });
        viewsText = rootView.findViewById(R.id.views);
        likeIcon = rootView.findViewById(R.id.like_icon);
        likesText = rootView.findViewById(R.id.num_likes);
        sharesText = rootView.findViewById(R.id.num_shares);
        whatsappShareView = rootView.findViewById(R.id.whatsapp_share);
        whatsappShareView.setOnClickListener(this::onWhatsappClick);
        facebookShareCountText = rootView.findViewById(R.id.facebook_num_shares);
        facebookShareIcon = rootView.findViewById(R.id.facebook_share);
        // One handler serves both the icon and the count label. It pauses the story, opens a
        // ShareDialog for a link built from the story's unique URL, logs the share and reports it
        // with notifyStoryShared.
        View.OnClickListener onFacebookShare = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseStory();
                String postUrl = "https://share.example/post/" + user.getStoryModels().get(currentIndex).getUniqueUrl();
                ShareDialog shareDialog = new ShareDialog(UserStoryFragment.this);

                ShareHelper.shareLink(shareDialog, postUrl);
                // The label shows the stored count plus one, so 7 becomes "8". The Integer is
                // unboxed, incremented into a new local and boxed again, leaving
                // facebookShareCount on the model unchanged.
                Integer num = user.getStoryModels().get(currentIndex).facebookShareCount;
                num++;
                facebookShareCountText.setText(num.toString());
                logStoryEvent("Shared a story on Facebook");
                notifyStoryShared(user.getStoryModels().get(currentIndex).getId());
            }
        };
        facebookShareIcon.setOnClickListener(onFacebookShare);
        facebookShareCountText.setOnClickListener(onFacebookShare);
        downloadIcon.setOnClickListener(this::onSaveClick);
        downloadText.setOnClickListener(this::onDownloadClick);
        ImageView backArrow = rootView.findViewById(R.id.back_button);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 21 and above, finishAfterTransition lets a shared-element transition run
                // in reverse as the activity closes. Older versions simply finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getActivity().finishAfterTransition();
                } else {
                    getActivity().finish();
                }
            }
        });


        // Likes update the UI first and call the API afterwards. The story object is captured up
        // front so that a failure callback arriving after navigation still rolls back that same
        // post. The icon and label change back only if that post is still the one on screen.
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FeedPost story = user.storyModels.get(currentIndex);
                boolean likedByUser = user.storyModels.get(currentIndex).likedByUser;
                int curLikesCount = user.storyModels.get(currentIndex).getTotalLikes();
                int newtotalLikes;
                // Unliking at 5 likes shows 4. At 0 the count stays 0, so the shown total never
                // goes negative.
                if (likedByUser) {
                    if (user.storyModels.get(currentIndex).getTotalLikes() > 0) {
                        newtotalLikes = curLikesCount - 1;
                    } else
                        newtotalLikes = curLikesCount;

                    user.storyModels.get(currentIndex).setTotalLikes(newtotalLikes);
                    user.storyModels.get(currentIndex).likedByUser = false;
                    likesText.setText(getResources().getString(R.string.num_likes_count, newtotalLikes));
                    likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_like);
                    FenrozaApiClient.getApi().unlikePost(user.storyModels.get(currentIndex).getId(), new Callback() {
                        @Override
                        public void success(Object o, Response response) {

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // isAdded() guards the rollback because the callback can arrive after
                            // the fragment is detached, when getResources() would fail.
                            if (isAdded()) {
                                int newLikesCount = story.getTotalLikes() + 1;
                                story.setTotalLikes(newLikesCount);
                                story.likedByUser = true;
                                if (user.storyModels.get(currentIndex) == story) {
                                    likesText.setText(getResources().getString(R.string.num_likes_count, newLikesCount));
                                    likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_liked);
                                }
                            }
                        }
                    });
                } else {
                    // Liking at 5 likes shows 6 and sets likedByUser before the request is sent.
                    newtotalLikes = curLikesCount + 1;
                    user.storyModels.get(currentIndex).setTotalLikes(newtotalLikes);
                    likesText.setText(getResources().getString(R.string.num_likes_count, newtotalLikes));
                    user.storyModels.get(currentIndex).likedByUser = true;
                    likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_liked);
                    FenrozaApiClient.getApi().likePost(user.storyModels.get(currentIndex).getId(), new Callback() {
                        @Override
                        public void success(Object o, Response response) {

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (isAdded()) {
                                // A failed like undoes the optimistic step on the captured story,
                                // so 6 goes back to 5 and likedByUser returns to false.
                                int newLikesCount = story.getTotalLikes() - 1;
                                story.setTotalLikes(newLikesCount);
                                story.likedByUser = false;
                                if (user.storyModels.get(currentIndex) == story) {
                                    likesText.setText(getResources().getString(R.string.num_likes_count, newLikesCount));
                                    likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_like);
                                }
                            }
                        }
                    });
                }
                // The event is logged and the icon bounces for both like and unlike, whatever the
                // request's outcome.
                logStoryEvent("Liked a story");
                ViewUtils.bounce(view);
            }
        });

        // The page that is selected when it is created starts its timer here. The binding further
        // down cancels it again, and it restarts once the image is ready.
        if (getArguments().getBoolean("start_progress")) {
            this.progressAnimator.start();
            hideLoader();
        }

        // Wrapping the context applies MenuStyle to the popup without changing the fragment's
        // theme.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.MenuStyle);

        PopupMenu popupMenu = new PopupMenu(wrapper, threeDotView);
        popupMenu.inflate(R.menu.menu_report_options);
        Menu menu = popupMenu.getMenu();

        // The delete entry is shown only when the story owner's id equals the signed-in user's id
        // from AppPrefs, compared without regard to case.
        if (this.user.id.equalsIgnoreCase(AppPrefs.getUserId())) {
            menu.findItem(R.id.delete_post).setVisible(true);
        }
        // Opening the menu pauses the story, and any dismissal, whether by choosing an item or
        // tapping outside, resumes it through onCalloutClosed.
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                onCalloutClosed();
            }
        });
        threeDotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
                pauseStory();
            }
        });

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Each branch reads currentIndex when its action runs. onMenuItemClick returns
                // false in every case.
                switch (menuItem.getItemId()) {
                    case R.id.share_link:
                        shareStory();
                        break;
                    // Reporting asks for confirmation first. "Yes" sends reportSpamPost for the
                    // story current at that moment, and the toast appears only when isPassResponse
                    // accepts the reply. "No" just closes the dialog.
                    case R.id.report_post:
                        popupMenu.dismiss();
                        Dialog dialog = new Dialog(getContext());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.popup_report_post);
                        Button yes = (Button) dialog.findViewById(R.id.btnYes);
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String storyId = user.storyModels.get(currentIndex).getId();
                                logStoryEvent("Report_Post");
                                FenrozaApiClient.getApi().reportSpamPost(storyId, new Callback() {
                                    @Override
                                    public void success(Object o, Response response) {
                                        if (FenrozaApiClient.isPassResponse((ApiResponse) o, response)) {
                                            FenrozaApp.showToast(getContext(), R.string.post_reported_for_moderation);
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {

                                    }
                                }
                                );
                                dialog.dismiss();
                            }
                        });
                        Button no = (Button) dialog.findViewById(R.id.btnNo);
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        break;
                    // Deletion sends the request with the current story id. Neither callback
                    // changes the list or the UI.
                    case R.id.delete_post:
                        FenrozaApiClient.getApi().deletePost(user.getStoryModels().get(currentIndex).getId(), new Callback() {
                            @Override
                            public void success(Object o, Response response) {

                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                        break;

                    // putExtra with a User compiles only because User is Serializable or
                    // Parcelable. The report screen receives the whole user object.
                    case R.id.report_user:
                        Intent intent = new Intent(getContext(), ReportUserActivity.class);
                        intent.putExtra("user_obj", user);
                        Objects.requireNonNull(getContext()).startActivity(intent);
                        break;

                    // The toast and the log event appear before the request is sent, so both show
                    // even if reportSpamPostFlagged fails.
                    case R.id.copyright_infringement:
                        FenrozaApp.showToast(getContext(), R.string.copyright_infringment_text);
                        FenrozaApp.logEvent("Reported Post For Copyright Infringement");
                        FenrozaApiClient.getApi().reportSpamPostFlagged(user.storyModels.get(currentIndex).getId(), true, new Callback() {
                            @Override
                            public void success(Object o, Response response) {

                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                        break;

                }

                return false;
            }
        });

        viewIcon = rootView.findViewById(R.id.view_icon);
        viewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logStoryEvent("Clicked on Views on Story");
            }
        });
        topContainer = rootView.findViewById(R.id.top_container);
        footerContainer = rootView.findViewById(R.id.footer_container);

        captionText = rootView.findViewById(R.id.story_caption);
        meetupNameText = rootView.findViewById(R.id.meetup_name);
        profileImage.setBorderWidth(4);
        // This fragment is the detector's listener, and touchListener feeds it every event from
        // the root, reverse and skip views.
        gestureDetector = new GestureDetector(getContext(), this);
        Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Bold.ttf");
        userNameText.setTypeface(boldTypeface);

        /**
         * Checking for stories
         */
        thumbnailView = rootView.findViewById(com.facebook.R.id.image);

        // All binding below needs at least one story, because it indexes the list at currentIndex.
        if (user.getStoryModels().size() != 0) {
            // This local refers to the same object as the field and stands in for it in the
            // binding that follows.
            User user = this.user;
            pauseStory();

            setupVideoListeners();
            // For a video the thumbnail path is paused, and the video loads only if the page is
            // already visible. Otherwise setUserVisibleHint loads it later. An image plays the
            // loading sticker until onResourceReady hides it.
            if (user.getStoryModels().get(currentIndex).isVideo()) {
                pausePlayback();
                if (getUserVisibleHint()) {
                    dismissHint();
                }
                showStickerCallout(false);
            } else {
                resumePlayback();
                stickerAnimation.setVisibility(View.VISIBLE);
                stickerAnimation.playAnimation();
                showStickerCallout(true);
            }
            // The next story's image is preloaded into Glide's cache only when a next story exists
            // and the context is still usable, so moving forward shows it sooner.
            if (currentIndex + 1 != user.getStoryModels().size()) {
                if (ImageUtils.isContextActive(getContext()) && isAdded()) {
                    Glide.with(getContext())
                            .load(this.user.getStoryModels().get(currentIndex + 1).getImage())
                            .preload();
                }
            }
            // The starting story is reported as seen. Each later forward move through hideCallout
            // reports its own story.
            markStoryViewed();
            userNameText.setText(user.firstName + " " + user.lastName);
            sharesText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).shareCount));
            commentsText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).getNumComments()));
            downloadText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).numDownloads));
            facebookShareCountText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).facebookShareCount));
            // This is the same case-insensitive "For You" check as above. That user shows the
            // top-ten icon and title, a 1-based counter (index 0 shows "1"), and no chat button.
            if (user.firstName.equalsIgnoreCase("For you")) {
                ImageUtils.loadResourceInto(getContext(), R.drawable.top_ten_icon, profileImage);
                meetupNameText.setText(getString(R.string.today_top_ten));
                dailyTopVideoCountText.setText(String.valueOf(currentIndex + 1));
                profileImage.setOnClickListener(null);
                updateChatButton((User) null);

            } else {
                ImageUtils.loadUrlSafe(getContext(), user.profilePicture, profileImage);
                meetupNameText.setText(user.getStoryModels().get(currentIndex).getMeetupName());
                updateChatButton(user);
            }

            // The background colour is taken from the current image. See loadPalette.
            loadPalette((user.getStoryModels().get(currentIndex).getImage()));
            if (Build.VERSION.SDK_INT >= 21) {
                // Using the user id as the transition name lets the profile picture pair with a
                // shared element of the same name on the launching screen.
                profileImage.setTransitionName(user.id);
            }

            // Stories that are not media URIs load their image URL with a listener that starts the
            // timer once it is ready. Media-URI stories show a placeholder from the mediaUrls
            // entry.
            if (!user.getStoryModels().get(currentIndex).isMediaUri) {
                videoView.setVisibility(View.GONE);
                thumbnailView.setVisibility(View.VISIBLE);
                videoProgressBar.setVisibility(View.VISIBLE);

                bindStickerButton(user.getStoryModels().get(currentIndex).getImage());
                ImageUtils.loadUrlWithListener(getContext(), this.user.getStoryModels().get(currentIndex).getImage(), thumbnailView,
                        new com.fenroza.app.ImageLoadListener() {
                            @Override
                            public boolean onLoadFailed() {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady() {
                                stickerAnimation.cancelAnimation();
                                stickerAnimation.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // The activity's postponed enter transition starts only after
                                    // the first image is in place, so the transition does not run
                                    // over an empty view.
                                    getActivity().startPostponedEnterTransition();
                                }
                                // The timer starts only on the visible page, so neighbouring pages
                                // that load their images early do not advance on their own.
                                if (getUserVisibleHint()) {
                                    if (user.getStoryModels().get(currentIndex).isVideo()) {
                                        isPendingRetry = false;
                                    } else {
                                        progressAnimator.start();
                                        videoSpinner.setVisibility(View.GONE);
                                        onCalloutClosed();
                                        isPendingRetry = true;
                                    }
                                }
                                return false;
                            }
                        });
            } else {
                ImageUtils.loadUriPlaceholder(getContext(), Uri.parse(mediaUrls.get(currentIndex)), thumbnailView);
                isPendingRetry = true;
            }

            // This assignment overrides both branch assignments: isPendingRetry ends up true
            // exactly for non-video stories, and that value is passed to setCaption.
            isPendingRetry = !user.getStoryModels().get(currentIndex).isVideo();

            if (user.getStoryModels().get(currentIndex).getStoryCaption().isEmpty()) {
                captionText.setVisibility(View.GONE);
            } else {
                mediaTitle = user.getStoryModels().get(currentIndex).getStoryCaption();
                setCaption(isPendingRetry, mediaTitle);
            }
            String storyTime = user.storyModels.get(currentIndex).getCreatedTime();
            String timeSinceStory = TimeUtils.getTimeAgo(TimeUtils.parseDate(storyTime));
            viewsText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).getTotalViews()));
            likesText.setText(TextFormatter.formatCount(user.storyModels.get(currentIndex).getTotalLikes()));
            if (user.getStoryModels().get(currentIndex).likedByUser) {
                likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_liked);
            } else {
                likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_like);
            }
            // The reverse area steps back within this user. At index 0 it leaves the user (see the
            // comment inside the handler).
            View reverse = rootView.findViewById(R.id.reverse);
            reverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!navigationLocked) {
                        logStoryEvent("Tapped to see previous story");
                        // On the first story, a back tap leaves this user via a backward
                        // SwipeState instead of stepping within it.
                        if ((currentIndex - 1) < 0) {
                            EventBus.getDefault().post(new SwipeState(false));
                        } else {
                            scaleStickerSize();
                        }
                    }
                }
            });
            // Both tap zones also use the shared touch listener, so a hold on either one pauses
            // without firing its click.
            reverse.setOnTouchListener(touchListener);
            skipView = rootView.findViewById(R.id.skip);
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!navigationLocked) {
                        logStoryEvent("Tapped to see next story");
                        // With 3 stories, a tap at index 2 gives 2 + 1 == 3, so a forward
                        // SwipeState is posted to leave this user. At index 1 the tap advances in
                        // place through hideCallout.
                        if ((currentIndex + 1) == user.getStoryModels().size()) {
                            EventBus.getDefault().post(new SwipeState(true));
                            pauseStory();
                        } else {
                            hideCallout();
                        }
                    }
                }
            });
            skipView.setOnTouchListener(touchListener);
            rootView.setOnTouchListener(touchListener);
            // The timer is held cancelled at the end of binding. It starts again from
            // onResourceReady or setUserVisibleHint once the page is visible and its image is
            // ready.
            progressAnimator.cancel();
        } else {
            // With no stories the toast explains the failure and null is returned, leaving the
            // page without a view.
            FenrozaApp.showToast(getContext(), "Oops! Something went wrong!");
            return null;
        }
        return rootView;
    }

    /**
     * Routes the whatsappShareView click to the same path as the share footer.
     */
    private void onWhatsappClick(View view) {
        shareStoryView(view);
    }

    /**
     * The download icon and the download count label both start the same download.
     */
    private void onSaveClick(View view) {
        downloadStory();

    }

    private void onDownloadClick(View view) {
        downloadStory();
    }

    /**
     * Shares the current story, bounces the tapped view and logs a generic share event.
     */
    public final void shareStoryView(View view) {
        {
            shareStory();
            ViewUtils.bounce(view);
            logStoryEvent("Shared a story");
        }
    }

    /**
     * Logs an event tagged with the current story's type. A video from the "For You" user is
     * "Daily Top Ten" and any other video is "Video". A non-video story with isMediaUri set is
     * "GIF", and anything else is "Image". Nothing is logged when the story list is null or empty.
     */
    final void logStoryEvent(String messageToBeSent) {

        if (user.getStoryModels() != null
                && user.getStoryModels().size() != 0) {
            String postType = user.getStoryModels().get(currentIndex).isVideo() ?
                    user.firstName.equalsIgnoreCase("For you") ? "Daily Top Ten" : "Video" :
                    user.getStoryModels().get(currentIndex).isMediaUri ? "GIF" : "Image";
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Post type", postType);
            FenrozaApp.logEvent(messageToBeSent, hashMap);
        }
    }

    public final void downloadStory() {

        // 0 is PackageManager.PERMISSION_GRANTED. Without storage permission the method does
        // nothing and asks for nothing.
        boolean hasWriteExternalPermission = ActivityCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
        if (hasWriteExternalPermission) {
            String mediaUrl = mediaUrls.get(currentIndex);
            // Videos, and images whose URL ends in gif, go through downloadMedia. Videos are
            // fetched from the media-processing download endpoint by the story's uuid, and GIFs
            // from their own URL. Other images are loaded as bitmaps, watermarked by BitmapHelper
            // and passed to saveToGallery.
            if (user.getStoryModels().get(currentIndex).isVideo()
                    || TextFormatter.getFileExtension(mediaUrl).equals("gif")) {
                mediaUrl = user.getStoryModels().get(currentIndex).isVideo() ?
                        "https://api.example/media_processing/video_download/?uuid=" + user.getStoryModels().get(this.currentIndex).getUuid() : mediaUrl;
                String uniqueLink = user.getStoryModels().get(currentIndex).getUniqueUrl();
                downloadMedia(mediaUrl, uniqueLink, true);
            } else {
                Glide
                        .with(getContext())
                        .asBitmap()
                        .load(mediaUrls.get(currentIndex))
                        .into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object m1, Transition m2) {
                                Bitmap resource = (Bitmap) m1;

                                BitmapHelper bitmapHelper = new BitmapHelper(getContext());

                                saveToGallery(bitmapHelper.applyWatermark(resource));
                            }
                        });
            }
            logStoryEvent("Clicked on Download");

            // The label shows the stored count plus one, so 12 becomes "13", written without
            // formatCount. numDownloads on the model is left as it was.
            Integer downloadCount = user.getStoryModels().get(currentIndex).numDownloads;
            downloadCount++;
            downloadText.setText(downloadCount.toString());
        }
    }

    /**
     * Opens ProfileActivity for this story's user. The profile picture and the name call it.
     */
    public final void resetStickerHold() {
        ProfileActivity.start(getContext(), this.user.id);
    }

    /**
     * Unregisters from EventBus to match onCreateView, then stops the timer and the progress
     * animator and releases the video player so nothing keeps running after the fragment is gone.
     */
    @Override
    public void onDestroy() {

        EventBus.getDefault().unregister(this);
        timer.cancel();
        cancelAnimator(progressAnimator);
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release();
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Playback stops on detach, before the view is destroyed, so audio does not continue while
        // the fragment is detached.
        videoView.stopPlayback();
        pauseStory();
    }

    // This happens whenever you will go to next story
    public final void hideCallout() {
        // Advances to the next story. Callers check that one exists first, because index
        // currentIndex + 1 is read without a bounds check. The animator is cancelled before the
        // index changes, so its end listener sees a partial bar and does not advance a second
        // time.
        progressAnimator.cancel();
        currentIndex++;
        videoProgressBar.setProgress(0);
        progressAnimator.setDuration(6000L);
        // Dropping the buffer listener and stopping playback keeps updates from the previous video
        // out of the new story.
        videoView.setOnBufferUpdateListener(null);
        videoView.stopPlayback();
        // Same video/image split as the initial binding. Here dismissHint always loads the video,
        // since navigation happens only on the visible page.
        if (user.getStoryModels().get(currentIndex).isVideo()) {
            pausePlayback();
            dismissHint();
            showStickerCallout(false);
        } else {
            resumePlayback();
            stickerAnimation.setVisibility(View.VISIBLE);
            stickerAnimation.playAnimation();
            showStickerCallout(true);
        }

        markStoryViewed();

        if (currentIndex + 1 != user.getStoryModels().size()) {
            if (ImageUtils.isContextActive(getContext()) && isAdded()) {
                Glide
                        .with(getContext())
                        .load(this.user.getStoryModels().get(currentIndex + 1).getImage())
                        .preload();
            }
        }

        // Every visible figure is rebound from the new story so nothing from the previous one
        // remains on screen.
        loadPalette((user.getStoryModels().get(currentIndex).getImage()));
        sharesText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).shareCount));
        commentsText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).getNumComments()));
        downloadText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).numDownloads));
        facebookShareCountText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).facebookShareCount));

        if (!user.getStoryModels().get(currentIndex).isMediaUri) {
            videoView.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.VISIBLE);
            videoProgressBar.setVisibility(View.VISIBLE);
            bindStickerButton(user.getStoryModels().get(currentIndex).getImage());
            // Unlike the initial binding, this loader does not start the postponed enter
            // transition. For image stories it starts the 6-second timer only after the image is
            // ready.
            ImageUtils.loadUrlWithListenerSafe(getContext(), this.user.getStoryModels().get(currentIndex).getImage(), thumbnailView,
                    new com.fenroza.app.ImageLoadListener() {
                        @Override
                        public boolean onLoadFailed() {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady() {
                            stickerAnimation.cancelAnimation();
                            stickerAnimation.setVisibility(View.GONE);
                            if (user.getStoryModels().get(currentIndex).isVideo()) {
                                isPendingRetry = false;
                            } else {
                                videoSpinner.setVisibility(View.GONE);
                                isPendingRetry = true;
                                progressAnimator.start();
                            }
                            return false;
                        }
                    });
        } else {
            ImageUtils.loadUriPlaceholder(getContext(), Uri.parse(mediaUrls.get(currentIndex)), thumbnailView);
            isPendingRetry = true;
        }

        if (user.firstName.equalsIgnoreCase("For you")) {
            ImageUtils.loadResourceInto(getContext(), R.drawable.top_ten_icon, profileImage);
            meetupNameText.setText(getString(R.string.today_top_ten));

            // The counter is 1-based. On reaching the tenth entry (index 9), the daily top ten is
            // marked as seen in AppPrefs, and a TopTenWatchedEvent and a ShowUserHolder(false) are
            // posted. This happens only on forward moves.
            dailyTopVideoCountText.setText(String.valueOf(currentIndex + 1));
            profileImage.setOnClickListener(null);
            if ((currentIndex + 1) == 10) {
                AppPrefs.setDailyTopTenVideoSeen(true);
                EventBus.getDefault().post(new TopTenWatchedEvent());
                EventBus.getDefault().post(new ShowUserHolder(false));
            }
        } else {
            meetupNameText.setText(user.getStoryModels().get(currentIndex).getMeetupName());
        }

        // As in onCreateView, isPendingRetry ends up true exactly for non-video stories before it
        // is passed to setCaption.
        isPendingRetry = !user.getStoryModels().get(currentIndex).isVideo();

        if (user.getStoryModels().get(currentIndex).getStoryCaption().isEmpty()) {
            captionText.setVisibility(View.GONE);
        } else {
            mediaTitle = user.getStoryModels().get(currentIndex).getStoryCaption();
            setCaption(isPendingRetry, mediaTitle);
        }

        String storyTime = user.storyModels.get(currentIndex).getCreatedTime();
        String timeSinceStory = TimeUtils.getTimeAgo(TimeUtils.parseDate(storyTime));
        viewsText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).getTotalViews()));
        likesText.setText(TextFormatter.formatCount(user.storyModels.get(currentIndex).getTotalLikes()));

        if (user.getStoryModels().get(currentIndex).likedByUser) {
            likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_liked);
        } else {
            likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_like);
        }

        // Paging is triggered by the index reached. With nextFetchIndex at 1, reaching index 1
        // requests page 1 and moves the trigger to 4, and reaching index 4 requests page 2 and
        // moves it to 7. The trigger moves as soon as the request is sent, whatever its outcome.
        if (user.moreStories && (currentIndex == nextFetchIndex)) {
            extraFetchCount++;
            FenrozaApiClient.getApi().getMoreUserStories(extraFetchCount, user.id, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    ApiResponse apiResponse = (ApiResponse) o;
                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        JsonObject object = apiResponse.getAsJsonObject();
                        JsonArray apiResponseArray = object.getAsJsonArray("posts");
                        for (int i = 0; i < apiResponseArray.size(); i++) {
                            // New posts are appended to the end, so the current index and every
                            // earlier index keep pointing at the same stories.
                            user.getStoryModels().add(new FeedPost(apiResponseArray.get(i).getAsJsonObject()));
                        }
                        // mediaUrls is rebuilt from the full list so it stays index-aligned with
                        // the extended storyModels.
                        mediaUrls = new ArrayList<>();
                        for (int i = 0; i < user.storyModels.size(); i++) {
                            if (user.storyModels.get(i).isVideo()) {
                                mediaUrls.add(i, user.storyModels.get(i).videoUrl);
                            } else {
                                mediaUrls.add(i, user.storyModels.get(i).getImage().trim());
                            }
                        }

                        // The server's more_stories flag decides whether later indices can trigger
                        // another page. Once it is false, paging stops for this user.
                        user.moreStories = object.getAsJsonPrimitive("more_stories").getAsBoolean();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
            nextFetchIndex += 3;
        }
    }

    /**
     * Steps back one story. It rebinds the same views as hideCallout but does not mark the story
     * seen, preload, fetch more pages or update top-ten progress.
     */
    public final void scaleStickerSize() {
        // At index 0 there is nothing earlier in this user, so the call does nothing. The reverse
        // tap handles index 0 itself by posting a backward SwipeState.
        if (currentIndex != 0) {
            currentIndex--;
            // The animator is cancelled so the partly filled bar does not count as finished and
            // advance.
            progressAnimator.cancel();
            videoProgressBar.setProgress(0);
            progressAnimator.setDuration(6000L);
            videoView.setOnBufferUpdateListener(null);
            videoView.stopPlayback();

            if (user.getStoryModels().get(currentIndex).isVideo()) {
                pausePlayback();
                dismissHint();
                showStickerCallout(false);
            } else {
                resumePlayback();
                stickerAnimation.setVisibility(View.VISIBLE);
                stickerAnimation.playAnimation();
                showStickerCallout(true);
            }

            loadPalette((user.getStoryModels().get(currentIndex).getImage()));
            sharesText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).shareCount));
            commentsText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).getNumComments()));
            downloadText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).numDownloads));
            facebookShareCountText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).facebookShareCount));


            if (!user.getStoryModels().get(currentIndex).isMediaUri) {
                videoView.setVisibility(View.GONE);
                thumbnailView.setVisibility(View.VISIBLE);
                videoProgressBar.setVisibility(View.VISIBLE);

                bindStickerButton(user.getStoryModels().get(currentIndex).getImage());

                ImageUtils.loadUrlWithListenerSafe(getContext(), user.getStoryModels().get(currentIndex).getImage(), thumbnailView,
                        new ImageLoadListener() {
                            @Override
                            public boolean onResourceReady() {
                                stickerAnimation.cancelAnimation();
                                stickerAnimation.setVisibility(View.GONE);
                                if (user.getStoryModels().get(currentIndex).isVideo()) {
                                    isPendingRetry = false;
                                } else {
                                    videoSpinner.setVisibility(View.GONE);
                                    isPendingRetry = true;
                                    progressAnimator.start();
                                }
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed() {
                                return false;
                            }
                        });
            } else {
                ImageUtils.loadUriPlaceholder(getContext(), Uri.parse(mediaUrls.get(currentIndex)), thumbnailView);
                isPendingRetry = true;
            }

            isPendingRetry = !user.getStoryModels().get(currentIndex).isVideo();

            if (user.getStoryModels().get(currentIndex).getStoryCaption().isEmpty()) {
                captionText.setVisibility(View.GONE);
            } else {
                mediaTitle = user.getStoryModels().get(currentIndex).getStoryCaption();
                setCaption(isPendingRetry, mediaTitle);
            }

            if (user.firstName.equalsIgnoreCase("For you")) {
                ImageUtils.loadResourceInto(getContext(), R.drawable.top_ten_icon, profileImage);
                meetupNameText.setText(getString(R.string.today_top_ten));
                dailyTopVideoCountText.setText(String.valueOf(currentIndex + 1));
                profileImage.setOnClickListener(null);

            } else {
                meetupNameText.setText(user.getStoryModels().get(currentIndex).getMeetupName());
            }

            String storyTime = user.storyModels.get(currentIndex).getCreatedTime();
            String timeSinceStory = TimeUtils.getTimeAgo(TimeUtils.parseDate(storyTime));
            viewsText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).getTotalViews()));
            likesText.setText(TextFormatter.formatCount(user.storyModels.get(currentIndex).getTotalLikes()));
            if (user.getStoryModels().get(currentIndex).likedByUser) {
                likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_liked);
            } else {
                likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_like);
            }
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {

        // The video is paused here only when the story has a caption. pauseStory at the end runs
        // in every case.
        if (!user.getStoryModels().get(currentIndex).getStoryCaption().isEmpty()) {
            if (user.getStoryModels().get(currentIndex).isVideo()) {
                videoView.pause();
            }
            captionText.setVisibility(View.GONE);
        }
        // The bars and icons fade to transparent over 500 ms while the viewIcon, the sticker
        // button and the view count fade to fully opaque. onStickerReleased fades the hidden ones
        // back on release.
        iconContainer.animate().alpha(0f).setDuration(500);
        topContainer.animate().alpha(0f).setDuration(500);
        videoProgressBar.animate().alpha(0f).setDuration(500);
        viewIcon.animate().alpha(1f).setDuration(500);
        lottieViewStickerButton.animate().alpha(1f).setDuration(500);
        viewsText.animate().alpha(1f).setDuration(500);
        // isLoadingDone is set before showLoader is called.
        this.isLoadingDone = true;
        showLoader();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Duration of pause", String.valueOf(storyDuration));
        FenrozaApp.logEvent("Long press to pause", hashMap);


        pauseStory();
    }


    @Override
    public boolean onFling(MotionEvent initialEvent, MotionEvent currentEvent, float velocityX, float velocityY) {
        if (initialEvent.getY() - currentEvent.getY() > 50) {
            // Swipe up to share
            shareStory();
            logStoryEvent("Swiped up to share");
            return true;
        } else if (initialEvent.getX() - currentEvent.getX() > 50) {
            // Swipe from right to left
            if (getActivity().getIntent().getBooleanExtra("single_story", false)) {
                scaleStickerSize();
            } else {
                EventBus.getDefault().post(new SwipeState(false));
                pauseStory();
            }
        }

        // Rightward and leftward differences have opposite signs, so at most one of the two
        // horizontal branches runs for a given fling. The method returns true either way.
        if (currentEvent.getX() - initialEvent.getX() > 50) {
            // Swipe from left to right
            if (getActivity().getIntent().getBooleanExtra("single_story", false)) {
                // do nothing
            } else {
                EventBus.getDefault().post(new SwipeState(true));
                pauseStory();
            }
            return true;

        }
        return true;
    }

    /**
     * touchListener ignores the detector's return value, so these false returns do not change how
     * events are delivered.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    /**
     * Taps are handled by the views' click listeners, not by the detector.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent initialEvent, MotionEvent currentEvent, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Keeps the model and the label in step when the number of comments changes, formatted like
     * the other counts.
     */
    @Override
    public final void onCommentCountChanged(Integer heartCount) {
        user.getStoryModels().get(currentIndex).setNumComments(heartCount);
        commentsText.setText(TextFormatter.formatCount(user.getStoryModels().get(currentIndex).getNumComments()));
    }

    public final void shareStory() {
        // Sharing pauses the story first. An empty mediaUrls list gets a toast and nothing is
        // shared.
        pauseStory();

        if (mediaUrls.size() == 0) {
            FenrozaApp.showToast(getContext(), "Oops! Something went wrong!");
            return;
        }
        String mediaUrl = mediaUrls.get(currentIndex);
        // A still image whose URL does not end in gif is shared from its own URL with the flag
        // false. Videos use the media-processing download URL by uuid and GIFs their own URL, both
        // with the flag true.
        if (!user.getStoryModels().get(currentIndex).isVideo()
                && !TextFormatter.getFileExtension(mediaUrl).equals("gif")) {
            sharePost(mediaUrl, user.getStoryModels().get(currentIndex).getUniqueUrl(),
                    false);
        } else {
            mediaUrl = user.getStoryModels().get(currentIndex).isVideo() ?
                    "https://api.example/media_processing/video_download/?uuid=" + user.getStoryModels().get(this.currentIndex).getUuid() : mediaUrl;
            String uniqueLink = user.getStoryModels().get(currentIndex).getUniqueUrl();
            sharePost(mediaUrl, uniqueLink, true);
        }
        // The label shows shareCount plus one, and the share is reported with notifyStoryShared.
        // The model's shareCount is left unchanged.
        Integer num = user.getStoryModels().get(currentIndex).shareCount;
        num++;
        sharesText.setText(num.toString());
        notifyStoryShared(user.getStoryModels().get(currentIndex).getId());
    }

    @Override
    protected final User getStoryUser() {
        // Returns the user whose stories this page shows.
        return this.user;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses the video when the fragment stops.
        videoView.pause();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause of the host also freezes the story timer and media through pauseStory.
        pauseStory();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page resumes playback, so neighbouring pages stay paused.
        if (getUserVisibleHint()) {
            onCalloutClosed();
        }
    }

    @Override
    public final void onCalloutClosed() {

        // For a video, seeking to the current position and starting again continues from where it
        // stopped. start() runs only on the visible page.
        if (user.getStoryModels().size() != 0) {
            if (user.getStoryModels().get(currentIndex).isVideo()) {
                videoView.seekTo(videoView.getCurrentPosition());
                if (getUserVisibleHint()) {
                    videoView.start();
                }
            }
        }
        videoProgressBar.setProgress(videoProgressBar.getProgress());
        // Animator.resume() continues a paused animator and has no effect on one that is not
        // paused, so this does not restart a cancelled timer.
        progressAnimator.resume();
    }

    private void markStoryViewed() {
        // Reports the current story as seen. Both callbacks are empty, so a failure is not retried
        // or shown.
        FenrozaApiClient.getApi().markStoriesAsSeen(user.getStoryModels().get(currentIndex).getId(), new Callback() {
            @Override
            public void success(Object o, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * The file name comes from the story's unique URL, so saving the same story again overwrites
     * the earlier file. If the directory can neither be found nor created, or the file is not
     * written, null is returned and no notification is shown.
     */
    public final String saveToGallery(Bitmap bitmap) {
        // The name is "JPEG_" plus the story's unique URL plus ".jpg", written inside a fixed
        // subfolder of the public Pictures directory.
        String uniqueImageName = "JPEG_" + user.getStoryModels().get(currentIndex)
                .getUniqueUrl() + ".jpg";
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/Adda Images");
        // Create the storage directory if it does not exist
        String imagePath = null;
        // exists() is checked first, so mkdirs() runs only when the directory is missing.
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            File imageFile = new File(mediaStorageDir, uniqueImageName);
            imagePath = imageFile.getAbsolutePath();
            try {
                FileOutputStream fos = new FileOutputStream(imageFile);
                // compress writes JPEG at quality 100. Its false result turns into a null return
                // after the stream is closed.
                boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                if (!written) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The media-scanner broadcast makes the new file show up in gallery apps without
            // waiting for a rescan.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(imagePath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            getActivity().sendBroadcast(mediaScanIntent);

            // Tapping the notification opens the saved file with an image viewer through
            // ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(f), "image/*");
            // The fixed request code 5 together with FLAG_UPDATE_CURRENT means each save updates
            // the same PendingIntent to point at the newest file.
            PendingIntent pendingIntent = PendingIntent.getActivity(getContext(),
                    5, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(getContext());
            // Each setStyle replaces the previous one, so the expanded notification uses the last
            // BigPictureStyle, which shows the saved bitmap.
            builder.setSmallIcon(R.drawable.fenroza_small_logo_3x)
                    .setContentTitle("ADDA")
                    .setContentText(getString(R.string.download_successful))
                    .setAutoCancel(true)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText("Downloaded successfully to gallery"))
                    .setStyle(new Notification.BigPictureStyle()
                            .bigLargeIcon(bitmap))
                    .setStyle(new Notification.BigPictureStyle()
                            .bigPicture(bitmap))
                    .setContentIntent(pendingIntent);

            // The sound is an android.resource URI built from the package name and a fixed numeric
            // resource id.
            Uri ringUri = Uri.parse("android.resource://"
                    + getContext().getPackageName() + "/2131689506");
            builder.setSound(ringUri);

            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            // On API 26 and above a notification needs a channel, so channel "1" is created with
            // high importance and assigned to the builder. Creating a channel that already exists
            // does not make a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance=NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel("1", getResources().getString(R.string.app_name) + " Notificaitons", importance);
                builder.setChannelId("1");
                builder.setAutoCancel(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Notification  notification = builder.build();
            // Maximum priority applies on versions before channels, where importance comes from
            // the notification itself.
            notification.priority = Notification.PRIORITY_MAX;
            // The fixed id 5 replaces any earlier download notification rather than adding another
            // one.
            notificationManager.notify(5,notification);
            Toast.makeText(getContext(), getString(R.string.saved_to_gallery), Toast.LENGTH_LONG).show();
        }
        return imagePath;
    }

    /**
     * Loads the image as a bitmap and builds a Palette from it asynchronously. If there is a
     * vibrant swatch, its colour becomes the background of the view stored in the rootView field
     * (the R.id.root view). Without a vibrant swatch the background stays as it was.
     */
    private void loadPalette(String url) {
        Glide
                .with(getContext())
                .asBitmap()
                .load(url)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object m1, Transition m2) {
                        Palette.PaletteAsyncListener listener = new Palette.PaletteAsyncListener() {

                            @Override
                            public void onGenerated(Palette palette) {
                                Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                                if (vibrantSwatch != null) {
                                    int color = vibrantSwatch.getRgb();
                                    rootView.setBackgroundColor(color);
                                }
                            }
                        };
                        Bitmap bitmap = (Bitmap) m1;
                        Palette.from(bitmap).generate(listener);
                    }
                });
    }

    @Override
    public final void onStickerReleased() {
        // Reverses the long-press fade by bringing every faded view back to full opacity over 500
        // ms.
        iconContainer.animate().alpha(1f).setDuration(500);
        topContainer.animate().alpha(1f).setDuration(500);
        videoProgressBar.animate().alpha(1f).setDuration(500);
        viewIcon.animate().alpha(1f).setDuration(500);
        lottieViewStickerButton.animate().alpha(1f).setDuration(500);
        viewsText.animate().alpha(1f).setDuration(500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwipeEvent(SwipeEvent swipeEvent) {

    }
}
