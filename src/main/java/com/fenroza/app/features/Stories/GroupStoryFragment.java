/*
 * Shows one group's stories full screen, one at a time, with likes, shares, downloads, comments
 * and report actions. Image stories run on a 6-second progress timer and video stories on the
 * player's completion listener. The group arrives as JSON in the arguments and is parsed in
 * onCreateView. From then on currentIndex, together with the index-aligned mediaUrls list, picks
 * what is on screen. Forward moves go through hideCallout and backward moves through
 * scaleStickerSize, and each rebinds every label and view for the new index; sendStoryAction
 * fetches more stories at set positions and rebuilds mediaUrls. Touches, gestures and lifecycle
 * callbacks pause and resume the timer and video, and moving past the first or last story posts a
 * SwipeState event on EventBus instead of changing the index.
 */
package com.fenroza.app.features.Stories;

import android.support.v4.app.ActivityCompat;

import com.fenroza.app.ImageLoadListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import com.bumptech.glide.Glide;
import com.fenroza.app.ApiResponse;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.Gson;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestListener;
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.share.widget.ShareDialog;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.BitmapHelper;
import com.fenroza.app.FeedPost;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.ShareHelper;
import com.fenroza.app.SwipeState;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.TimeUtils;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.MeetupData;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.app.features.userprofile.ReportUserActivity;
import com.makefriends.status.video.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;

import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupStoryFragment extends BaseStoryFragment implements GestureDetector.OnGestureListener {

    /**
     * Shared by all instances; newInstance uses it to write the group into the arguments and
     * onCreateView uses it to read the group back.
     */
    public static Gson gson = new Gson();
    /**
     * The group and its ordered stories, filled from the arguments in onCreateView and grown later
     * by sendStoryAction.
     */
    public MeetupData meetupData;
    public GestureDetector gestureDetector;
    RelativeLayout topContainer;
    LinearLayout footerContainer;
    CircularImageView userAvatar;
    TextView userName;
    /**
     * Position of the story on screen, used in both meetupData.storyModels and mediaUrls. Every
     * handler reads the current story through it, so it must stay between 0 and size minus 1.
     */
    int currentIndex = 0;
    /**
     * Index-aligned with storyModels: entry i is the video URL for a video story and the trimmed
     * image URL otherwise. It is built in onCreateView and rebuilt in full whenever
     * sendStoryAction changes the story list.
     */
    public ArrayList<String> mediaUrls = new ArrayList<>();
    /**
     * Set on ACTION_DOWN and compared on ACTION_UP against longPressThreshold, in milliseconds, to
     * tell a hold from a tap.
     */
    long touchDownTime = 0;
    long longPressThreshold = 500;
    Timer timer = new Timer();
    public LinearLayout progressContainer;
    public TextView viewsText;
    public ImageView likeIcon;
    public TextView likesText;
    public int minStoryIndex = 1;
    public int maxStoryIndex = 1;
    /**
     * Insert position for stories fetched with PREV, raised by one for each story inserted.
     * scaleStickerSize also compares against it to decide when to fetch with PREV.
     */
    public int preloadedCount = 4;
    public TextView sharesText;
    TextView facebookSharesText;
    private ImageView whatsappShareIcon;
    private ImageView threeDotIcon;
    private TextView meetupNameText;
    private ImageView downloadIcon;
    private ConstraintLayout iconContainer;
    View rootView;
    private ImageView viewIcon;
    private ImageView facebookShareIcon;
    private TextView downloadText;
    private TextView commentsText;
    /**
     * Touch listener for navigation buttons
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Runs before the view's own click handling. ACTION_DOWN records the time and pauses the
        // story. ACTION_UP resumes it, restores the caption and overlays, and decides whether the
        // touch still counts as a click. Every other action, moves included, returns false and is
        // not consumed.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // forward all events to the gesture detector to make sure we do not miss a long press
            gestureDetector.onTouchEvent(event);
            handleStickerTouch(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Start of the hold, read back on ACTION_UP.
                    touchDownTime = System.currentTimeMillis();
                    pauseStory();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    long now = System.currentTimeMillis();
                    // Resumes only when this page is the one shown, so lifting a finger on an
                    // off-screen page does not restart its video or timer.
                    if (isResumed() && isVisible() && !isHidden()) {
                        onCalloutClosed();
                    }
                    loaderAnimation.cancelAnimation();
                    // Keeps the get(currentIndex) below from running on an empty story list. A
                    // story with no caption, or any video story, keeps the caption hidden; only
                    // image stories with text show it.
                    if (meetupData.getStoryModels().size() != 0) {
                        if (meetupData
                                .getStoryModels()
                                .get(currentIndex)
                                .getStoryCaption()
                                .isEmpty()) {
                            captionText.setVisibility(View.GONE);
                        } else if (meetupData.getStoryModels().get(currentIndex).isVideo()) {
                            captionText.setVisibility(View.GONE);
                        } else {
                            captionText.setVisibility(View.VISIBLE);
                        }
                    }
                    onStickerReleased();
                    hideLoadingOverlay();
                    // Returning true consumes the up event, so the view's click listener does not
                    // run. Example: a 700 ms hold gives 500 < 700, which is true, and the skip or
                    // reverse onClick is skipped; a 200 ms tap gives false and the tap navigates.
                    return longPressThreshold < now - touchDownTime;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // A cancelled gesture resumes playback and shows the icon row again only while
                    // this page is shown and the event's x is below 500. Any other cancel leaves
                    // the story paused.
                    if (isResumed() && isVisible() && !isHidden() && event.getX() < 500) {
                        onCalloutClosed();
                        if (meetupData
                                .getStoryModels()
                                .get(currentIndex)
                                .getStoryCaption()
                                .isEmpty()) {
                            captionText.setVisibility(View.GONE);
                        } else if (meetupData.getStoryModels().get(currentIndex).isVideo()) {
                            captionText.setVisibility(View.GONE);
                        } else {
                            captionText.setVisibility(View.VISIBLE);
                        }
                        iconContainer.setVisibility(View.VISIBLE);
                        loaderAnimation.cancelAnimation();
                    }
                }
            }
            return false;
        }
    };

    /**
     * The group is stored as a Gson JSON string, so onCreateView works on its own parsed copy, and
     * like or comment changes made here do not reach the caller's MeetupData. startProgress starts
     * the image timer when the view is built, and currentPostId picks the first story. isLiked
     * runs the like action once if that story is not yet liked.
     */
    public static GroupStoryFragment newInstance(MeetupData meetupData, boolean startProgress, String currentPostId, boolean isLiked) {

        GroupStoryFragment fragment = new GroupStoryFragment();
        Bundle args = new Bundle();
        args.putString("meetup", gson.toJson(meetupData));
        args.putString("post_id", currentPostId);
        args.putBoolean("start_progress", startProgress);
        args.putBoolean("pre_liked", isLiked);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed() && isVisibleToUser) {
            if (meetupData.getStoryModels().get(currentIndex).isVideo()) {
                dismissHint();
                progressAnimator.cancel();

            } else {
                // Progress is zeroed before cancel because cancel also fires onAnimationEnd, and a
                // bar left at 1000 would make that handler advance the story.
                videoProgressBar.setProgress(0);
                progressAnimator.cancel();

                progressAnimator.start();

            }
            hideLoader();
        } else if (!isVisibleToUser && videoView != null) {
            videoView.stopPlayback();
        }
    }


    /**
     * Prepares the current video story. It applies the saved mute choice, stops the image timer,
     * hides the caption and loading animation, then resets the player and gives it the entry of
     * mediaUrls at currentIndex. It never calls start, and it needs mediaUrls aligned with
     * storyModels before it runs.
     */
    private void dismissHint() {
        // STORIES_UNMUTED defaults to false, so videos play muted until that preference is set.
        if (!AppPrefs.getPreferences().getBoolean("STORIES_UNMUTED", false)) {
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

    /**
     * Parses the group, picks the starting story, builds mediaUrls, finds and wires every view,
     * then binds the chosen story and finishes with the timer cancelled. The progress bar and
     * animator are created here, so every method that touches them needs this to have run first.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The isRegistered check avoids a second register call, which EventBus rejects, when the
        // view is built again for the same fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        View view = inflater.inflate(R.layout.user_stories_layout, container, false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String json = getArguments().getString("meetup");
        meetupData = gson.fromJson(json, MeetupData.class);

        String postId = getArguments().getString("post_id");
        // The lookup relies on FeedPost equality with a post built from the id alone. When the id
        // is not found, indexOf returns -1, the stories are shuffled and the first story after the
        // shuffle is shown.
        currentIndex = meetupData.getStoryModels().indexOf(new FeedPost(postId));
        if (currentIndex == -1) {
            Collections.shuffle(meetupData.storyModels);
            currentIndex = 0;
        }
        // Fills mediaUrls with the same indexes as storyModels; add(i, ...) on a list of size i
        // appends. Video stories use videoUrl and the others use the trimmed image URL.
        for (int i = 0; i < meetupData.storyModels.size(); i++) {
            if (meetupData.storyModels.get(i).isVideo()) {
                mediaUrls.add(i, meetupData.storyModels.get(i).videoUrl);
            } else {
                mediaUrls.add(i, meetupData.storyModels.get(i).getImage().trim());
            }
        }
        addFriendButton = (TextView) view.findViewById(R.id.add_friend_text);
        downloadProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        downloadLayout = (RelativeLayout) view.findViewById(R.id.video_download_view);
        downloadPercentText = (TextView) view.findViewById(R.id.download_percentage_text);
        videoView = (VideoView) view.findViewById(R.id.video_view);
        // A video that finishes on the last story posts SwipeState(true) and pauses rather than
        // advancing, since hideCallout would move past the end. Example: with 3 stories, finishing
        // index 2 gives 2 + 1 == 3, so the event is posted.
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                if (currentIndex + 1 == meetupData.getStoryModels().size()) {
                    EventBus.getDefault().post(new SwipeState(true));
                    pauseStory();

                } else {
                    hideCallout();
                }
            }
        });
        videoView.setOnVideoSizedChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int intrinsicWidth, int intrinsicHeight) {
                // Stores the size into the inherited stickerWidth and stickerHeight each time the
                // video reports it.
                stickerWidth = intrinsicWidth;
                stickerHeight = intrinsicHeight;
            }
        });


        if (!AppPrefs.getPreferences().getBoolean("STORIES_UNMUTED", false)) {
            muteVideo();
        } else {
            unmuteVideo();
        }

        videoSpinner = (LottieAnimationView) view.findViewById(R.id.buffer_animation);

        userName = (TextView) view.findViewById(R.id.story_user_name);

        progressContainer = (LinearLayout) view.findViewById(R.id.progress);
        overlayLayout = (LinearLayout) view.findViewById(R.id.ll_arrow_up);
        loaderAnimation = (LottieAnimationView) view.findViewById(R.id.lottie_arrow_up);
        setUpViews(view);
        loaderLabel = (TextView) view.findViewById(R.id.swipe_up_text);

        // A single horizontal bar serves every story. Its max of 1000 gives the animator per-mille
        // steps.
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_bg));
        progressBar.setMax(1000);
        progressContainer.addView(progressBar);
        videoProgressBar = progressBar;
        videoProgressBar.setProgress(0);
        iconContainer = (ConstraintLayout) view.findViewById(R.id.icon_container);

        // Animates progress from its current value up to 1000 over 6000 ms at constant speed, so
        // an image story started from 0 lasts six seconds. Halfway, at 3000 ms, the bar reads 500.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(videoProgressBar, "progress", 1000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration(6000);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // cancel() also ends the animator and calls onAnimationEnd, so the check for 1000
                // lets only a run that reached the end advance the story. A cancel at, say, 420
                // leaves the story where it is. Video stories are advanced by the completion
                // listener instead.
                if (videoProgressBar.getProgress() == 1000) {
                    if (meetupData.storyModels.get(currentIndex).isVideo) {
                        return;
                    }
                    // Moves on only while another story lies ahead. Example: with 5 stories,
                    // it advances from index 3 to 4. At index 4 the story is treated as ended, and
                    // SwipeState(true) is posted instead.
                    if (currentIndex + 1 < meetupData.getStoryModels().size()) {
                        hideCallout();
                    } else {
                        logStoryEvent("Story Ended");
                        EventBus.getDefault().post(new SwipeState(true));
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Stored in the inherited field that every other method uses; the local of the same name
        // is used only within this method.
        this.progressAnimator = progressAnimator;
        rootView = view.findViewById(R.id.root);
        userAvatar = (CircularImageView) view.findViewById(R.id.story_user_dp);

        meetupNameText = (TextView) view.findViewById(R.id.meetup_name);
        sharesText = (TextView) view.findViewById(R.id.num_shares);
        stickerAnimation = (LottieAnimationView) view.findViewById(R.id.story_loader);
        // Tapping the avatar or the name opens the profile of the current story's author through
        // resetStickerHold.
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStickerHold();
            }
        });
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStickerHold();
            }
        });

        viewsText = (TextView) view.findViewById(R.id.views);

        likeIcon = (ImageView) view.findViewById(R.id.like_icon);
        likesText = (TextView) view.findViewById(R.id.num_likes);
        threeDotIcon = (ImageView) view.findViewById(R.id.three_dot);
        whatsappShareIcon = (ImageView) view.findViewById(R.id.whatsapp_share);
        whatsappShareIcon.setOnClickListener(view1 -> onShareClick(view1));
        downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        downloadIcon.setOnClickListener(view1 -> onDownloadButtonClick(view1));
        downloadText = (TextView) view.findViewById(R.id.textviewDownload);
        downloadText.setOnClickListener(view1 -> onTextDownloadClick(view1));
        facebookSharesText = (TextView) view.findViewById(R.id.facebook_num_shares);
        viewIcon = (ImageView) view.findViewById(R.id.view_icon);
        viewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //analytics
                logStoryEvent("Clicked on Views on Story");
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseStory();
                // Built from the unique URL of the story at currentIndex when the tap happens, so
                // it matches the story on screen.
                String link = "https://moments.example" + "/post/" + meetupData.getStoryModels().get(currentIndex).getUniqueUrl();

                ShareDialog shareDialog = new ShareDialog(GroupStoryFragment.this);
                ShareHelper.shareLink(shareDialog, link);
                // Only the label goes up; facebookShareCount in the model keeps its value, so
                // repeated shares show the same number. Example: with a count of 7, every share
                // shows 8.
                Integer sharesCount = meetupData.getStoryModels().get(currentIndex).facebookShareCount + 1;
                facebookSharesText.setText(sharesCount.toString());
                logStoryEvent("Shared a story on Facebook");

                // The share count label is shown one higher, and notifyStoryShared is called with the
                // story id.
                notifyStoryShared(meetupData.getStoryModels().get(currentIndex).getId());
            }
        };
        facebookShareIcon = (ImageView) view.findViewById(R.id.facebook_share);
        facebookShareIcon.setOnClickListener(onClickListener);
        facebookSharesText.setOnClickListener(onClickListener);
        commentsText = (TextView) view.findViewById(R.id.num_comment);
        footerLayout = view.findViewById(R.id.background_comments);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens comments with the current story's id and comment count, then pauses.
                // onCommentCountChanged later writes any new count to the story at currentIndex.
                showComments(meetupData.storyModels.get(currentIndex).getId(), meetupData.storyModels.get(currentIndex).getNumComments());
                pauseStory();
            }
        });
        ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not only this page.
                getActivity().finish();
            }
        });
        // Likes and unlikes optimistically: the model and views change at once, the server call
        // follows, and only a failure undoes the change. The story is captured first so the undo
        // hits the same post after the user moves on, and its views are reset only if it is still
        // on screen. The isAdded check avoids calling getResources on a detached fragment.
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logStoryEvent("Liked a story");
                final FeedPost story = meetupData.storyModels.get(currentIndex);
                int likesCount = meetupData.storyModels.get(currentIndex).getTotalLikes();
                boolean likedByUser = meetupData.storyModels.get(currentIndex).likedByUser;
                if (likedByUser) {
                    // Unlike never takes the count below zero: at 0 the count stays 0, while
                    // likedByUser still becomes false.
                    if (meetupData.storyModels.get(currentIndex).getTotalLikes() > 0) {
                        likesCount--;
                    }
                    meetupData.storyModels.get(currentIndex).likedByUser = false;
                    meetupData.storyModels.get(currentIndex).setTotalLikes(likesCount);
                    likesText.setText(getResources().getString(R.string.num_likes_count, likesCount));
                    likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_like);
                    FenrozaApiClient.getApi().unlikePost(meetupData.storyModels.get(currentIndex).getId(), new Callback() {
                        @Override
                        public void success(Object o, Response response) {

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (isAdded()) {
                                // Undoes a failed unlike by adding one back to the story's current
                                // count. Example: 5 likes, the unlike shows 4, and the failure
                                // restores 5 and the liked icon.
                                int likesCount = story.getTotalLikes();
                                likesCount++;
                                story.setTotalLikes(likesCount);
                                story.likedByUser = true;
                                if (meetupData.storyModels.get(currentIndex) == story) {
                                    likesText.setText(getResources().getString(R.string.num_likes_count, likesCount));
                                    likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_liked);
                                }
                            }
                        }
                    });
                } else {
                    likesCount++;
                    meetupData.storyModels.get(currentIndex).setTotalLikes(likesCount);
                    likesText.setText(getResources().getString(R.string.num_likes_count, likesCount));
                    meetupData.storyModels.get(currentIndex).likedByUser = true;
                    likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_liked);
                    FenrozaApiClient.getApi().likePost(meetupData.storyModels.get(currentIndex).getId(), new Callback() {
                        @Override
                        public void success(Object o, Response response) {


                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (isAdded()) {
                                // Undoes a failed like, mirroring the unlike case: 9 becomes 10 on
                                // the tap and goes back to 9 on failure.
                                int likesCount = story.getTotalLikes();
                                likesCount--;
                                story.setTotalLikes(likesCount);
                                story.likedByUser = false;
                                if (meetupData.storyModels.get(currentIndex) == story) {
                                    likesText.setText(getResources().getString(R.string.num_likes_count, likesCount));
                                    likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_like);
                                }
                            }

                        }
                    });
                }
                ViewUtils.bounce(v);
            }
        });

        // With start_progress set, the image timer begins as soon as the view is built.
        if (getArguments().getBoolean("start_progress")) {
            progressAnimator.start();
            hideLoader();
        }
        ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.MenuStyle);
        // Built once per view and reused for every tap on the three-dot icon. However the menu is
        // closed, the dismiss listener resumes the story through onCalloutClosed.
        PopupMenu popup = new PopupMenu(ctw, threeDotIcon);
        popup.inflate(R.menu.menu_report_options);
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                onCalloutClosed();
            }
        });
        threeDotIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
                pauseStory();

            }
        });
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Each action reads the story at currentIndex when the item is chosen. The handler
                // returns false for every item, handled or not.
                switch (item.getItemId()) {

                    case R.id.report_user: {

                        Intent intent = new Intent(getContext(), ReportUserActivity.class);
                        intent.putExtra("user_obj", meetupData.storyModels.get(currentIndex).getUser());
                        getContext().startActivity(intent);
                        break;
                    }
                    case R.id.copyright_infringement: {
                        FenrozaApp.showToast(getContext(), R.string.copyright_infringment_text);
                        FenrozaApp.logEvent("Reported Post For Copyright Infringement");
                        FenrozaApiClient.getApi().reportSpamPostFlagged(meetupData.storyModels.get(currentIndex).getId(), true, new Callback() {
                            @Override
                            public void success(Object o, Response response) {

                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                        break;

                    }
                    case R.id.share_link: {
                        shareStory();
                        break;
                    }
                    case R.id.report_post: {
                        // Closes the menu before the confirm dialog opens. The dismiss listener
                        // then resumes the story, so it keeps playing behind the dialog.
                        popup.dismiss();
                        final Dialog popupDialog = new Dialog(getContext());
                        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        popupDialog.setContentView(R.layout.popup_report_post);
                        Button btnYes = popupDialog.findViewById(R.id.btnYes);
                        btnYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The id is read when Yes is tapped, not when the dialog opened.
                                // The toast appears only when isPassResponse accepts the reply.
                                String id = meetupData.storyModels.get(currentIndex).getId();
                                logStoryEvent("Report_Post");
                                FenrozaApiClient.getApi().reportSpamPost(id, new Callback() {
                                    @Override
                                    public void success(Object o, Response response) {
                                        if (FenrozaApiClient.isPassResponse((ApiResponse) o, response)) {
                                            Toast.makeText(FenrozaApp.getInstance(), "Post reported for moderation", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {

                                    }
                                });
                                popupDialog.dismiss();
                            }
                        });
                        Button btnNo = popupDialog.findViewById(R.id.btnNo);
                        btnNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupDialog.dismiss();
                            }
                        });
                        popupDialog.show();
                    }
                }
                return false;
            }
        });

        topContainer = (RelativeLayout) view.findViewById(R.id.top_container);
        footerContainer = (LinearLayout) view.findViewById(R.id.footer_container);
        captionText = (TextView) view.findViewById(R.id.story_caption);
        userAvatar.setBorderWidth(4);
        // This fragment itself receives the gestures, and touchListener feeds it every event.
        gestureDetector = new GestureDetector(getContext(), this);
        Typeface neoSans = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Bold.ttf");
        userName.setTypeface(neoSans);
        thumbnailView = view.findViewById(R.id.image);
        // Binds the story at currentIndex: playback mode, preload of the next image, view
        // reporting, author, counters, media, caption and like state.
        if (meetupData != null) {
            pauseStory();
            setupVideoListeners();
            // A video story is loaded into the player only when this page is already shown;
            // otherwise setUserVisibleHint loads it later. An image story plays the loading
            // animation, which the image listener stops once the picture arrives.
            if (meetupData.getStoryModels().get(currentIndex).isVideo()) {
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
            //cache the next one
            if (currentIndex + 1 != meetupData.getStoryModels().size()
                    && ImageUtils.isContextActive(getContext()) && isAdded()) {
                Glide.with(getContext())
                        .load(meetupData.getStoryModels().get(currentIndex + 1).getImage())
                        .preload();
            }
            // Views are reported to the server only when the host was opened with
            // from_discover_tab. The cast requires the host to be a UserStoryActivity.
            if (((UserStoryActivity) getContext()).getIntent().getBooleanExtra("from_discover_tab", false)) {
                markStoryViewed();
            }
            userName.setText(meetupData.storyModels.get(currentIndex).getUser().firstName + " " + meetupData.storyModels.get(currentIndex).getUser().lastName);

            // An empty group title falls back to the meetup name of the current story.
            if (meetupData.getTitle().isEmpty()) {
                meetupNameText.setText(meetupData.getStoryModels().get(currentIndex).getMeetupName());
            } else {
                meetupNameText.setText(meetupData.getTitle());
            }
            sharesText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).shareCount));
            commentsText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).getNumComments()));
            downloadText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).numDownloads));
            facebookSharesText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).facebookShareCount));
            TimeUtils.getTimeAgo(TimeUtils.parseDate(meetupData.storyModels.get(currentIndex).getCreatedTime()));

            ImageUtils.loadUrlSafe(getContext(), meetupData.storyModels.get(currentIndex).getUser().profilePicture, userAvatar);
            updateChatButton(meetupData.storyModels.get(currentIndex).getUser());
            // The background is sampled from the mediaUrls entry, which for a video story is the
            // video URL.
            loadBackground(mediaUrls.get(currentIndex));
            // Stories with isMediaUri false load their image URL with a listener that stops the
            // loading animation and, for a shown image story, starts the timer. The others load
            // their mediaUrls entry as a Uri placeholder, with no listener.
            if (!meetupData.getStoryModels().get(currentIndex).isMediaUri) {
                videoView.setVisibility(View.GONE);
                thumbnailView.setVisibility(View.VISIBLE);
                videoProgressBar.setVisibility(View.VISIBLE);
                bindStickerButton(meetupData.storyModels.get(currentIndex).getImage());
                ImageUtils.loadUrlWithListenerSafe(getContext(), meetupData.storyModels.get(currentIndex).getImage(), thumbnailView, new ImageLoadListener() {
                    @Override
                    public boolean onLoadFailed() {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady() {
                        stickerAnimation.cancelAnimation();
                        stickerAnimation.setVisibility(View.GONE);

                        // The timer starts when the image arrives only if this page is shown, so
                        // neighbouring pages do not run their timers off screen.
                        if (getUserVisibleHint()) {
                            if (meetupData.getStoryModels().get(currentIndex).isVideo()) {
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

            // Replaces whatever either branch set: image stories get true and videos false, and
            // setCaption below receives this value. The image listener may set it again when the
            // picture arrives.
            isPendingRetry = !meetupData.getStoryModels().get(currentIndex).isVideo();
            if (meetupData
                    .getStoryModels()
                    .get(currentIndex)
                    .getStoryCaption()
                    .isEmpty()) {
                captionText.setVisibility(View.GONE);
            } else {
                mediaTitle = meetupData.getStoryModels().get(currentIndex).getStoryCaption();
                setCaption(isPendingRetry, mediaTitle);
            }
            viewsText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).getTotalViews()));
            likesText.setText(TextFormatter.formatCount(meetupData.storyModels.get(currentIndex).getTotalLikes()));

            // There are three cases. An already liked story shows the filled icon. A story that is
            // not liked, with pre_liked set, runs the like handler through performClick, which
            // raises the count and calls the server. Any other story shows the empty icon.
            if (meetupData.getStoryModels().get(currentIndex).likedByUser) {
                likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_liked);
            } else if (getArguments().getBoolean("pre_liked")) {
                likeIcon.performClick();
            } else {
                likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_like);
            }
        }
        View reverse = view.findViewById(R.id.reverse);
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logStoryEvent("Tapped to see previous story");
                // Steps back while an earlier story exists. At index 0 it passes the swipe to the
                // host with SwipeState(false).
                if (currentIndex - 1 >= 0) {
                    scaleStickerSize();

                } else {
                    EventBus.getDefault().post(new SwipeState(false));
                }
            }
        });
        reverse.setOnTouchListener(touchListener);
        // attach to the next button
        View skip = view.findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logStoryEvent("Tapped to see next story");
                // Uses the same end check as the video completion listener: on the last story the
                // host gets SwipeState(true) and the page pauses.
                if (currentIndex + 1 == meetupData.getStoryModels().size()) {
                    EventBus.getDefault().post(new SwipeState(true));
                    pauseStory();
                } else {
                    hideCallout();
                }

            }
        });
        skip.setOnTouchListener(touchListener);
        // The root view gets the same listener, so a hold or fling anywhere on the page reaches
        // the gesture detector and pauses the story.
        view.setOnTouchListener(touchListener);
        progressAnimator.cancel();
        return view;
    }

    private void onDownloadButtonClick(View view1) {
        downloadStory();
    }

    private void onTextDownloadClick(View view1) {
        downloadStory();
    }

    @Override
    protected final User getStoryUser() {
        return meetupData.storyModels.get(currentIndex).getUser();
    }

    /**
     * Tags each analytics event with the current story's type. A video story is always logged as
     * Video whatever isMediaUri says; a non-video with isMediaUri is logged as GIF, and any other
     * story as Image.
     */
    final void logStoryEvent(String event) {
        String media = "Image";
        if (meetupData.getStoryModels().get(currentIndex).isVideo()) {
            media = "Video";
        } else if (meetupData.getStoryModels().get(currentIndex).isMediaUri) {
            media = "GIF";
        }
        HashMap<String, String> dict = new HashMap<>();
        dict.put("Post type", media);
        FenrozaApp.logEvent(event, dict);
    }

    /**
     * Does nothing unless storage write permission is granted; 0 is
     * PackageManager.PERMISSION_GRANTED, and no permission request is made here. Plain images are
     * fetched as bitmaps, watermarked and saved through saveBitmapToGallery. Videos and gifs go to
     * downloadMedia.
     */
    public final void downloadStory() {
        if (ActivityCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {

            String mediaUrl = mediaUrls.get(currentIndex);

            // Only non-video, non-gif stories take the bitmap path, since a bitmap holds a single
            // frame. A gif keeps its own URL, and a video is swapped for the processing download
            // URL built from its uuid.
            if (!meetupData.getStoryModels().get(currentIndex).isVideo() && !TextFormatter.getFileExtension(mediaUrl).equals("gif")) {

                Glide.with(getContext())
                        .asBitmap()
                        .load(mediaUrls.get(currentIndex))
                        .into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object resource, Transition error) {
                                Bitmap bitmap = (Bitmap) resource;
                                BitmapHelper bitmapHelper = new BitmapHelper(getContext());
                                Bitmap bitmap1 = bitmapHelper.applyWatermark(bitmap);
                                saveBitmapToGallery(bitmap1);
                            }
                        });
            } else {
                if (meetupData.getStoryModels().get(currentIndex).isVideo()) {
                    mediaUrl = "https://api.example/media_processing/video_download/?uuid=" + meetupData.getStoryModels().get(currentIndex).getUuid();
                }
                downloadMedia(mediaUrl, meetupData.getStoryModels().get(currentIndex).getUniqueUrl(), false);

            }
            logStoryEvent("Clicked on Download");
            // The same label-only bump as the share counters: numDownloads of 12 shows 13 after
            // the first click and still 13 after the next.
            Integer downloadCounts = meetupData.getStoryModels().get(currentIndex).numDownloads + 1;
            downloadText.setText(downloadCounts.toString());
        }
    }


    /**
     * Opens the profile of the current story's author by user id.
     */
    public final void resetStickerHold() {
        ProfileActivity.start(getContext(), meetupData.storyModels.get(currentIndex).getUser().id);
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus to match the register in onCreateView, stops the timer and the
        // animator, and stops then releases the player.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        // Stops video and pauses the story when the fragment leaves its host; the player is
        // released only in onDestroy.
        super.onDetach();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        pauseStory();
    }

    /**
     * Moves to the next story and rebinds the whole page for it. It stops the timer and video,
     * picks video or image mode, reports the view and preloads the following image. It may then
     * fetch more stories, and finally refreshes the background, counters, media, author, caption
     * and like icon.
     */
    public final void hideCallout() {
        progressAnimator.cancel();
        // Has no bound check. Every caller first makes sure a next story exists, either through
        // the size checks in the skip and completion handlers or through currentIndex + 1 < size
        // in the timer. Without that, get(currentIndex) throws IndexOutOfBoundsException.
        currentIndex = currentIndex + 1;
        // Zeroing the bar before the next start makes the animator run the full 0 to 1000 again,
        // and setDuration keeps that at six seconds.
        videoProgressBar.setProgress(0);
        progressAnimator.setDuration(6000);
        // The buffer listener is cleared before the player stops, so buffering updates from the
        // old video no longer reach this page.
        videoView.setOnBufferUpdateListener(null);
        videoView.stopPlayback();

        if (meetupData.getStoryModels().get(currentIndex).isVideo()) {
            pausePlayback();
            dismissHint();
            showStickerCallout(false);
        } else {
            resumePlayback();
            stickerAnimation.setVisibility(View.VISIBLE);
            stickerAnimation.playAnimation();
            showStickerCallout(true);
        }
        if (((UserStoryActivity) getContext()).getIntent().getBooleanExtra("from_discover_tab", false)) {
            markStoryViewed();
        }

        if (currentIndex + 1 != meetupData.getStoryModels().size()
                && ImageUtils.isContextActive(getContext()) && isAdded()) {
            Glide.with(getContext())
                    .load(meetupData.getStoryModels().get(currentIndex + 1).getImage())
                    .preload();
        }
        // Asks for more stories as the end nears. From the discover tab it asks on each step into
        // the last two positions; otherwise it asks only on reaching the second to last. Example:
        // with 10 stories, moving to index 8 triggers in both cases, and index 9 triggers only
        // from the discover tab.
        if (getActivity() != null) {
            if (getActivity().getIntent().getBooleanExtra("from_discover_tab", false)) {
                if (currentIndex + 2 >= meetupData.getStoryModels().size()) {
                    sendStoryAction("NEXT");
                }
            } else {
                if (currentIndex + 2 == meetupData.getStoryModels().size()) {
                    sendStoryAction("NEXT");
                }
            }
        }
        // The background is sampled from the image URL of the new story.
        loadBackground(meetupData.getStoryModels().get(currentIndex).getImage());
        // A non-empty group title, set in onCreateView, stays as it is; only an empty title
        // follows each story's meetup name.
        if (meetupData.getTitle().isEmpty()) {
            meetupNameText.setText(meetupData.getStoryModels().get(currentIndex).getMeetupName());
        }
        sharesText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).shareCount));
        commentsText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).getNumComments()));
        downloadText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).numDownloads));
        facebookSharesText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).facebookShareCount));

        if (!meetupData.getStoryModels().get(currentIndex).isMediaUri) {
            videoView.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.VISIBLE);
            videoProgressBar.setVisibility(View.VISIBLE);
            bindStickerButton(meetupData.getStoryModels().get(currentIndex).getImage());
            ImageUtils.loadUrlWithListenerSafe(getContext(), meetupData.getStoryModels().get(currentIndex).getImage(), thumbnailView, new ImageLoadListener() {
                @Override
                public boolean onLoadFailed() {
                    return false;
                }

                @Override
                public boolean onResourceReady() {
                    stickerAnimation.cancelAnimation();
                    stickerAnimation.setVisibility(View.GONE);
                    if (meetupData.getStoryModels().get(currentIndex).isVideo()) {
                        isPendingRetry = false;

                    } else {
                        isPendingRetry = true;
                        progressAnimator.start();
                        videoSpinner.setVisibility(View.GONE);
                    }

                    return false;
                }
            });
        } else {
            ImageUtils.loadUriPlaceholder(getContext(), Uri.parse(mediaUrls.get(currentIndex)), thumbnailView);
            isPendingRetry = true;

        }
        // Replaces the branch values: true for image stories and false for videos, which
        // setCaption then receives.
        isPendingRetry = !meetupData.getStoryModels().get(currentIndex).isVideo();
        userName.setText(meetupData.storyModels.get(currentIndex).getUser().firstName + " " + meetupData.storyModels.get(currentIndex).getUser().lastName);

        if (meetupData
                .getStoryModels()
                .get(currentIndex)
                .getStoryCaption()
                .isEmpty()) {
            captionText.setVisibility(View.GONE);
        } else {
            mediaTitle = meetupData.getStoryModels().get(currentIndex).getStoryCaption();
            setCaption(isPendingRetry, mediaTitle);
        }
        TimeUtils.getTimeAgo(TimeUtils.parseDate(meetupData.storyModels.get(currentIndex).getCreatedTime()));

        viewsText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).getTotalViews()));
        likesText.setText(TextFormatter.formatCount(meetupData.storyModels.get(currentIndex).getTotalLikes()));

        if (meetupData.getStoryModels().get(currentIndex).likedByUser) {
            likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_liked);
        } else {
            likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_like);
        }
        ImageUtils.loadUrlSafe(getContext(), meetupData.storyModels.get(currentIndex).getUser().profilePicture, userAvatar);
        updateChatButton(meetupData.storyModels.get(currentIndex).getUser());

    }

    /**
     * Moves to the previous story and rebinds the page the way hideCallout does. At index 0 it
     * returns with nothing changed.
     */
    public final void scaleStickerSize() {
        if (currentIndex == 0) {
            return;
        }
        progressAnimator.cancel();
        currentIndex = currentIndex - 1;
        videoView.stopPlayback();
        videoProgressBar.setProgress(0);
        progressAnimator.setDuration(6000);
        videoView.setOnBufferUpdateListener(null);

        if (meetupData.getStoryModels().get(currentIndex).isVideo()) {
            pausePlayback();
            dismissHint();
            showStickerCallout(false);
        } else {
            resumePlayback();
            stickerAnimation.setVisibility(View.VISIBLE);
            stickerAnimation.playAnimation();
            showStickerCallout(true);
        }
        if (((UserStoryActivity) getContext()).getIntent().getBooleanExtra("from_discover_tab", false)) {
            markStoryViewed();
        }

        // Fetches earlier stories with PREV when the new index is two past preloadedCount.
        // Example: with preloadedCount 4, stepping back onto index 6 gives 6 - 2 == 4 and
        // triggers. After three inserts preloadedCount is 7, and the trigger moves to index 9.
        if ((currentIndex - 2) == preloadedCount) {
            sendStoryAction("PREV");
        }

        loadBackground(meetupData.getStoryModels().get(currentIndex).getImage());
        if (meetupData.getTitle().isEmpty()) {
            meetupNameText.setText(meetupData.getStoryModels().get(currentIndex).getMeetupName());
        }
        sharesText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).shareCount));
        commentsText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).getNumComments()));
        downloadText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).numDownloads));
        facebookSharesText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).facebookShareCount));
        if (!meetupData.getStoryModels().get(currentIndex).isMediaUri) {
            videoView.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.VISIBLE);
            videoProgressBar.setVisibility(View.VISIBLE);
            bindStickerButton(meetupData.getStoryModels().get(currentIndex).getImage());
            ImageUtils.loadUrlWithListenerSafe(getContext(), meetupData.getStoryModels().get(currentIndex).getImage(), thumbnailView, new ImageLoadListener() {
                @Override
                public boolean onLoadFailed() {
                    return false;
                }

                @Override
                public boolean onResourceReady() {
                    stickerAnimation.cancelAnimation();
                    stickerAnimation.setVisibility(View.GONE);
                    if (meetupData.getStoryModels().get(currentIndex).isVideo()) {
                        isPendingRetry = false;
                    } else {
                        isPendingRetry = true;
                        videoSpinner.setVisibility(View.GONE);
                        progressAnimator.start();
                    }
                    return false;
                }
            });
        } else {
            ImageUtils.loadUriPlaceholder(getContext(), Uri.parse(mediaUrls.get(currentIndex)), thumbnailView);
            isPendingRetry = true;

        }
        isPendingRetry = !meetupData.getStoryModels().get(currentIndex).isVideo();
        userName.setText(meetupData.storyModels.get(currentIndex).getUser().firstName + " " + meetupData.storyModels.get(currentIndex).getUser().lastName);
        TimeUtils.getTimeAgo(TimeUtils.parseDate(meetupData.storyModels.get(currentIndex).getCreatedTime()));

        if (meetupData
                .getStoryModels()
                .get(currentIndex)
                .getStoryCaption()
                .isEmpty()) {
            captionText.setVisibility(View.GONE);
        } else {
            mediaTitle = meetupData.getStoryModels().get(currentIndex).getStoryCaption();
            setCaption(isPendingRetry, mediaTitle);
        }

        viewsText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).getTotalViews()));
        likesText.setText(TextFormatter.formatCount(meetupData.storyModels.get(currentIndex).getTotalLikes()));

        if (meetupData.getStoryModels().get(currentIndex).likedByUser) {
            likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_liked);
        } else {
            likeIcon.setImageResource(R.drawable.chat_photo_fullview_icon_like);
        }
        ImageUtils.loadUrlSafe(getContext(), meetupData.storyModels.get(currentIndex).getUser().profilePicture, userAvatar);
        updateChatButton(meetupData.storyModels.get(currentIndex).getUser());

    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (!meetupData
                .getStoryModels()
                .get(currentIndex)
                .getStoryCaption()
                .isEmpty()) {
            // Only a captioned video is paused here directly; pauseStory below runs in every case.
            if (meetupData.getStoryModels().get(currentIndex).isVideo()) {
                videoView.pause();
            }
            captionText.setVisibility(View.GONE);
        }

        HashMap<String, String> dict = new HashMap<>();
        // The logged duration is the fixed 500 ms threshold, not the measured hold time.
        dict.put("Duration of pause", String.valueOf(longPressThreshold));
        FenrozaApp.logEvent("Long press to pause", dict);
        isLoadingDone = true;
        iconContainer.animate().alpha(0f).setDuration(500);
        topContainer.animate().alpha(0f).setDuration(500);
        videoProgressBar.animate().alpha(0f).setDuration(500);
        viewIcon.animate().alpha(0f).setDuration(500);
        lottieViewStickerButton.animate().alpha(0f).setDuration(500);
        viewsText.animate().alpha(0f).setDuration(500);

        showLoader();
        pauseStory();

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v1) {
        if (e1.getY() - e2.getY() > 50) {
            //swipe up
            pauseStory();
            shareStory();
            logStoryEvent("Swiped up to share");
        } else if (e1.getX() - e2.getX() > 50) {
            // swipe left
            EventBus.getDefault().post(new SwipeState(false));
            pauseStory();

        } else if (e2.getX() - e1.getX() > 50) {
            // swipe right
            EventBus.getDefault().post(new SwipeState(true));
            pauseStory();

        }


        return true;
    }


    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Pauses, then shares the current story. Images go by their own URL with the flag false.
     * Videos go by the processing download URL built from their uuid and gifs by their own URL,
     * both with the flag true. As with downloads, only the shares label goes up by one, and
     * notifyStoryShared receives the story id.
     */
    public final void shareStory() {
        pauseStory();
        String mediaUrl = mediaUrls.get(currentIndex);
        if (!meetupData.getStoryModels().get(currentIndex).isVideo() && !TextFormatter.getFileExtension(mediaUrl).equals("gif")) {

            sharePost(mediaUrl, meetupData.getStoryModels().get(currentIndex).getUniqueUrl(), false);
        } else {
            if (meetupData.getStoryModels().get(currentIndex).isVideo()) {
                mediaUrl = "https://api.example/media_processing/video_download/?uuid=" + meetupData.getStoryModels().get(currentIndex).getUuid();
            }
            sharePost(mediaUrl, meetupData.getStoryModels().get(currentIndex).getUniqueUrl(), true);

        }
        Integer sharesCount = meetupData.getStoryModels().get(currentIndex).shareCount + 1;
        sharesText.setText(sharesCount.toString());
        notifyStoryShared(meetupData.getStoryModels().get(currentIndex).getId());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getUserVisibleHint()) {
            onCalloutClosed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseStory();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses the player directly; it is kept until onDestroy releases it.
        videoView.pause();
    }

    @Override
    public final void onCalloutClosed() {
        if (meetupData.getStoryModels().size() != 0) {
            if (meetupData.getStoryModels().get(currentIndex).isVideo()) {
                videoView.seekTo(videoView.getCurrentPosition());
                if (getUserVisibleHint()) {
                    videoView.start();
                }
            }
        }
        videoProgressBar.setProgress(videoProgressBar.getProgress());
        progressAnimator.resume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwipeEvent(SwipeState swipeState) {

    }

    /**
     * Fetches more stories in the given direction around the current one and merges them into
     * meetupData, skipping any already present. NEXT appends at the end and PREV inserts at
     * preloadedCount. A failure is ignored, and the list stays as it was.
     */
    private void sendStoryAction(final String action) {

        final String meetupKey;
        final boolean useMeetupFlag;
        // The group id is parsed as a number, so a non-numeric id throws NumberFormatException.
        // Below 10 the request sends the current story's meetup id with the flag false; otherwise
        // it sends the group id with the flag true. Example: group id 3 sends the story's meetup
        // id, while 42 sends 42.
        if (Integer.valueOf(meetupData.getId()) < 10) {
            meetupKey = meetupData.getStoryModels().get(currentIndex).getMeetupId();
            useMeetupFlag = false;
        } else {
            meetupKey = meetupData.getId();
            useMeetupFlag = true;
        }
        FenrozaApiClient.getApi().getGroupStoriesByDirection(action, meetupKey, meetupData.getStoryModels().get(currentIndex).getId(), useMeetupFlag, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse apiResponse = (ApiResponse) o;
                new StringBuilder("success: ").append(action).append(":").append(meetupKey).append(":")
                        .append(meetupData.getStoryModels().get(currentIndex).getId()).append(":").append(useMeetupFlag);
                new StringBuilder("\n\n\n\nStory API-Direction success: ").append(apiResponse.toString()).append("\n\n\n\n");


                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray stories = apiResponse.getAsJsonObject().getAsJsonArray("preload_stories");
                    int index = 0;
                    for (int i = 0; i < stories.size(); i++) {
                        // Duplicates are found with contains, which uses FeedPost equality on a
                        // post built from the reply's JSON.
                        if (action.equalsIgnoreCase("NEXT")) {
                            if (!meetupData.getStoryModels().contains(new FeedPost(stories.get(i).getAsJsonObject())))
                                meetupData.getStoryModels().add(new FeedPost(stories.get(i).getAsJsonObject()));
                        } else {
                            if (!meetupData.getStoryModels().contains(new FeedPost(stories.get(i).getAsJsonObject()))) {
                                // Each new PREV story goes to preloadedCount, and
                                // preloadedCount then grows by one. Example: preloadedCount 4 and
                                // three new stories gives insert positions 4, 5 and 6, with
                                // preloadedCount ending at 7. A story already in the list is
                                // skipped and does not bump the count.
                                index = preloadedCount;
                                meetupData.getStoryModels().add(index, new FeedPost(stories.get(i).getAsJsonObject()));
                                preloadedCount++;

                            }
                        }
                    }
                    // Rebuilt from scratch after the merge, because PREV inserts shift later
                    // indexes and mediaUrls must keep lining up with storyModels. Example:
                    // inserting one story at 4 moves old index 6 to 7, and the rebuilt list moves
                    // its URL with it.
                    mediaUrls = new ArrayList<>();
                    for (int i = 0; i < meetupData.storyModels.size(); i++) {
                        if (meetupData.storyModels.get(i).isVideo()) {
                            mediaUrls.add(i, meetupData.storyModels.get(i).videoUrl);
                        } else {
                            mediaUrls.add(i, meetupData.storyModels.get(i).getImage().trim());
                        }
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Writes the bitmap as a full-quality JPEG, named after the story's unique URL, into a folder
     * under the public Pictures directory. It then has the media scanner index the file, posts a
     * notification that opens it and shows a toast. Returns the file path, or null when the folder
     * cannot be made, the write throws or compress reports failure.
     */
    public final String saveBitmapToGallery(Bitmap bitmap) {
        final String imageName = "JPEG_" + meetupData.getStoryModels().get(currentIndex).getUniqueUrl() + ".jpg";
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Moments Images");
        // exists() is checked first because mkdirs returns false for a folder that is already
        // there.
        if (dir.exists() || dir.mkdirs()) {
            File file = new File(dir, imageName);
            String absolutePath = file.getAbsolutePath();
            try {
                FileOutputStream fos = new FileOutputStream(file);

                boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                if (!written) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file2 = new File(absolutePath);
            Uri contentUri = Uri.fromFile(file2);
            scanIntent.setData(contentUri);
            getActivity().sendBroadcast(scanIntent);
            Intent openIntent = new Intent(Intent.ACTION_VIEW);
            openIntent.setDataAndType(contentUri, "image/*");
            // Request code 5 with FLAG_UPDATE_CURRENT, plus notification id 5, means each new
            // download replaces the earlier notification and its intent.
            PendingIntent pi = PendingIntent.getActivity(getContext(), 5, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder mBuilder =
                    new Notification.Builder(getContext());
            // Each setStyle call replaces the one before, so the big-picture style holding the
            // bitmap is the one that applies.
            mBuilder.setSmallIcon(R.drawable.fenroza_small_logo_3x)
                    .setContentTitle("MOMENTS")
                    .setContentText("Downloaded successfully to gallery")
                    .setAutoCancel(true)
                    .setStyle(new Notification.BigTextStyle().bigText("Downloaded successfully to gallery"))
                    .setStyle(new Notification.BigPictureStyle()
                            .bigLargeIcon(bitmap))
                    .setStyle(new Notification.BigPictureStyle()
                            .bigPicture(bitmap))
                    .setContentIntent(pi);
            mBuilder.setSound(Uri.parse("android.resource://" + getContext().getPackageName() + "/2131689506"));

            int mNotificationId = 5;
            NotificationManager mNotifyMgr =
                    (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            assert mNotifyMgr != null;
            // From Android O a notification needs a channel, so channel 1 is created and set on
            // the builder before notify; older versions skip this block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("1", getResources().getString(R.string.app_name) + " Notificaitons", NotificationManager.IMPORTANCE_HIGH);
                mBuilder.setChannelId("1");
                mBuilder.setAutoCancel(true);
                mNotifyMgr.createNotificationChannel(channel);
            }
            Notification notification = mBuilder.build();
            // The priority field matters before Android O; from O the channel's high importance
            // decides instead.
            notification.priority = Notification.PRIORITY_MAX;
            mNotifyMgr.notify(mNotificationId, notification);
            Toast.makeText(getContext(), getString(R.string.saved_to_gallery), Toast.LENGTH_SHORT).show();
            return absolutePath;
        }
        return null;
    }


    /**
     * Loads the path as a bitmap, generates a palette asynchronously and paints the root view in
     * the dominant swatch's colour. When no dominant swatch is found, the previous background
     * colour stays.
     */
    private void loadBackground(final String path) {
        Glide.with(getContext())
                .asBitmap()
                .load(path)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition error) {
                        Bitmap bit = (Bitmap) resource;

                        Palette.from(bit).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                Palette.Swatch dominantSwatch = palette.getDominantSwatch();

                                if (dominantSwatch != null) {
                                    int rgb = dominantSwatch.getRgb();
                                    rootView.setBackgroundColor(rgb);
                                }
                            }
                        });
                    }
                });


    }

    @Override
    public final void onStickerReleased() {
        iconContainer.animate().alpha(1f).setDuration(500);
        topContainer.animate().alpha(1f).setDuration(500);
        videoProgressBar.animate().alpha(1f).setDuration(500);
        viewIcon.animate().alpha(1f).setDuration(500);
        lottieViewStickerButton.animate().alpha(1f).setDuration(500);
        viewsText.animate().alpha(1f).setDuration(500);
    }

    @Override
    public final void onCommentCountChanged(Integer commentCount) {
        meetupData.getStoryModels().get(currentIndex).setNumComments(commentCount);
        commentsText.setText(TextFormatter.formatCount(meetupData.getStoryModels().get(currentIndex).getNumComments()));

    }

    /**
     * Reports the current story as seen. The reply and any failure are ignored, so a failed call
     * is not retried.
     */
    private void markStoryViewed() {
        FenrozaApiClient.getApi().markStoriesAsSeen(meetupData.getStoryModels().get(currentIndex).getId(), new Callback() {
            @Override
            public void success(Object o, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Runs shareStory, bounces the tapped icon and logs a general share event, separate from the
     * Facebook button's own event.
     */
    private void onShareClick(View view) {
        shareStory();
        ViewUtils.bounce(view);
        logStoryEvent("Shared a story");
    }
}
