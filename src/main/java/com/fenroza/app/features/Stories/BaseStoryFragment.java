/*
 * Supplies the shared behaviour of a story page: playback progress driven by an ObjectAnimator, a
 * press-and-hold countdown that turns the current video frame into a sticker, sharing and
 * downloading story media, chat requests to the story's user, truncated captions, a comments sheet
 * and a looping loader. Subclasses must assign the protected view fields and the animator, call
 * setUpViews to bind the sticker views, and override hooks such as getStoryUser,
 * onStickerReleased, onCalloutClosed and onCommentCountChanged. sharePost and downloadMedia leave
 * fileName, filePath and postId in fields that the download receiver reads later. tapCount,
 * holdHandler and isUserVisible are shared by the touch handler, the countdown and the visibility
 * callback.
 */
package com.fenroza.app.features.Stories;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.JsonObject;
import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.BitmapHelper;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import android.support.v4.content.ContextCompat;
import com.fenroza.app.DownloadHelper;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.JoinRequestStatus;
import android.support.v4.app.ActivityCompat;
import com.fenroza.app.ShareHelper;
import com.fenroza.app.StoriesCommentsBottomSheets;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.TypefaceHelper;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.inapppurchase.ChatRequestScreen;
import com.fenroza.app.features.sticker.StickerCropperActivity;
import com.makefriends.status.video.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * resumePlayback, pausePlayback, setCaption and the download path use the view fields without null
 * checks, so a subclass must assign them before calling these; pauseStory is the null-tolerant
 * exception.
 */
public abstract class BaseStoryFragment extends Fragment {
    /**
     * Fills videoProgressBar over the video's length; its duration is set in onPrepared, and
     * pausing or resuming it is what freezes or continues the visible story progress.
     */
    protected ObjectAnimator progressAnimator;
    protected VideoView videoView;
    protected ProgressBar videoProgressBar;
    RelativeLayout downloadLayout;
    ProgressBar downloadProgressBar;
    protected TextView downloadPercentText;
    /**
     * Read only by pausePlayback, where it decides whether the buffering spinner is shown.
     */
    protected boolean isLoadingDone = false;
    protected ImageView thumbnailView;
    /**
     * Filled by sharePost and downloadMedia and read later by downloadReceiver and the permission
     * callback, so the values always belong to the most recent of those calls.
     */
    protected String mediaUrl, postId, fileName, storageDirectory, filePath, imageText;
    protected TextView captionText;
    protected TextView loaderLabel;
    LottieAnimationView loaderAnimation;
    protected LottieAnimationView videoSpinner;
    /**
     * True only while a download started for sharing is in progress; while set, the buffer
     * listener does not switch to the paused state.
     */
    protected boolean isDownloading = false;

    protected StoriesCommentsBottomSheets commentsSheet;
    LinearLayout overlayLayout;
    protected DownloadManager downloadManager;
    protected LinearLayout footerLayout;
    protected TextView addFriendButton;
    /**
     * Remembers the kind of the last sharePost call so that a granted permission can repeat it
     * with the same arguments.
     */
    protected boolean isVideoShare = false;

    protected LottieAnimationView stickerAnimation;
    /**
     * These stay null until setUpViews runs ButterKnife.bind on the inflated view.
     */
    @BindView(R.id.lottieview_button_sticker) LottieAnimationView lottieViewStickerButton;
    @BindView(R.id.relative_layout_sticker_layer) RelativeLayout createStickerLayout;
    @BindView(R.id.relativeLayout_callout_container) RelativeLayout stickerTooltipContainer;
    @BindView(R.id.callout_cross_icon) ImageView imageViewIntroCalloutCloseIcon;
    @BindView(R.id.textview_create_sticker_counter) TextView textViewCreateStickerCounter;
    @BindView(R.id.callout_description) TextView textViewCalloutDescription;
    @BindView(R.id.textview_creating_sticker_message) TextView textViewCreateStickerMessage;

    protected boolean isPendingRetry;
    /** Caption of the story item on screen, shown by setCaption. */
    protected String mediaTitle;
    /**
     * Set by downloadMedia; the receiver shares the finished file when true and posts a completion
     * notification when false.
     */
    protected boolean shareAfterDownload;
    /**
     * Set by showStickerCallout to the opposite of its argument; it gates the long-press countdown
     * and decides whether createSticker captures a video frame.
     */
    protected boolean isStickerMode = false;
    /**
     * Default to 0 and are changed in place by scaleStickerSize on every createSticker call, so
     * repeated calls compound: 400x600 becomes 800x1200, and a second call brings it back to
     * 400x600.
     */
    protected int stickerWidth = 0;
    protected int stickerHeight = 0;

    /**
     * Number of countdown ticks in the current hold; 0 means no hold is running.
     */
    private int tapCount = 0;
    protected Handler holdHandler;
    private Handler calloutHandler;

    /**
     * Post id from the last bindStickerButton call, used when a long press completes the
     * countdown.
     */
    private String pendingPostId = "";
    /**
     * Mirrors setUserVisibleHint so that delayed callbacks can tell whether the page is still the
     * one on screen.
     */
    private boolean isUserVisible = false;

    /**
     * Registered in downloadMedia for the download-complete broadcast and unregistered in onStop.
     * It hides the progress overlay and acts on the filePath and postId fields.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            downloadLayout.setVisibility(View.GONE);
            isDownloading = false;
            if (shareAfterDownload) {
                // Same share text and post URL form that sharePost builds for an already
                // downloaded video.
                String url = "https://stories.example/post/" + postId;
                String sharableText = getString(R.string.video_share) + " " + url;
                Uri imageUri = Uri.parse(filePath);
                ShareHelper.share(getContext(), sharableText, imageUri);
            } else {
                notifyDownloadComplete(filePath);
            }

        }
    };
    /**
     * Kept as a field so hideCallout can cancel the shake animation started in showStickerCallout.
     */
    TranslateAnimation calloutAnimation;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so a screen closed without a choice sends no
        // request.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            // Returned from ChatRequestScreen
            case 202:
                data.getStringExtra("id");
                String action = data.getAction();
                // Choosing the watch-video action retries with hasSticker true, which sends the
                // opposite pair of flags and shows no success toast.
                boolean isVideo = action.equals(ChatRequestScreen.watchVideoAction);
                sendChatRequest(getStoryUser(), isVideo);
                break;
        }
    }

    public final void setUpViews(View view) {
        ButterKnife.bind(this, view);
        TypefaceHelper.applyFont(getContext(), textViewCreateStickerMessage, "LATO_BOLD");
        TypefaceHelper.applyFont(getContext(), textViewCreateStickerCounter, "LATO_BLACK");
    }

    /**
     * Called when buffering shows the video playing and right after prepare; it restarts the
     * paused progress animator and hides the spinner.
     */
    protected final void resumePlayback() {
        videoProgressBar.setProgress(videoProgressBar.getProgress());
        progressAnimator.resume();
        videoSpinner.setVisibility(View.GONE);
        videoSpinner.cancelAnimation();
    }

    /**
     * Called from the buffer listener when the video is not playing. It freezes progress and hides
     * the sticker animation, and shows the spinner only while isLoadingDone is false.
     */
    protected final void pausePlayback() {
        progressAnimator.pause();
        videoProgressBar.setProgress(videoProgressBar.getProgress());
        stickerAnimation.cancelAnimation();
        stickerAnimation.setVisibility(View.GONE);
        if (!isLoadingDone) {
            videoSpinner.setVisibility(View.VISIBLE);
        }
        videoSpinner.playAnimation();
    }

    /**
     * Hook called after every finger lift or cancel in handleStickerTouch, after the hold state is
     * cleared.
     */
    public void onStickerReleased() {

    }

    public final void hideLoader() {
        loaderAnimation.setVisibility(View.INVISIBLE);
        loaderLabel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public final void hideLoadingOverlay() {
        loaderAnimation.setVisibility(View.INVISIBLE);
        loaderLabel.setVisibility(View.INVISIBLE);
    }

    /**
     * Gives the sticker button a tap path and stores the same id for the long-press path; any
     * callout already showing is hidden.
     */
    protected final void bindStickerButton(String pendingStickerPostId) {
        pendingPostId = pendingStickerPostId;
        lottieViewStickerButton.setOnClickListener((view)->onStickerButtonClick(pendingStickerPostId,view));
        hideCallout();
    }

    /**
     * The tap path passes isLongPress false, so the event is logged as a click rather than a long
     * press.
     */
    private void onStickerButtonClick(String pendingStickerPostId, View view) {
        createSticker(pendingStickerPostId, false);
    }

    /**
     * Meant to receive the raw touch events of the story; a finger held for one second starts the
     * countdown, and lifting it at any point cancels the countdown.
     */
    public final void handleStickerTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press is ignored unless the page is on screen and long-press mode is on, but a
                // lift is always handled so a running countdown still stops.
                if (isUserVisible && isStickerMode) {
                    hideCallout();
                    // A fresh Handler is made on each press; resetStickerHold clears its pending
                    // callbacks.
                    holdHandler = new Handler();
                    holdHandler.postDelayed(() -> advanceCountdown(), 1000);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetStickerHold();
                onStickerReleased();
                break;
        }
    }

    // Counts down once a second while held; creates the sticker after the third tick
    private void advanceCountdown() {
        // Stops quietly if the page was swiped away; setUserVisibleHint(false) has already reset
        // the count in that case.
        if (!isUserVisible) return;
        if (tapCount < 3) {
            pauseStory();
            DownloadHelper.vibrate(getContext());
            // Counter trace: tapCount goes from 0 to 1 and shows 3, then 2 at two seconds and 1 at
            // three seconds; the call one second later finds tapCount 3 and takes the else branch.
            int currentCount = 4 - ++tapCount;
            textViewCreateStickerCounter.setText(String.valueOf(currentCount));
            // Only the first tick fades the layer in from alpha 0; later ticks just keep it
            // visible.
            if(tapCount == 1){
                createStickerLayout.setAlpha(0);
                createStickerLayout.setVisibility(View.VISIBLE);
                createStickerLayout.animate().alpha(1);
            }else{
                createStickerLayout.setVisibility(View.VISIBLE);
            }
            holdHandler.postDelayed(() -> advanceCountdown(), 1000);
        } else {
            // Pushing tapCount to 4 before the reset makes resetStickerHold skip the cancel
            // vibration, because its check needs a count between 1 and 3.
            tapCount++;
            resetStickerHold();
            createSticker(pendingPostId, true);
        }
    }

    /**
     * Cancels a hold: vibrates only if the countdown was cut short between its first and third
     * tick while visible, hides the layer, zeroes the count and drops pending ticks.
     */
    private void resetStickerHold() {
        if (tapCount > 0 && tapCount <= 3 && isUserVisible) {
            DownloadHelper.vibrate(getContext());
            // dismissHint vibrates again 100 ms later, giving a double buzz for a cancelled hold.
            new Handler().postDelayed(() -> dismissHint(), 100);
        }
        // May run from setUserVisibleHint before setUpViews has bound the layer, hence the null
        // check.
        if(createStickerLayout != null){
            createStickerLayout.setVisibility(View.GONE);
        }

        tapCount = 0;
        // holdHandler stays null until the first accepted press.
        if (holdHandler != null) {
            holdHandler.removeCallbacksAndMessages(null); // Cancels delayed tasks
        }
    }

    private void dismissHint() {
        DownloadHelper.vibrate(getContext());
    }

    /**
     * Marks the friend as requested locally before the server call; sendChatRequest then confirms,
     * maps or reverts that status.
     */
    private void onAddFriendClick(User friend, View view) {
        FenrozaApp.logEvent("Add as a friend on Group Story");
        friend.chatStatus = JoinRequestStatus.REQUESTED.value;
        sendChatRequest(friend, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Passing true turns long-press mode off. Only on the first call ever, a tooltip appears after
     * 2 s; every call schedules the sticker button animation for 3 s later.
     */
    protected final void showStickerCallout(boolean isStickerOnly) {
        isStickerMode = !isStickerOnly;
        // The shown flag is written only inside the delayed runnable, so if the page goes away
        // within 2 s the callout is still treated as not shown.
        boolean isFirstTime = !AppPrefs.getPreferences().getBoolean("KEY_STICKER_CALLOUT_SHOWN", false);
        if (isFirstTime) {
            TypefaceHelper.applyFont(getContext(), textViewCalloutDescription, "LATO_BOLD");
            imageViewIntroCalloutCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCalloutClosed();
                    hideCallout();
                }
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pauseStory();
                    AppPrefs.editor.putBoolean("KEY_STICKER_CALLOUT_SHOWN", true).commit();
                    stickerTooltipContainer.setOnClickListener((view)->hideTooltip(view));
                    stickerTooltipContainer.setVisibility(View.VISIBLE);
                    // Shifts the tooltip from x -20 to 0 over 500 ms; six reversing repeats give
                    // seven runs, about 3.5 s of shaking.
                    calloutAnimation = new TranslateAnimation(Animation.ABSOLUTE, -20, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                    calloutAnimation.setDuration(500);
                    calloutAnimation.setRepeatCount(6);
                    calloutAnimation.setRepeatMode(Animation.REVERSE);
                    calloutAnimation.setInterpolator(new DecelerateInterpolator());
                    calloutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    stickerTooltipContainer.setAnimation(calloutAnimation);
                    calloutAnimation.start();
                }

                private void hideTooltip(View view) {
                    stickerTooltipContainer.setVisibility(View.GONE);
                }
            }, 2000);
        }

        // Drops the animation still pending from an earlier call so repeated calls do not stack.
        if (calloutHandler != null) {
            calloutHandler.removeCallbacksAndMessages(null);
        }
        calloutHandler = new Handler();
        calloutHandler.postDelayed(() -> {
            playStickerAnimation();
        }, 3000);
    }

    private void playStickerAnimation() {
        // The 3 s delay can outlast the page, so the animation plays only if the fragment is still
        // attached, visible and on screen.
        if(isAdded() && isVisible() && isUserVisible){
            lottieViewStickerButton.playAnimation();
        }
    }

    /**
     * Both may be null when no callout was shown or views are not bound yet, for example when
     * called from bindStickerButton.
     */
    private void hideCallout() {
        if (calloutAnimation != null)
            calloutAnimation.cancel();

        if (stickerTooltipContainer != null)
            stickerTooltipContainer.setVisibility(View.GONE);
    }

    public void onCalloutClosed() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Pauses the story, then needs storage permission. In long-press mode it saves the current
     * video frame, scaled, as a PNG in app-private storage; the cropper screen receives the post
     * id and that file name.
     */
    private void createSticker(String pendingPostId, boolean isLongPress) {
        pauseStory();
        String fileName = "";
        // On missing permission the call ends after the request; a grant for 3019 clicks the
        // sticker button, so the retry goes through the tap path with isLongPress false.
        if (!hasStoragePermission(3019)) return;
        if (isStickerMode) {
            try {
                fileName = "sticker.png";
                Bitmap sticker = videoView.getBitmap();
                // Resizes the stored sticker size fields in place on each call, as worked out at
                // those fields.
                scaleStickerSize();
                sticker = BitmapHelper.scale(sticker, stickerWidth, stickerHeight);

                // On failure the catch shows a toast and returns without opening the cropper.
                if (sticker == null) return;
                FileOutputStream fos = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
                sticker.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                // The bitmap is no longer needed once written, so its pixel memory is released
                // here.
                sticker.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
                FenrozaApp.showToast(getContext(), "Something went wrong. Please try again!");
                return;
            }
        }
        Intent stickerCreationActivity = new Intent(getContext(), StickerCropperActivity.class);
        stickerCreationActivity.putExtra(StickerCropperActivity.imagePathKey, pendingPostId);
        stickerCreationActivity.putExtra(StickerCropperActivity.imageKey, fileName);
        startActivity(stickerCreationActivity);

        // Outside long-press mode no frame is saved and the cropper gets an empty file name.
        FenrozaApp.logEvent(isLongPress ? "Initiated Sticker on Long Press" : "Clicked on Create Sticker");
    }

    /**
     * Doubles both sides when either is under 500 and halves both when either is over 1000, else
     * leaves them: 300x900 becomes 600x1800, and 1200x800 becomes 600x400.
     */
    private void scaleStickerSize() {
        if (stickerHeight < 500 || stickerWidth < 500) {
            stickerHeight *= 2;
            stickerWidth *= 2;
        } else {
            if (stickerHeight > 1000 || stickerWidth > 1000) {
                stickerHeight /= 2;
                stickerWidth /= 2;
            }
        }
    }

    /**
     * Hides the button when there is no user, when the user is the current one, or when a chat
     * status other than BLANK is set; otherwise shows it white and wires it to a request.
     */
    protected final void updateChatButton(User friend) {
        if (friend == null) {
            addFriendButton.setVisibility(View.GONE);
            return;
        }

        // && binds tighter than ||, so the status test applies only when the id is not the current
        // user's.
        if ((AppPrefs.isCurrentUserId(friend.id) || !TextUtils.isEmpty(friend.chatStatus) && !JoinRequestStatus.BLANK.value.equals(friend.chatStatus))) {
            addFriendButton.setVisibility(View.GONE);
        } else {
            addFriendButton.setVisibility(View.VISIBLE);
            addFriendButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            addFriendButton.setOnClickListener((view)->onAddFriendClick(friend,view));
        }
    }

    /**
     * Listeners are removed first so that cancel does not deliver end or cancel callbacks to them.
     */
    public static void cancelAnimator(ObjectAnimator animator) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * isFull decides visibility. Scroll, line limit, text and click handler are reset each call;
     * text longer than the truncate length resource is replaced after layout by a truncated
     * version that expands on tap.
     */
    protected final void setCaption(boolean isFull, String videoText) {
        if (isFull) {
            captionText.setVisibility(View.VISIBLE);
        } else {
            captionText.setVisibility(View.GONE);
        }

        captionText.setScrollX(0);
        captionText.setScrollY(0);
        captionText.setMaxLines(4);
        captionText.setText(videoText);
        // Clears an expand handler an earlier call may have set, so a short caption is not
        // clickable.
        captionText.setOnClickListener(null);

        int truncateLength = getContext().getResources().getInteger(R.integer.feed_post_text_truncate_length);

        if (videoText.length() > truncateLength) {
            // Truncation needs the view's measured width, so it waits for the next pre-draw; the
            // listener removes itself and runs once.
            captionText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    captionText.getViewTreeObserver().removeOnPreDrawListener(this);
                    captionText.setText(TextFormatter.formatTruncated(TextFormatter.truncateForView(captionText, videoText)));
                    captionText.setOnClickListener((view)->onTextViewClick(videoText,view));
                    return true;
                }

                // Expanding pauses the story and allows up to 15 lines that scroll inside the
                // view.
                private void onTextViewClick(String videoText, View view) {
                    pauseStory();
                    captionText.setMaxLines(15);
                    if (!videoText.equals("")) {
                        captionText.setText(videoText);
                    }
                    captionText.setMovementMethod(new ScrollingMovementMethod());
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        if (!isVisibleToUser) {
            resetStickerHold();
        }
    }

    /**
     * Hook returning the author of the story; the chat retry in onActivityResult uses its result.
     */
    protected User getStoryUser() {
        return null;
    }

    /**
     * Null-tolerant pause used by the sticker, callout and caption paths; it stops the video and
     * the progress animator and hides the spinner.
     */
    public final void pauseStory() {
        if (videoView != null) videoView.pause();
        if (videoSpinner != null) videoSpinner.setVisibility(View.GONE);
        if (videoProgressBar != null) videoProgressBar.setProgress(videoProgressBar.getProgress());
        if (progressAnimator != null) progressAnimator.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The fragment may already be detached, in which case there is no context to unregister
        // from.
        if (getContext() == null) return;
        try {
            getContext().unregisterReceiver(downloadReceiver);
        } catch (java.lang.IllegalArgumentException ex) {
            // Broadcast receiver was NOT registered. Do nothing.
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 3015: share/download request, 3019: sticker request
        if (requestCode == 3015 && grantResults.length != 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sharePost(mediaUrl, postId, isVideoShare);
            }
        }

        if (requestCode == 3019 && grantResults.length != 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (lottieViewStickerButton != null) lottieViewStickerButton.performClick();
            }
        }
    }

    /**
     * Returns false after requesting the permission; callers must stop and let
     * onRequestPermissionsResult replay the action.
     */
    private boolean hasStoragePermission(final int permissionCode) {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission(permissionCode);
            return false;
        }

        return true;
    }

    private void requestStoragePermission(final int requestCode) {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }


    /**
     * Stores its arguments for the permission replay. A video is shared from its saved file or
     * downloaded first and shared when complete; anything else is loaded as a bitmap, watermarked,
     * saved and shared.
     */
    public final void sharePost(String url, String id, boolean isVideo) {
        mediaUrl = url;
        postId = id;
        isVideoShare = isVideo;
        String storyUrl = "https://stories.example/post/" + id;
        if (!hasStoragePermission(3015)) return;

        // For id 42, a URL ending in gif gives GIF_42.gif in the Gifs directory; any other URL
        // gives VIDEO_42.mp4 in the Videos directory.
        if (TextFormatter.getFileExtension(url).equals("gif")) {
            fileName = "GIF_" + id + ".gif";
            storageDirectory = "/Adda/Gifs/";
        } else {
            fileName = "VIDEO_" + id + ".mp4";
            storageDirectory = "/Adda/Videos/";
        }
        // Built the same way as in downloadMedia, so a file saved by an earlier download is found
        // here.
        filePath = Environment.getExternalStoragePublicDirectory(storageDirectory) + "/" + fileName;
        File shareFile = new File(filePath);

        if (isVideo) {
            if (shareFile.isFile()) {
                String sharableText = getString(R.string.video_share) + " " + storyUrl;
                Uri imageUri = Uri.parse(filePath);
                ShareHelper.share(getContext(), sharableText, imageUri);
            } else {
                downloadMedia(url, id, true);
            }
        } else {
            String sharableText = getString(R.string.image_share) + " " + storyUrl;
            // The bitmap arrives asynchronously, and the share happens inside the callback once it
            // is ready.
            ImageUtils.loadBitmapCallback(getContext(), url, new SimpleTarget() {
                @Override
                public void onResourceReady(Object data, Transition error) {
                    Bitmap bitmap = (Bitmap) data;
                    BitmapHelper bitmapHelper = new BitmapHelper(getContext());
                    Uri imageUri = ImageUtils.saveShareImage(getContext(), bitmapHelper.applyWatermark(bitmap));
                    ShareHelper.share(getContext(), sharableText, imageUri);
                }
            });
        }
    }

    /**
     * An existing file only triggers the completion notification. Otherwise the system download
     * manager fetches the URL; plain downloads just toast, while downloads for sharing show a
     * progress overlay driven by a polling thread.
     */
    public final void downloadMedia(String url, String id, boolean shareAfterDownload) {
        if (TextFormatter.getFileExtension(url).equals("gif")) {
            fileName = "GIF_" + id + ".gif";
            storageDirectory = "/Adda/Gifs/";
        } else {
            fileName = "VIDEO_" + id + ".mp4";
            storageDirectory = "/Adda/Videos/";
        }
        // Kept in a field because downloadReceiver reads it when the download finishes.
        this.shareAfterDownload = shareAfterDownload;
        filePath = Environment.getExternalStoragePublicDirectory(storageDirectory) + "/" + fileName;
        File downloadFile = new File(filePath);
        if (downloadFile.isFile()) {
            notifyDownloadComplete(filePath);
        } else {
            DownloadManager.Request DownloadRequest = new DownloadManager.Request(Uri.parse(url));
            DownloadRequest.setDescription("Preparing Download...");
            DownloadRequest.setTitle("ADDA");
            DownloadRequest.allowScanningByMediaScanner();
            DownloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadHelper.vibrate(getContext());
            DownloadRequest.setDestinationInExternalPublicDir(storageDirectory, fileName);
            downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            // Registered before enqueue so a quick completion is not missed; onStop unregisters
            // it.
            getContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            final long downloadId = downloadManager.enqueue(DownloadRequest);
            // Starting percentage shown until the real progress passes it
            final int randomPercent = new Random().nextInt(9) + 2;
            downloadPercentText.setText(String.format("%s %%", String.valueOf(randomPercent)));

            // Plain downloads show no overlay and rely on the system notification and the
            // receiver.
            if (!shareAfterDownload) {
                FenrozaApp.showToast(getContext(), getString(R.string.download_started));
                return;
            }

            downloadLayout.setVisibility(View.VISIBLE);
            // Pauses the video during the share download; isDownloading keeps the buffer listener
            // from switching to its paused state.
            videoView.pause();
            isDownloading = true;
            videoSpinner.setVisibility(View.GONE);
            new Thread(new Runnable() {
                @Override public void run() {
                    boolean downloading = true;

                    // The loop ends on STATUS_SUCCESSFUL, STATUS_FAILED, a null cursor, a missing
                    // row or a detached fragment.
                    // Progress reaches the views only through runOnUiThread, because this runs off
                    // the main thread.
                    while (downloading) {

                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(downloadId);

                        Cursor cursor = downloadManager.query(q);
                        if (cursor == null) break;

                        if (cursor.moveToFirst()) {
                            int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                downloading = false;
                            }

                            // Long math avoids int overflow, since bytes times 100 passes the int
                            // range above about 21 MB; 3,000,000 of 12,000,000 bytes gives 25.
                            final int dlProgress = (int) ((((long)bytesDownloaded) * 100L)/((long)bytesTotal));

                            // Stops polling once the fragment is detached, since there is no
                            // activity to post UI updates to.
                            if (getActivity() == null) {
                                cursor.close();
                                break;
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only figures above the starting percent are shown, so the
                                    // number on screen never drops.
                                    if (dlProgress > randomPercent) {
                                        downloadProgressBar.setProgress(dlProgress);
                                        downloadPercentText.setText(String.format("%s %%", String.valueOf(dlProgress)));
                                    }
                                }
                            });

                            cursor.close();
                        } else {
                            // No row means the download no longer exists, so the overlay is hidden
                            // and the loop ends.
                            cursor.close();
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    downloadLayout.setVisibility(View.GONE);
                                    isDownloading = false;
                                });
                            }
                            break;
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Asks the media scanner to index the saved file, then posts a notification whose tap opens it
     * as video/mp4. The fixed id 5 makes each new notification replace the previous one.
     */
    private void notifyDownloadComplete(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);

        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setDataAndType(Uri.fromFile(file), "video/mp4");
        final int notificationId = 5;
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(getContext());
        builder.setSmallIcon(R.drawable.fenroza_small_logo_3x)
            .setContentTitle("ADDA")
            .setContentText("Downloaded successfully to gallery")
            .setAutoCancel(true)
            .setStyle(new Notification.BigTextStyle().bigText("Downloaded successfully to gallery"))
            .setContentIntent(pendingIntent);
        builder.setSound(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.download_complete_tik));

        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;

        // Android 8.0 and later require a channel; creating one with an existing id again is
        // allowed by the platform.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "1";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getResources().getString(R.string.app_name) + " Notificaitons", NotificationManager.IMPORTANCE_HIGH);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            builder.setAutoCancel(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = builder.build();
        // The priority field matters only below Android 8.0, where channel importance does not
        // exist.
        notification.priority = Notification.PRIORITY_MAX;
        notificationManager.notify(notificationId, notification);

    }

    /**
     * When the video is prepared, the progress animator's duration is set to the video length so
     * the bar fills with playback. Only a page on screen starts playing, and its buffer updates
     * switch between the playing and paused states.
     */
    public final void setupVideoListeners() {
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                videoProgressBar.setProgress(0);
                progressAnimator.setDuration(videoView.getDuration());
                progressAnimator.start();
                videoView.setVisibility(View.VISIBLE);
                thumbnailView.setVisibility(View.GONE);


                // Pages off screen prepare their video but neither start it nor listen to
                // buffering.
                if (getUserVisibleHint()) {
                    videoView.setOnBufferUpdateListener(new OnBufferUpdateListener() {
                        @Override
                        public void onBufferingUpdate(int percent) {
                            if (videoView.isPlaying()) {
                                resumePlayback();
                            } else {
                                if (!isDownloading) {
                                    pausePlayback();
                                }
                            }
                        }
                    });
                    resumePlayback();
                    videoView.start();
                }
            }
        });

        videoView.setOnErrorListener(new OnErrorListener() {
        });
    }

    public final void muteVideo() {
        videoView.setVolume(0f);
    }

    public final void unmuteVideo() {
        // Unmuting restores a fixed volume of 0.7 rather than any earlier level.
        videoView.setVolume(0.7f);
    }

    public final void notifyStoryShared(String postId) {
        // Tells the server that the story was shared, which lets its creator know.
        FenrozaApiClient.getApi().notifOpOnShare(postId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse jsonObjectApiResponse, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * numComments is unboxed by putInt, so it must not be null. Changes to the comment count in
     * the sheet are forwarded to onCommentCountChanged.
     */
    public final void showComments(String postId, Integer numComments) {
        Bundle bundle = new Bundle();
        bundle.putString("postId", postId);
        bundle.putInt("numComments", numComments);
        commentsSheet = new StoriesCommentsBottomSheets();
        commentsSheet.setArguments(bundle);
        commentsSheet.show(getChildFragmentManager(), "TAG");

        commentsSheet.commentCountListener = new StoriesCommentsBottomSheets.CommentCountListener() {
            @Override
            public void onCommentCountChanged(Integer newCommentCount) {
                BaseStoryFragment.this.onCommentCountChanged(newCommentCount);
            }
        };

        FenrozaApp.logEvent("Clicked to view comments");
    }

    public void onCommentCountChanged(Integer newCommentCount) {

    }

    /**
     * hasSticker true sends the two flags as true, false, and otherwise as false, true. Success
     * marks the friend requested; one error code opens ChatRequestScreen for a retry, another maps
     * the server's status onto the friend, and a network failure resets the status to BLANK so the
     * button shows again.
     */
    private void sendChatRequest(User friend, boolean hasSticker) {
        FenrozaApiClient.getApi().requestAddaChat(friend.id, "", hasSticker,!hasSticker, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse jsonObjectApiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(jsonObjectApiResponse, response)) {
                    friend.chatStatus = JoinRequestStatus.REQUESTED.value;

                    updateChatButton(friend);
                    if(!hasSticker){
                        FenrozaApp.showToast(getContext(),"Sent request for 5 coins");
                    }
                } else if (jsonObjectApiResponse != null && jsonObjectApiResponse.getAsJsonObject().has("error")) {

                    JsonObject completeJson = jsonObjectApiResponse.getAsJsonObject();
                    String error = completeJson.get("error").getAsString();

                    if (error.equals("NO_ADDA_CASH")) {
                        Intent intent = new Intent(getContext(), ChatRequestScreen.class);
                        intent.putExtra("userName", friend.firstName);
                        intent.putExtra("id", friend.id);
                        BaseStoryFragment.this.startActivityForResult(intent, 202);
                    } else if (error.equals("ALREADY_REQUSTED")) {
                        String requestvalue = completeJson.get("request_status").getAsString();

                        if (requestvalue.equals("REQUESTED")) {
                            friend.chatStatus = JoinRequestStatus.REQUESTED.value;
                        } else if (requestvalue.equals("APPROVED")) {
                            friend.chatStatus = JoinRequestStatus.APPROVED.value;
                        } else if (requestvalue.equals("REJECT")) {
                            friend.chatStatus = JoinRequestStatus.REJECT.value;
                        }
                        // The reply can arrive after the fragment is detached, when
                        // updateChatButton would have no context.
                        if (isAdded())
                            updateChatButton(friend);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                FenrozaApp.showToast(getContext(), "Something went wrong! Please try again.");
                friend.chatStatus = JoinRequestStatus.BLANK.value;
                if (isAdded())
                    updateChatButton(friend);
            }
        });
    }

    /**
     * Loops the loader animation with a 1 s pause between runs for as long as it stays visible.
     * Earlier listeners are removed first, so repeated calls do not stack several replay loops.
     */
    public final void showLoader() {
        loaderAnimation.setVisibility(View.VISIBLE);
        if (loaderAnimation != null) {
            loaderAnimation.playAnimation();
            loaderAnimation.removeAllAnimatorListeners();
            loaderAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                // The visibility check is what ends the loop once hideLoader or hideLoadingOverlay
                // makes the view invisible.
                private void replay() {
                    if (loaderAnimation.getVisibility() == View.VISIBLE) {
                        loaderAnimation.playAnimation();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The loader restarts 1 s after each run ends and keeps looping while visible.
                    new Handler().postDelayed(() -> replay(), 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            loaderLabel.setVisibility(View.VISIBLE);
        }
    }

}
