/*
 * Builds and runs a bottom popup for starting a post. The popup has two post-type buttons and a
 * close button. show() inflates the layout and sizes and places the window, and it fills context,
 * popupView and popupWindow, which every later step reads. A button tap stores its tag in
 * lastAction and reports it through onTopicSelected with no topic. A background task loads all
 * topics into a picker whose picks report lastAction together with the picked topic. The close
 * button first plays a circular reveal out from itself. A tap reverses that reveal, rotates the
 * icon, dismisses the window and may show a one-time close dialog.
 */
package com.fenroza.app;

import android.view.ViewAnimationUtils;
import android.animation.AnimatorListenerAdapter;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.Topic;
import com.fenroza.app.features.posts.create.CreatePostRecoActivity;
import com.makefriends.status.video.R;

import java.util.HashMap;
import java.util.List;

public abstract class PostPopupController {

    /**
     * Stays "CREATE_POST" unless setEditPost switches it. show() and the close animations read it
     * to choose height, icon swaps and whether to go home after dismissing.
     */
    String postType = "CREATE_POST";

    /**
     * Set by the close dialog's confirm action, and from then on trackAction logs every event
     * under the popup-on-close name instead of the plus-icon name.
     */
    boolean fromPopup = false;
    /**
     * Holds the reverse reveal started by a close tap, or null when the opening reveal was missing
     * or still running at that moment.
     */
    Animator currentAnimator;
    /**
     * Holds the opening reveal. Its existence and finished state decide whether a close tap plays
     * the reverse.
     */
    Animator circularRevealAnimator;
    /** Centre and radius of the last reveal, so that closing can run it in reverse. */
    int revealCenterX;
    int revealCenterY;
    int revealRadius;
    private View askQuestionView;
    private View recommendView;

    PopupWindow popupWindow;

    View popupView;

    Context context;

    /**
     * Holds the tag string of the last tapped post-type button. It stays null until a button is
     * tapped, so a topic picked before that is reported with a null action.
     */
    String lastAction = null;

    /**
     * Screen density captured in show() and used to turn the fixed 333 dp edit height into pixels.
     */
    private float density;

    /**
     * Stored together with the EDIT_POST type by setEditPost.
     */
    String editPostId;
    /** Topic the screen already has when the popup opens. */
    String selectedTopicId;

    public final void setSelectedTopicId(String topicId) {
        this.selectedTopicId = topicId;
    }

    /**
     * Must be called before show(), because show() reads postType once to choose the fixed height.
     */
    public final void setEditPost(String postId) {
        postType = "EDIT_POST";
        editPostId = postId;
    }

    /**
     * Must run before any other interaction. It inflates popupView, wires the buttons, starts the
     * topic load, then creates the window and shows it at the bottom above the navigation bar.
     */
    public final void show(View anchorView, Context ctx) {
        context = ctx;
        // The popup spans the full screen width in pixels.
        int width = Math.round(context.getResources().getDisplayMetrics().widthPixels);
        density = context.getResources().getDisplayMetrics().density;
        popupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_create_post, null, false);
        setupAskViews();
        // Normally the window is as tall as the measured content. EDIT_POST and SHARE_POST
        // override this, for example 333 dp at density 3.0 gives 999 px.
        int height = ViewUtils.measureHeight(popupView);
        if ("EDIT_POST".equals(postType) || "SHARE_POST".equals(postType))
            height = (int) (333 * density);
        popupWindow = new PopupWindow(popupView, width, height, true);
        popupWindow.setContentView(popupView);
        if (postType == "SHARE_POST")
            popupWindow.setBackgroundDrawable(null);
        else
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Shifting the window up by the navigation bar height keeps its bottom edge from sitting
        // under the bar.
        int extraBottomPadding = ViewUtils.getNavigationBarHeight(context);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, extraBottomPadding);

        // On any dismissal the subclass is told first, then the close icon and its grey background
        // are put back.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismissed();
                final ImageView closeView = (ImageView) popupView.findViewById(R.id.create_post_close_popup);
                closeView.setImageResource(R.drawable.close_icon);
                closeView.setBackgroundResource(R.drawable.custom_button_round_corner_grey_ddd);
            }
        });

        setupCloseButton();

    }

    /**
     * Each button's tag is a PostType value whose string form becomes the action passed to
     * onTopicSelected and trackAction.
     */
    private void setupAskViews() {
        askQuestionView = popupView.findViewById(R.id.p_create_post_ask_question);
        askQuestionView.setTag(PostType.question);
        recommendView = popupView.findViewById(R.id.p_create_post_recommend);
        recommendView.setTag(PostType.recommend);

        Animation animOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
        animOut.setInterpolator(new AccelerateInterpolator());
        animOut.setDuration(250);
        animOut.setAnimationListener(new Animation.AnimationListener() {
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

        Animation animIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        animIn.setInterpolator(new AccelerateInterpolator());
        animIn.setDuration(250);
        animIn.setAnimationListener(new Animation.AnimationListener() {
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

        // One listener serves both buttons and tells them apart by tag. It reports with a null
        // topic, because the topic comes later from the picker.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastAction = v.getTag().toString();
                onTopicSelected(lastAction, null);
                trackAction(lastAction);
            }
        };

        askQuestionView.setOnClickListener(clickListener);
        recommendView.setOnClickListener(clickListener);
        // Starts the topic load that builds the picker. It needs context and popupView, which
        // show() has already set.
        new TopicLoadTask().execute();
    }

    /**
     * Receives a null topic from the post-type buttons, and a non-null topic from the picker
     * together with lastAction.
     */
    public abstract void onTopicSelected(String postType, Topic topic);

    /**
     * Wires two reveal phases on the close button. A runnable posted to the button's queue plays
     * the opening reveal. Each click plays the reverse reveal, an icon rotation and then the
     * dismissal.
     */
    private void setupCloseButton() {
        final ImageView closeButton = (ImageView) popupView.findViewById(R.id.create_post_close_popup);

        // The selected flag starts false and flips on every tap. Its value picks the clockwise or
        // anticlockwise rotation and whether the icon is reset.
        closeButton.setSelected(false);

        // The reveal uses this view's on-screen bounds as its centre. It has the same id as
        // closeButton.
        final View closeView = popupView.findViewById(R.id.create_post_close_popup);

        // The circular reveals expand and shrink this view.
        final View container = popupView.findViewById(R.id.container);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flipping the flag first lets the listeners below read the state after the tap.
                closeButton.setSelected(!closeButton.isSelected());

                final ImageView ivCloseButton = (ImageView) popupView.findViewById(R.id.create_post_close_popup);

                final Animation button_to_cross = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise);
                final Animation cross_to_button = AnimationUtils.loadAnimation(context, R.anim.rotate_anticlockwise);

                ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Once the animated value passes 0.5, value falls to 0.5 or below. For a
                        // CREATE_POST popup whose button is now unselected, the grey close icon is
                        // restored from then on.
                        float value = 1f - (float) animation.getAnimatedValue();
                        if ("CREATE_POST".equals(postType) && value <= 0.5f && !ivCloseButton.isSelected()) {
                            ivCloseButton.setImageResource(R.drawable.close_icon);
                            ivCloseButton.setBackgroundResource(R.drawable.custom_button_round_corner_grey_ddd);
                        }
                    }
                };

                Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // A selected button spins clockwise toward the cross, and an unselected
                        // one spins anticlockwise back.
                        if (ivCloseButton.isSelected()) {
                            ivCloseButton.startAnimation(button_to_cross);
                        } else {
                            ivCloseButton.startAnimation(cross_to_button);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The window is dismissed only after the 300 ms driver animation ends, so
                        // the icon rotation has played first. SHARE_POST then opens the home
                        // screen.
                        popupWindow.dismiss();

                        if ("SHARE_POST".equals(postType))
                            context.startActivity(ActivityNavigator.createHomeIntent(context));
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                };

                // A 0 to 1 animator over 300 ms with no target of its own. It only times the icon
                // swap, the rotation start and the dismissal.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                valueAnimator.addUpdateListener(animatorUpdateListener);
                valueAnimator.addListener(animatorListener);
                valueAnimator.setDuration(300);
                valueAnimator.start();
                // Reverse the circular reveal once it is no longer running
                View revealTarget;
                // The reverse runs from the stored radius down to 0 at the stored centre. It runs
                // only if the opening reveal exists, has stopped running and container was found.
                if (circularRevealAnimator != null && !circularRevealAnimator.isRunning() && (revealTarget = container) != null) {
                    currentAnimator = ViewAnimationUtils.createCircularReveal(revealTarget, revealCenterX, revealCenterY, revealRadius, 0f);
                } else {
                    currentAnimator = null;
                }
                if (currentAnimator != null) {
                    currentAnimator.addListener(new AnimatorListenerAdapter() {});
                    currentAnimator.start();
                }
                // The preference defaults to true and is written false after every tap, so the
                // dialog appears only on a tap that no earlier tap has preceded.
                if (AppPrefs.getPreferences().getBoolean("KEY_IS_SHOW_CREATE_POPUP", true)) {
                    final CreatePostCloseDialog createPostCloseDialog = new CreatePostCloseDialog(context) {
                        @Override
                        public void onOkay() {
                            // Confirming opens the create-post screen tagged with this entry
                            // point. It also sets fromPopup, so this event and all later ones are
                            // logged under the popup-on-close name.
                            Intent startIntent = new Intent(getContext(), CreatePostRecoActivity.class);
                            startIntent.putExtra("ARG_ENTRY_POINT", "CreatePostPopupOnClose");
                            getContext().startActivity(startIntent);
                            fromPopup = true;
                            trackAction(lastAction);
                        }
                    };
                    createPostCloseDialog.headerView.setText("\uD83E\uDD29");
                    // The prompt starts with the user's stored first name.
                    String message = AppPrefs.getFirstName() + ", post something you love to easily make friends who like it too!";
                    createPostCloseDialog.bodyView.setText(message);
                    createPostCloseDialog.okayButton.setText("SURE, I'LL POST!");
                    createPostCloseDialog.closeIcon.setVisibility(View.VISIBLE);
                    createPostCloseDialog.setCanceledOnTouchOutside(true);
                    createPostCloseDialog.show();
                }
                AppPrefs.editor.putBoolean("KEY_IS_SHOW_CREATE_POPUP", false).commit();
            }
        });

        // Runs after the button is queued on its view's thread, when layout sizes are usable for
        // the reveal geometry. It logs "Close" and starts the opening animations.
        closeButton.post(new Runnable() {
            @Override
            public void run() {
                trackAction("Close");
                try {
                    final ImageView closeButton = (ImageView) popupView.findViewById(R.id.create_post_close_popup);

                    final Animation button_to_cross = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise);
                    final Animation cross_to_button = AnimationUtils.loadAnimation(context, R.anim.rotate_anticlockwise);

                    ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = 1f - (float) animation.getAnimatedValue();
                            // The icon is reset only when the unselected button's value is exactly
                            // 0.5.
                            if (value == 0.5f && !closeButton.isSelected()) {
                                closeButton.setImageResource(R.drawable.close_icon);
                                closeButton.setBackgroundResource(R.drawable.custom_button_round_corner_grey_ddd);
                            }
                        }
                    };

                    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (closeButton.isSelected()) {
                                closeButton.startAnimation(button_to_cross);
                            } else {
                                closeButton.startAnimation(cross_to_button);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The popup is dismissed only if the button is selected when this
                            // animator ends.
                            if (closeButton.isSelected()) {

                                if ("SHARE_POST".equals(postType))
                                    context.startActivity(ActivityNavigator.createHomeIntent(context));

                                popupWindow.dismiss();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    };

                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                    valueAnimator.addUpdateListener(animatorUpdateListener);
                    valueAnimator.addListener(animatorListener);
                    valueAnimator.setDuration(300);
                    valueAnimator.start();
                    // The reveal radius is the diagonal of the screen width and popup height. For
                    // example, 1080 × 1440 gives sqrt(1166400 + 2073600) = 1800, enough to cover
                    // the whole popup from any centre.
                    int width = Math.round(context.getResources().getDisplayMetrics().widthPixels);
                    int height = ViewUtils.measureHeight(popupView);

                    Rect viewRect = ViewUtils.getViewBounds(closeView);
                    // Centre of the close button in screen coordinates. For example, left 960 and
                    // width 96 give centreX 1008.
                    int centerX = viewRect.left + (closeView.getWidth() / 2);
                    int centerY = viewRect.top + (closeView.getHeight() / 2);
                    int radius = (int) Math.sqrt((width * width + height * height));

                    // The context is cast to Activity, and the reveal starts only while that
                    // activity is not finishing. The values are stored first so that the close tap
                    // can reverse this exact reveal.
                    if (context != null && !((Activity) context).isFinishing()) {
                        revealCenterX = centerX;
                        revealCenterY = centerY;
                        revealRadius = radius;
                        circularRevealAnimator = ViewAnimationUtils.createCircularReveal(container, centerX, centerY, 0f, radius);
                        circularRevealAnimator.setInterpolator(new DecelerateInterpolator());
                        circularRevealAnimator.setDuration(200);
                        circularRevealAnimator.start();
                    }
                } catch (Exception e) {
                    // Any failure here, including a context that is not an Activity, is logged to
                    // Crashlytics and the opening animation is skipped.
                    CrashlyticsCore.getInstance().logException(e);
                }
            }
        });

    }

    /**
     * Every event carries the action and the session count. The event name depends only on
     * fromPopup.
     */
    private void trackAction(String action) {
        HashMap params = new HashMap();
        params.put("action", action);
        params.put("num_session", AppPrefs.getAppSessionCount().toString());
        if (fromPopup) {
            FenrozaApp.logEvent("Create_Post_Popup_On_Close", params);
            return;
        }
        FenrozaApp.logEvent("Create_Post_Plus_Icon", params);
    }

    /**
     * Called from the dismiss listener before the close icon is reset.
     */
    public abstract void onPopupDismissed();

    /**
     * Reads every topic from the topic database off the main thread. onPostExecute then builds a
     * picker on the main thread whose picks report onTopicSelected(lastAction, topic).
     */
    final class TopicLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            TopicDatabaseHelper helper = TopicDatabaseHelper.getInstance(context);
            return helper.getAllTopics();

        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A null result from the database builds no picker.
            if (result != null) {
                new TopicPickerAdapter(context, (List<Topic>) result) {
                    @Override
                    public void onTopicPicked(Topic topic) {
                        onTopicSelected(lastAction, topic);
                    }
                };
            }
        }
    }
}
