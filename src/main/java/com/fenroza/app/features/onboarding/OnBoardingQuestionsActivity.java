/*
 * Runs the onboarding poll screen: it greets the user with a fading avatar and welcome messages,
 * loads a first batch of polls into a list, and counts answered polls against a minimum read from
 * the stored user info map. Each submitted vote raises the count, which updateAnsweredCount saves
 * and checks. Reaching the minimum, or tapping next, calls startBuildingNetwork, which shows an
 * overlay, asks the server to compute the people network and opens the home tab screen 1.5 s
 * later. Scroll callbacks move the header with the list, and showContent slides an intro panel out
 * and back in.
 */
package com.fenroza.app.features.onboarding;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.MainActivity;
import com.fenroza.app.MathUtils;
import com.fenroza.app.PollsAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.ScrollViewCallbacks;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.ScrollState;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements ScrollViewCallbacks so the list reports drags and touch states to onScrollChanged and
 * onDownMotionEvent.
 */
public class OnBoardingQuestionsActivity extends MainActivity implements ScrollViewCallbacks {

    private ObservableRecyclerView questionList;
    private View headerLayout;
    private View header;

    /**
     * Set to the saved opinion count in onCreate and not changed again in this class.
     */
    public int totalOpinions = 0;
    /**
     * Polls answered so far; starts from the saved count and rises by one per submitted vote.
     */
    public int answeredCount = 0;
    private TextView countText;
    ImageView nextButton;
    /**
     * How far up, in pixels, the header may move; equals headerLayout's measured height once the
     * posted runnable has run, and is 0 before that.
     */
    int maxTranslation;

    private int headerHeight;

    /**
     * Read when the activity is constructed, before onCreate; the map must hold an Integer under
     * this key, since a missing entry throws a NullPointerException on unboxing and any other type
     * a ClassCastException.
     */
    int minPolls = (int) AppPrefs.getUserInfoMap().get("min_onboarding_polls");
    /**
     * True for 3 seconds after a first back press; a second press in that window exits.
     */
    boolean backPressedOnce = false;
    /**
     * Scroll offset the header translation is measured from; reset to 0 on every motion event and
     * rebased to the current offset when onScrollChanged gets setClampedTimeY while the header is
     * not fully hidden.
     */
    private int scrollBase = 0;
    private boolean autoLoading = false;
    /**
     * Keeps startBuildingNetwork from running twice; cleared only when the network request fails.
     */
    private boolean buildingNetwork = false;
    /**
     * Becomes true when showContent(true) finishes and false when showContent(false) finishes;
     * onBackPressed checks it before the double-back exit.
     */
    private boolean introVisible;
    /**
     * True from an intro animation's start to its end; showContent drops calls while it is set.
     */
    private boolean introAnimating;
    /**
     * Intro panel height in pixels, read on the first showContent call that finds it 0.
     */
    float introHeight;
    PollsAdapter pollAdapter;
    /**
     * Shared start delay and duration of the three welcome message fades.
     */
    private long fadeStartDelay = 500L;
    private long fadeDuration = 1000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_polls);

        questionList = (ObservableRecyclerView) findViewById(R.id.question_list);
        questionList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Both counters start from the saved opinion count, so votes from an earlier session still
        // count toward minPolls.
        answeredCount = (int) AppPrefs.getUserInfoMap().get("number_of_opinions");
        totalOpinions = answeredCount;
        countText = (TextView) findViewById(R.id.textview_onboarding_polls_count);
        countText.setText(getString(R.string.onboarding_polls_count_footer_message, answeredCount));
        nextButton = (ImageView) findViewById(R.id.imageview_onboarding_polls_next);
        nextButton.setVisibility(View.GONE);
        final View footer = findViewById(R.id.linearlayout_onboarding_polls_footer);
        nextButton.setOnClickListener(new NextButtonClickListener(this, footer));

        // Runs the threshold check at once: if the saved count already reaches minPolls, the
        // footer is hidden and startBuildingNetwork runs from onCreate itself.
        updateAnsweredCount();
        // Inflated without a parent; it becomes the adapter's header row and gets the header's
        // height once layout is done.
        final View fakeHeader = LayoutInflater.from(this).inflate(R.layout.view_fake_header, null);

        headerLayout = findViewById(R.id.header_layout);
        header = findViewById(R.id.header);

        pollAdapter = new PollsAdapter(this, new JsonArray(), new PollsAdapter.PollListener() {
            @Override
            public void onVoteSubmitted(Long pollId) {
                // updateAnsweredCount saves the new count and checks it against minPolls.
                OnBoardingQuestionsActivity.this.answeredCount++;
                updateAnsweredCount();
            }

            // Changing a vote leaves answeredCount as it is.
            @Override
            public void onVoteChanged(Long oldVote) {
            }
        });
        pollAdapter.addHeader(fakeHeader);
        // The onLoadMore override reuses polls already in the adapter and makes no network
        // request.
        questionList.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) questionList.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Nothing here clears this flag after it is set, so the step below runs at most
                // once per activity.
                if (OnBoardingQuestionsActivity.this.autoLoading) {
                    return;
                }
                OnBoardingQuestionsActivity.this.autoLoading = true;
                // When no item is visible, findFirstVisibleItemPosition returns
                // RecyclerView.NO_POSITION (-1), so the loop below adds nothing.
                if (OnBoardingQuestionsActivity.this.pollAdapter != null) {
                    // The unanswered polls above the first visible item are added again at the end
                    JsonArray items = new JsonArray();
                    // From the first visible position onward nothing is checked. For
                    // example, if position 5 is first visible, only items 0 to 4 are checked.
                    for (int count = 0; count < ((LinearLayoutManager) questionList.getLayoutManager()).findFirstVisibleItemPosition(); count++) {
                        // Each item must be a JsonObject with a "poll" object holding a boolean
                        // "is_voted"; any other shape throws here.
                        JsonObject pollDetail = (JsonObject) pollAdapter.items.get(count);
                        if (!pollDetail.getAsJsonObject("poll").getAsJsonPrimitive("is_voted").getAsBoolean()) {
                            items.add(pollDetail);
                        }
                    }
                    // Example: if items 0 to 4 were checked and only 1 and 3 are unvoted, setItems
                    // receives just those two.
                    pollAdapter.setItems(items);
                    pollAdapter.notifyDataSetChanged();
                }
            }
        });

        questionList.setScrollViewCallbacks(this);

        // Runs after the first layout pass so the header views have measured heights; until then
        // maxTranslation is 0 and the header cannot move.
        headerLayout.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = headerLayout.getHeight();
                // Makes the placeholder row as tall as header, so the first poll starts below it.
                fakeHeader.setMinimumHeight(header.getHeight());
                maxTranslation = headerHeight;
            }
        });
        final TextView welcomeText = (TextView) findViewById(R.id.welcome_fenroza);
        final CircularImageView userPic = (CircularImageView) findViewById(R.id.fragment_feed_user_picture);
        userPic.setBorderWidth(2);
        HashMap<String, Object> prefs = AppPrefs.getUserInfoMap();
        welcomeText.setText(getString(R.string.welcome_fenroza, (String) prefs.get("first_name")));
        // The picture URL asks for a 150 by 150 square image for the stored id; a null id is
        // appended as the text "null".
        String facebookId = (String) prefs.get("facebook_id");
        // Any exception while building, loading or saving the picture is caught and ignored, so
        // the rest of onCreate still runs.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("https://graph.facebook.com/");
            sb.append(facebookId);
            sb.append("/picture?type=square&width=");
            sb.append(150);
            sb.append("&height=");
            sb.append(150);
            String pictureUrl = sb.toString();
            // The same URL is loaded into the avatar, faded in by AvatarLoadListener, and passed
            // to AppPrefs.downloadProfilePicture.
            ImageUtils.loadUrlWithListenerSafe(this, pictureUrl, userPic, new AvatarLoadListener(this, userPic));
            AppPrefs.downloadProfilePicture(pictureUrl);
        } catch (Exception e) {
        }

        // All four views start INVISIBLE; each animator listener makes its view VISIBLE when its
        // fade begins, while alpha runs from 0 to 1.
        findViewById(R.id.welcome_msg_1).setVisibility(View.INVISIBLE);
        findViewById(R.id.welcome_msg_2).setVisibility(View.INVISIBLE);
        findViewById(R.id.welcome_msg_3).setVisibility(View.INVISIBLE);
        findViewById(R.id.linearlayout_share_something).setVisibility(View.INVISIBLE);

        View welcomeMsg1 = findViewById(R.id.welcome_msg_1);

        welcomeMsg1.setOnClickListener(new WelcomeMsg1ClickListener(this));

        // The three welcome messages share the same 500 ms delay and 1000 ms duration, so they
        // fade in together.
        ObjectAnimator fadeAnimation1 = ObjectAnimator.ofFloat(welcomeMsg1, "alpha", 0.0f, 1.0f).setDuration(fadeDuration);
        fadeAnimation1.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeAnimation1.setStartDelay(fadeStartDelay);
        fadeAnimation1.addListener(new WelcomeMsg1AnimatorListener(this, welcomeMsg1));
        fadeAnimation1.start();

        View welcomeMsg2 = findViewById(R.id.welcome_msg_2);

        welcomeMsg2.setOnClickListener(new WelcomeMsg2ClickListener(this));

        ObjectAnimator fadeAnimation2 = ObjectAnimator.ofFloat(welcomeMsg2, "alpha", 0.0f, 1.0f).setDuration(fadeDuration);
        fadeAnimation2.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeAnimation2.setStartDelay(fadeStartDelay);
        fadeAnimation2.addListener(new WelcomeMsg2AnimatorListener(this, welcomeMsg2));
        fadeAnimation2.start();

        View welcomeMsg3 = findViewById(R.id.welcome_msg_3);

        welcomeMsg3.setOnClickListener(new WelcomeMsg3ClickListener(this));

        ObjectAnimator fadeAnimation3 = ObjectAnimator.ofFloat(welcomeMsg3, "alpha", 0.0f, 1.0f).setDuration(fadeDuration);
        fadeAnimation3.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeAnimation3.setStartDelay(fadeStartDelay);
        fadeAnimation3.addListener(new WelcomeMsg3AnimatorListener(this, welcomeMsg3));
        fadeAnimation3.start();

        View shareSomething = findViewById(R.id.linearlayout_share_something);

        shareSomething.setOnClickListener(new ShareSomethingClickListener(this));
        ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(shareSomething, "alpha", 0.0f, 1.0f).setDuration(fadeDuration);
        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // The share view waits 5000 ms, well after the welcome messages finish fading in at 500 +
        // 1000 = 1500 ms.
        fadeAnimation.setStartDelay(5000L);
        fadeAnimation.addListener(new ShareSomethingAnimatorListener(this, shareSomething));
        fadeAnimation.start();

        // The adapter starts with an empty array; PollsLoadCallback fills it when the initial
        // polls request succeeds, and a failed request leaves it empty.
        questionList.setAdapter(pollAdapter);
        FenrozaApiClient.getApi().getInitialPolls(new PollsLoadCallback(this));
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Moves the header only while the user drags; other scroll updates leave its translation
     * unchanged.
     */
    @Override
    public void onScrollChanged(int currentY, boolean setClampedTimeY, boolean mCallbackDragging) {
        if (mCallbackDragging) {
            // With setClampedTimeY set and the header not fully hidden, the current offset becomes
            // the base, so the header then moves only by the distance scrolled from here.
            if (setClampedTimeY) {
                float headerY = headerLayout.getTranslationY();
                if (-maxTranslation < headerY) {
                    scrollBase = currentY;
                }
            }
            // Example: scrollBase 100 and currentY 160 give -60, which MathUtils.clamp then bounds
            // by -maxTranslation.
            float translationY = MathUtils.clamp(-(currentY - scrollBase), -maxTranslation);
            // Cancels any running showHeader or hideHeader animation so it does not fight the
            // direct translation set next.
            headerLayout.animate().cancel();
            headerLayout.setTranslationY(translationY);
        }
    }

    /**
     * With ScrollState.UP the header is shown. With ScrollState.DOWN it hides once scrolled at least maxTranslation,
     * otherwise it shows. Other values change nothing.
     */
    @Override
    public void onDownMotionEvent(int motionEvent) {
        // Reset before the state is handled, so the next drag counts from offset 0 unless
        // onScrollChanged rebases it.
        scrollBase = 0;
        if (motionEvent != ScrollState.UP) {
            if (motionEvent != ScrollState.DOWN) {
                return;
            }
            // Example: with maxTranslation 120, a scroll offset of 150 hides the header and 80
            // shows it.
            int mPrevMoveY = questionList.getCurrentScrollY();
            if (maxTranslation <= mPrevMoveY) {
                hideHeader();
                return;
            }
        }
        showHeader();
    }

    /**
     * While introVisible is true, back slides the intro in again and does nothing else.
     */
    @Override
    public void onBackPressed() {
        if (introVisible) {
            showContent(false);
            return;
        }
        // Otherwise back must be pressed twice within 3 seconds: the first press shows the toast
        // and sets backPressedOnce, the second moves the task to the back and finishes the
        // activity.
        Toast toastMessage = Toast.makeText(this, R.string.doubleback_exit_message, Toast.LENGTH_SHORT);
        if (backPressedOnce) {
            toastMessage.cancel();
            moveTaskToBack(true);
            finish();
            return;
        }
        backPressedOnce = true;
        toastMessage.show();
        // Handler() binds to the looper of the calling thread, here the main thread, so the flag
        // is cleared on the UI thread after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                OnBoardingQuestionsActivity.this.backPressedOnce = false;
            }
        }, 3000);
    }

    @Override
    public void showHeader() {
        // Skips the 200 ms animation when the header already sits at 0; cancel stops any opposite
        // animation still running.
        if (headerLayout.getTranslationY() != 0.0f) {
            headerLayout.animate().cancel();
            headerLayout.animate().translationY(0.0f).setDuration(200).start();
        }
    }

    @Override
    public void hideHeader() {
        // Same pattern as showHeader with -maxTranslation as the target; while maxTranslation is
        // still 0 both targets are 0.
        if (headerLayout.getTranslationY() != ((float) (-maxTranslation))) {
            headerLayout.animate().cancel();
            headerLayout.animate().translationY(((float) (-maxTranslation))).setDuration(200).start();
        }
    }

    /**
     * show true slides the intro up out of view and lifts the content into place; show false
     * slides the intro back down and leaves the content alone.
     */
    final void showContent(final boolean show) {
        if (introAnimating) {
            return;
        }
        View introView = findViewById(R.id.fenroza_intro);
        View contentView = findViewById(R.id.content);
        // If the intro has not been laid out yet its height is 0, so it is read again on the next
        // call.
        if (introHeight == 0) {
            introHeight = introView.getHeight();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f).setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Example with introHeight 400 and show true: at value 0.5 the intro sits at -200
                // and the content at 100, ending at -400 and 0; with show false the intro moves
                // from -400 to 0.
                introView.setTranslationY((show ? -value : value - 1) * introHeight);
                if (show) {
                    contentView.setTranslationY((1 - value) * introHeight / 2);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                introAnimating = true;
                // The intro must be VISIBLE before it slides back in; when sliding out it is set
                // GONE only at the end, so it stays drawn while it moves.
                if (!show)
                    introView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                introAnimating = false;
                if (show)
                    introView.setVisibility(View.GONE);
                // introVisible takes show's value, so it is true once the intro has slid away.
                introVisible = show;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Reached from the next button and from every updateAnsweredCount call at or above minPolls;
     * the flag makes repeat calls return at once.
     */
    final void startBuildingNetwork() {
        if (buildingNetwork) {
            return;
        }
        buildingNetwork = true;
        // Shows the backdrop and the building-network panel with its slide-up animation while the
        // request runs.
        findViewById(R.id.back_drop).setVisibility(View.VISIBLE);
        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.layout_slide_up);
        final View networkBuilder = findViewById(R.id.building_network_layout);
        ProgressBar progressBar = (ProgressBar) findViewById(com.facebook.R.id.progress_bar);
        // SRC_IN keeps the spinner's shape but paints it white.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        networkBuilder.setVisibility(View.VISIBLE);
        networkBuilder.setAnimation(slideUp);
        // The home tab screen opens after 1500 ms whatever the network request returns, and finish
        // closes this screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(OnBoardingQuestionsActivity.this, HomeTabScreenActivity.class);
                intent.putExtra("app_start_flag", true);
                intent.putExtra("NEW_USER_FLAG", true);
                startActivity(intent);
                OnBoardingQuestionsActivity.this.finish();
            }
        }, 1500);

        FenrozaApiClient.getApi().startPeopleNetworkComputation(new Callback() {
            @Override
            public void success(Object o, Response res) {
                ApiResponse response = (ApiResponse) o;
                response.getAsJsonObject();
                FenrozaApiClient.isPassResponse(response, res);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure clears buildingNetwork so a later call can start again; the already
                // posted switch to the home screen still happens.
                buildingNetwork = false;
            }
        });
    }

    /**
     * Saves answeredCount under "number_of_opinions" on every call, then either shows how many
     * polls remain or ends onboarding.
     */
    public void updateAnsweredCount() {
        AppPrefs.editor.putInt("number_of_opinions", answeredCount);
        AppPrefs.editor.commit();
        if (answeredCount < minPolls) {
            // Example: minPolls 5 and answeredCount 2 show "3" with hint "more"; with
            // answeredCount 0 it shows "5" with hint "questions".
            countText.setText(String.valueOf((minPolls - answeredCount)));
            TextView hintView = (TextView) findViewById(R.id.textview_onboarding_polls_count_hint);
            if (answeredCount == 0) {
                hintView.setText("questions");
            } else {
                hintView.setText("more");
            }
            return;
        }

        // At or above minPolls the footer is hidden and the network build starts; later calls are
        // stopped by the buildingNetwork guard.
        findViewById(R.id.linearlayout_onboarding_polls_footer).setVisibility(View.GONE);
        startBuildingNetwork();
    }
}
