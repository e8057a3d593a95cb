/*
 * Drives one row of a hashtag topic list. It binds the row's views from a supplied container,
 * fills them from a ChatSummary (title, image, last message, active count, up to three recent
 * avatars) and routes taps to opening the live meetup, asking to join, or a disabled toast. A
 * search result arrives in two stages: showSearchResult plays the loader outcome, and 2 seconds
 * later applyResult fills the row, may start a callout timer and the empty-state panel, and
 * reports onDone to the RowListener. Join gating depends on call order, because updateJoinState
 * sets joinDisabled and bindClickListeners and setJoinButtonState read it. Timer callbacks post to
 * the UI thread, so the context must be an Activity.
 */
package com.fenroza.app.features.hashtags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ChatSummary;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.OnlineUserViewFactory;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.YesNoDialog;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.emoji.EmojiconTextView;
import com.fenroza.app.custom.widgets.OverlappingQueueLayout;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.meetups.LiveMeetupActivity;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HashtagViewHolder extends LinearLayout {
    /**
     * Shared by every instance. It goes up once per loadHashtagImage call and nothing here resets
     * it.
     */
    static int imageBindCount = 0;
    /**
     * Static, so each constructor call reloads the font and replaces the one every row shares.
     */
    static Typeface blackTypeface;
    @BindView(R.id.imageview_hashtag)
    public ImageView imageViewHashtag;
    @BindView(R.id.textview_hashtag)
    TextView textViewHashtagTitle;
    @BindView(R.id.textview_meessage)
    EmojiconTextView textViewLastMessage;
    @BindView(R.id.textview_first_name)
    public TextView textViewFromFirstName;
    @BindView(R.id.textview_active_user_count)
    TextView textViewActiveUserCount;
    @BindView(R.id.textview_hashtag_symbol)
    TextView textViewHashtagSymbol;
    @BindView(R.id.imagebutton_replace_hashtag)
    ImageView imageButtonHashtagAction;
    @BindView(R.id.overlappingqueuelayout_recent_people)
    public OverlappingQueueLayout overlappingQueueLayoutRecentPeople;
    @BindView(R.id.main_container)
    public LinearLayout mainContainer;
    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.lottieanimationview_loader)
    public LottieAnimationView lottieAnimationViewLoader;
    @BindView(R.id.linealayout_message_layout)
    LinearLayout linearLayoutMessageLayout;
    @BindView(R.id.empty_loader_text)
    TextSwitcher textViewCallOutMessage;
    @BindView(R.id.empty_hashtag_callout)
    LinearLayout emptyHashtagLayout;
    @BindView(R.id.cross_icon)
    ImageView crossIcon;
    /**
     * Used for fonts, animations, image loading and timer callbacks. The Activity casts in the
     * callout task and openLiveMeetup require it to be an Activity.
     */
    Context context;
    /**
     * Nothing in this class assigns it. cancelLoaderTimer stops whatever timer it holds, and
     * showSearchResult and applyResult both call that first.
     */
    public Timer loaderTimer;
    public OnlineUserViewFactory avatarAdapter;
    /**
     * Created anew in applyResult for the no-result case and stopped by cancelCallout.
     */
    Timer calloutTimer;
    /**
     * Read and advanced by MessageCycleTask, so the animated dots carry on across ticks.
     */
    int joinMessageIndex = 0;
    /**
     * Advanced each callout tick; taken modulo cycleLength to pick the message.
     */
    int calloutIndex = 0;
    int pendingCount = 0;
    int retryCount = 0;
    /**
     * Passed as the replace flag to RowListener.onJoin when a join starts from the row's tap
     * targets.
     */
    public boolean replaceOnly = false;
    /**
     * Mirrors the result of updateJoinState; bindClickListeners and setJoinButtonState read it.
     */
    boolean joinDisabled = false;
    /**
     * Three frames with one, two and three dots, cycled by MessageCycleTask while searching.
     */
    String[] findingMessages = new String[]{
            "Finding people to talk.",
            "Finding people to talk..",
            "Finding people to talk..."
    };
    /**
     * The same three-frame cycle, used for suggested hashtags instead.
     */
    String[] addingMessages = new String[]{
            "Adding you to the group.",
            "Adding you to the group..",
            "Adding you to the group..."
    };
    RowListener listener;
    public ChatSummary meetup;
    private String[] joinHintMessages = new String[]{
            "We’ll let you know as soon as someone joins"
    };
    private String[] searchingMessages = new String[]{
            "Tough luck! We're still searching.",
            "Would you like to change your topic for now?"
    };

    public HashtagViewHolder(Context context, View containerView, RowListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // Fields are bound from containerView, not from this LinearLayout, so the views this class
        // changes are those of the passed-in container.
        ButterKnife.bind(this, containerView);
        blackTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Lato-Black.ttf");
        textViewHashtagTitle.setTypeface(blackTypeface);
        // The switcher asks this factory for its child views. Each child gets 12sp dark text, so
        // cross-fades between callouts look the same.
        textViewCallOutMessage.setFactory((ViewSwitcher.ViewFactory) () -> {
            EmojiconTextView textView = new EmojiconTextView(HashtagViewHolder.this.context);
            textView.setTextSize(12);
            textView.setTextColor(Color.parseColor("#FF43464E"));
            return textView;
        });
        // These animations play whenever setText swaps the switcher's message.
        Animation in = AnimationUtils.loadAnimation(HashtagViewHolder.this.context, R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(HashtagViewHolder.this.context, R.anim.quick_fade_out);
        textViewCallOutMessage.setInAnimation(in);
        textViewCallOutMessage.setOutAnimation(out);


        textViewHashtagSymbol.setTypeface(blackTypeface);
        // At most three avatars overlap by 10dp, matching the three-item cap in setRecentPeople.
        overlappingQueueLayoutRecentPeople.setMaxItemCount(3);
        overlappingQueueLayoutRecentPeople.setOverlap(PixelUtils.toPixels(this.context, 10));
        avatarAdapter = new OnlineUserViewFactory(this.context, 22);
    }


    /**
     * Stops the loader timer, plays the found animation once, shows interim text, then calls
     * applyResult after 2000 ms. new Handler() binds to the calling thread's looper, so call this
     * on the UI thread.
     */
    final void showSearchResult(boolean found, ChatSummary hashtag, int pendingCount) {
        cancelLoaderTimer();
        lottieAnimationViewLoader.setAnimation("hashtag_loader_found.json");
        lottieAnimationViewLoader.setRepeatCount(0);
        lottieAnimationViewLoader.playAnimation();
        if (found) {
            textViewLastMessage.setText(hashtag.isSuggestedHashtagModel() ? "Yay! You are in :)" : "Yay! We found someone.");
        } else {
            // With no result, the animation just started is cancelled and hidden at once.
            lottieAnimationViewLoader.cancelAnimation();
            lottieAnimationViewLoader.setVisibility(View.GONE);
            textViewLastMessage.setText("No one at the moment.");
        }
        new Handler().postDelayed(() -> applyResult(found, hashtag, pendingCount), 2000);
    }

    /**
     * Fills every part of the row in its joined form and then tells the listener it is done. When
     * nothing was found, it also schedules the empty-state panel and a callout.
     */
    private void applyResult(boolean found, ChatSummary hashtag, int pendingCount) {
        cancelLoaderTimer();

        if (found) {
            // A hit stops any running callout and hides the empty panel after 500 ms.
            cancelCallout(true);
        } else {
            // The empty-state panel is shown 6 seconds after the no-result state is applied.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setEmptyLayoutVisible(true);
                }
            }, 6000);
            // Both comparisons are between equal literals, so cycleLength is 1 and messages is
            // joinHintMessages. Trace: the first tick at 600 ms shows message 0 (calloutIndex 0 %
            // 1). Since calloutIndex >= 0 holds, the timer is then cancelled and the 4000 ms
            // period never fires again.
            int cycleLength = "CALL_OUT_TEMPLATE1".equals("CALL_OUT_TEMPLATE1") ? 1 : 2;
            String[] messages = "CALL_OUT_TEMPLATE1".equals("CALL_OUT_TEMPLATE1") ? joinHintMessages : searchingMessages;
            calloutTimer = new Timer();
            calloutTimer.schedule(new TimerTask() {
                private void showCallout(String[] messages, int cycleLength) {
                    textViewCallOutMessage.setText(messages[calloutIndex++ % cycleLength]);
                }

                @Override
                public void run() {
                    ((Activity) context).runOnUiThread(() -> showCallout(messages, cycleLength));
                    // cancelCallout(false) stops the timer but leaves the empty panel as it is.
                    if (calloutIndex >= cycleLength - 1) {
                        cancelCallout(false);
                    }
                }
            }, 600, 4000);
        }
        // The cross stops the callout and hides the empty panel after 500 ms.
        crossIcon.setOnClickListener(this::onCrossClick);
        // Every helper gets joined = true, so the row ends in its joined look, where taps open the
        // meetup.
        updateLastMessage(hashtag, true, found);
        bindClickListeners(hashtag, true);
        loadHashtagImage(hashtag, true);

        // bindClickListeners above read joinDisabled as it stood before this call;
        // setJoinButtonState below sees the refreshed value.
        updateJoinState();
        setJoinButtonState(true);
        setRecentPeople(hashtag, true);
        setActiveUserCount(hashtag, true);
        if (listener != null) {
            listener.onDone();
        }
    }

    private void onCrossClick(View view) {
        cancelCallout(true);
    }

    public final void setEmptyLayoutVisible(boolean isVisible) {
        emptyHashtagLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * With shouldMarkUpdated true, it also hides the empty panel after 500 ms; with false it just
     * stops the timer. A null timer is skipped.
     */
    private void cancelCallout(boolean shouldMarkUpdated) {
        if (calloutTimer != null) {
            calloutTimer.cancel();
            // purge removes the cancelled tasks from the timer's queue.
            calloutTimer.purge();
        }
        if (shouldMarkUpdated) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setEmptyLayoutVisible(false);
                }
            }, 500);
        }
    }

    public final void cancelLoaderTimer() {
        if (loaderTimer != null) {
            loaderTimer.cancel();
            loaderTimer.purge();
        }
    }

    public final void updateJoinState() {
        // Joining is disabled only when the stored count is exactly -1. A missing key reads as 0
        // and leaves joining enabled.
        boolean isEnabled = AppPrefs.getPreferences().getInt("num_hashtags_created", 0) != -1;
        if (isEnabled) {
            setChildrenEnabled(true, mainContainer);
            joinDisabled = false;
        } else {
            setChildrenEnabled(false, mainContainer);
            joinDisabled = true;
        }
    }

    /**
     * Walks the whole subtree depth first. Disabling dims each child to 0.8 alpha and makes it
     * follow its parent's drawable state; enabling sets alpha back to 1.
     */
    private void setChildrenEnabled(boolean enabled, ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (!enabled) {
                child.setAlpha(0.8f);
                child.setDuplicateParentStateEnabled(true);
            } else {
                child.setAlpha(1.0f);
            }
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) setChildrenEnabled(enabled, (ViewGroup) child);
        }
    }

    private void onMainClicked(ChatSummary hashtag, View view) {
        openLiveMeetup(hashtag.getMeetupId());
    }

    /**
     * Picks one behaviour for the four tap targets (container, image, avatar queue, adapter
     * listener): open the meetup when joined, a toast when joining is disabled, otherwise a join
     * request. isJoined takes precedence over joinDisabled. The action button calls onJoin unless
     * joining is disabled, in which case its listener is removed.
     */
    public final void bindClickListeners(ChatSummary hashtag, boolean isJoined) {
        if (isJoined) {
            mainContainer.setOnClickListener(view -> onMainClicked(hashtag, view));
            overlappingQueueLayoutRecentPeople.setOnClickListener(view -> onQueueClicked(hashtag, view));
            imageViewHashtag.setOnClickListener(view -> onImageClicked(hashtag, view));
            avatarAdapter.clickListener = (view -> onAdapterClicked(hashtag, view));
        } else if (joinDisabled) {
            mainContainer.setOnClickListener(this::onMainDisabledClick);
            imageViewHashtag.setOnClickListener(this::onImageDisabledClick);
            overlappingQueueLayoutRecentPeople.setOnClickListener(this::onQueueDisabledClick);
            avatarAdapter.clickListener = this::onAdapterDisabledClick;
        } else {
            mainContainer.setOnClickListener(view -> onMainAddClick(hashtag, view));
            imageViewHashtag.setOnClickListener(view -> onImageAddClick(hashtag, view));
            overlappingQueueLayoutRecentPeople.setOnClickListener(view -> onQueueAddClick(hashtag, view));
            avatarAdapter.clickListener = (view -> onAdapterAddClick(hashtag, view));
        }
        if (!joinDisabled) {
            imageButtonHashtagAction.setOnClickListener(view -> onJoinClick(hashtag, isJoined, view));
            return;
        }
        imageButtonHashtagAction.setOnClickListener(null);
    }

    private void onQueueClicked(ChatSummary hashtag, View view) {
        openLiveMeetup(hashtag.getMeetupId());
    }

    private void onImageClicked(ChatSummary hashatg, View view) {
        openLiveMeetup(hashatg.getMeetupId());
    }

    private void onAdapterClicked(ChatSummary hashtag, View view) {
        openLiveMeetup(hashtag.getMeetupId());
    }

    /**
     * All four disabled handlers show the same toast.
     */
    private void onMainDisabledClick(View view) {
        Toast.makeText(this.getContext(), getResources().getString(R.string.hashtag_viewholder_suggested_hashtag_disabled_hashtag_click_toast), Toast.LENGTH_SHORT).show();
    }

    private void onImageDisabledClick(View view) {
        Toast.makeText(this.getContext(), getResources().getString(R.string.hashtag_viewholder_suggested_hashtag_disabled_hashtag_click_toast), Toast.LENGTH_SHORT).show();
    }

    private void onQueueDisabledClick(View view) {
        Toast.makeText(this.getContext(), getResources().getString(R.string.hashtag_viewholder_suggested_hashtag_disabled_hashtag_click_toast), Toast.LENGTH_SHORT).show();
    }

    private void onAdapterDisabledClick(View view) {
        Toast.makeText(this.getContext(), getResources().getString(R.string.hashtag_viewholder_suggested_hashtag_disabled_hashtag_click_toast), Toast.LENGTH_SHORT).show();
    }

    private void onMainAddClick(ChatSummary hashtag, View view) {
        requestJoin(hashtag);
    }

    private void onImageAddClick(ChatSummary hashatg, View view) {
        requestJoin(hashatg);
    }

    private void onQueueAddClick(ChatSummary hashtag, View view) {
        requestJoin(hashtag);
    }

    private void onAdapterAddClick(ChatSummary hashtag, View view) {
        requestJoin(hashtag);
    }

    private void onJoinClick(ChatSummary hashtag, boolean isJoined, View view) {
        listener.onJoin(hashtag, isJoined);
    }

    /**
     * noSlotsLeft is true only when both base_slots and purchased_slots are 0 or less. Example:
     * base 0 and purchased 2 give false, so the dialog shows. With no slots, onJoin is called at
     * once with replaceOnly.
     */
    private void requestJoin(final ChatSummary hashtag) {
        boolean noSlotsLeft = (AppPrefs.getPreferences().getInt("base_slots", 0) > 0
                ? false
                : ((AppPrefs.getPreferences().getInt("purchased_slots", 0) > 0 ? false : true)));
        // A free slot is available: ask before adding the topic
        if (!noSlotsLeft) {
            // The buttons are relabelled. The yes button reads CANCEL and only dismisses; the no
            // button reads ADD and performs the join.
            YesNoDialog dialog = new YesNoDialog(getContext()) {
                @Override
                public void onYesClicked() {
                    dismiss();
                }

                @Override
                public void onNoClicked() {
                    listener.onJoin(hashtag, replaceOnly);
                }
            };
            dialog.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            dialog.setTitleText("Would you like to add this topic?");
            dialog.noButton.setText("ADD");
            dialog.yesButton.setText("CANCEL");
            dialog.icon.setImageResource(R.drawable.popup_add_icon);
            // The title carries the question, so the message text is set empty and the spacing
            // goes on the title's padding.
            dialog.messageView.setText("");
            int hp = PixelUtils.toPixels(dialog.getContext(), 16);
            int tp = PixelUtils.toPixels(dialog.getContext(), 20);
            dialog.titleView.setPadding(hp, tp, hp, 0);
            dialog.setIconSize(PixelUtils.toPixels(dialog.getContext(), 40), PixelUtils.toPixels(dialog.getContext(), 40));
            dialog.show();
        } else {
            listener.onJoin(hashtag, replaceOnly);
        }
    }

    /**
     * When the current user is counted, the count must exceed 1; otherwise it must exceed 0.
     * Example with showCurrentUser true: 1 gives blank, 2 gives "2", 150 gives "100+".
     */
    public final void setActiveUserCount(ChatSummary hashtag, boolean showCurrentUser) {
        if (hashtag.getActiveUserCount() > (showCurrentUser ? 1 : 0)) {
            if (hashtag.getActiveUserCount() >= 100) {
                textViewActiveUserCount.setText(String.valueOf("100+"));
            } else {
                textViewActiveUserCount.setText(String.valueOf(hashtag.getActiveUserCount() ));
            }
        } else {
            textViewActiveUserCount.setText("");
        }
    }

    /**
     * Starts from a default (the join prompt when not joined, empty when joined) and overrides it
     * when the hashtag has a meetup message. A message with no sender name shows a tap prompt or
     * "No one at the moment.". A typing user shows "Typing..." after their name. Otherwise it
     * shows the sender and the text.
     */
    public final void updateLastMessage(ChatSummary hashtag, boolean joined, boolean showLiveText) {
        // The loader is hidden first, so this also ends any search animation.
        hideLoader();
        if (!joined) {
            textViewLastMessage.setText(getResources().getString(R.string.join_the_conversation));
        } else {
            textViewLastMessage.setText("");
        }
        if (hashtag.getMeetupMessage() != null) {
            if (hashtag.getMeetupMessage().getFromUserFirstName() == null || hashtag.getMeetupMessage().getFromUserFirstName().equals("")) {
                if (showLiveText) {
                    textViewLastMessage.setText(TextFormatter.fromHtml("<font size=14 color='#00b7d8'>Tap to send a message.</font>"));
                } else {
                    textViewLastMessage.setText("No one at the moment.");
                }
                textViewFromFirstName.setText("");
            } else if (hashtag.isTyping()) {
                textViewLastMessage.setText("Typing...");
                textViewFromFirstName.setText(hashtag.getTypingUserName() + ": ");
            } else {
                textViewFromFirstName.setText(hashtag.getMeetupMessage().getFromUserFirstName() + ": ");
                textViewLastMessage.setText(hashtag.getMeetupMessage().getText());
            }

        }
    }

    private void hideLoader() {
        lottieAnimationViewLoader.setVisibility(View.GONE);
        lottieAnimationViewLoader.cancelAnimation();
    }

    /**
     * Rebuilds the avatar queue from scratch on each call; a null user list leaves it empty. With
     * shouldAnimate, the queue starts transparent and fades in over 400 ms once the avatars are
     * added.
     */
    public final void setRecentPeople(ChatSummary hashtag, boolean shouldAnimate) {
        overlappingQueueLayoutRecentPeople.setVisibility(View.VISIBLE);
        overlappingQueueLayoutRecentPeople.removeAllViewsInLayout();
        if (shouldAnimate) {
            overlappingQueueLayoutRecentPeople.setAlpha(0.0f);
        }
        OnlineUserViewFactory.resetSizeState();
        ArrayList<User> viewArrayList = hashtag.getMeetupUserArrayList();
        if (viewArrayList == null) {
            return;
        }
        // Adds at most three users; for example, a list of five adds indexes 0 to 2.
        for (int i = 0; i < Math.min(viewArrayList.size(), 3); i++) {
            overlappingQueueLayoutRecentPeople.addView(avatarAdapter.getOrCreateView(context, hashtag.getMeetupUserArrayList().get(i)));
        }
        if (shouldAnimate) {
            overlappingQueueLayoutRecentPeople.animate().setDuration(400).alpha(1.0f).setListener(null);
        }
    }

    /**
     * Not joined: join background, with a disabled or normal icon chosen by joinDisabled. Joined:
     * replace background and icon whatever joinDisabled holds.
     */
    public final void setJoinButtonState(boolean joined) {
        if (!joined) {
            imageButtonHashtagAction.setBackground(getResources().getDrawable(R.drawable.background_hashtag_join_button));
            if (joinDisabled) {
                imageButtonHashtagAction.setImageResource(R.drawable.ic_hashtag_join_disabled);
            } else {
                imageButtonHashtagAction.setImageResource(R.drawable.ic_hashtag_join);
            }
        } else {
            imageButtonHashtagAction.setBackground(getResources().getDrawable(R.drawable.background_hashtag_replace_button));
            imageButtonHashtagAction.setImageResource(R.drawable.ic_hashtag_replace);
        }
    }

    /**
     * hasPriority decides which source wins. With it, the meetup's image comes first, then the
     * hashtag's own image, then the placeholder. Without it, the own image comes first, then the
     * meetup image. An empty own image falls through to the next source.
     */
    public final void loadHashtagImage(ChatSummary hashtag, boolean hasPriority) {
        if (hasPriority) {
            if (hashtag != null && hashtag.getMeetupData() != null) {
                ImageUtils.loadUrlWithFallback(context, hashtag.getMeetupData().getImage(), R.drawable.hashtag_image_viewholder, imageViewHashtag);
            } else if (!hashtag.getImage().isEmpty()) {
                ImageUtils.loadUrlWithFallback(context, hashtag.getImage(), R.drawable.hashtag_image_viewholder, imageViewHashtag);
            } else {
                ImageUtils.loadResourceCircleInto(context, R.drawable.hashtag_image_viewholder, imageViewHashtag);
            }
        } else if (!hashtag.getImage().equals("")) {
            ImageUtils.loadUrlWithFallback(context, hashtag.getImage(), R.drawable.hashtag_image_viewholder, imageViewHashtag);
        } else if (hashtag.getMeetupData() != null) {
            ImageUtils.loadUrlWithFallback(context, hashtag.getMeetupData().getImage(), R.drawable.hashtag_image_viewholder, imageViewHashtag);
        } else {
            ImageUtils.loadResourceCircleInto(context, R.drawable.hashtag_image_viewholder, imageViewHashtag);
        }
        imageBindCount++;
    }

    /**
     * Prefers the meetup's title and removes every '#'; for example, "#music#" becomes "music".
     */
    public void setHashtagTitle(ChatSummary hashtag) {
        if (hashtag.getMeetupData() != null)
            textViewHashtagTitle.setText(hashtag.getMeetupData().getTitle().replaceAll("#", ""));
        else
            textViewHashtagTitle.setText(hashtag.getTitle().replaceAll("#", ""));
    }

    /**
     * Logs an analytics event and opens LiveMeetupActivity for the meetup ID with request code
     * 456, so the hosting Activity gets the result in onActivityResult.
     */
    private void openLiveMeetup(String meetupId) {
        Intent intent = new Intent(getContext(), LiveMeetupActivity.class);
        FenrozaApp.logEvent("Hashtopic_to_groupchat");
        intent.putExtra("ARG_MEETUP_ID", meetupId);
        ((Activity) getContext()).startActivityForResult(intent, 456);
    }

    /**
     * Callbacks to the row's owner. onJoin carries the hashtag and a replace flag; onDone fires at
     * the end of applyResult.
     */
    public interface RowListener {
        void onJoin(ChatSummary hashtag, boolean replace);

        void onDone();
    }
}
