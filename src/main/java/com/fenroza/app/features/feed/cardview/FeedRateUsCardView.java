/*
 * Runs a three-step rating card in the feed: a question about enjoying the app, then a rating step
 * on yes or a feedback step on no. Each tap records a review event. The yes and no answers to the
 * enjoying question also report the choice to the server and reveal the next step with a circular
 * animation sized by the parent's width. Rating yes opens the app's store page and reports it as
 * rated, feedback yes opens UserFeedbackActivity, and either no hides the whole card.
 * showRatingStep lets a caller start directly at the rating step.
 */
package com.fenroza.app.features.feed.cardview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.view.ViewAnimationUtils;
import com.fenroza.app.FenrozaApiClient;
import android.animation.Animator;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.activity.UserFeedbackActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedRateUsCardView extends LinearLayout {

  public LinearLayout feedbackLayout;
  public LinearLayout ratingLayout;
  public LinearLayout enjoyingLayout;
  private TextView feedbackYesView;
  private TextView feedbackNoView;
  private TextView ratingYesView;
  private TextView ratingNoView;
  private TextView enjoyingYesView;
  private TextView enjoyingNoView;
  private View parentLayout;
  /**
   * Width of the parent layout in pixels. It is 0 until the posted runnable runs after layout, and
   * it is used as the reveal's end radius.
   */
  private int parentWidth;

  public FeedRateUsCardView(Context context) {
    super(context);
    initViews();
  }

  public FeedRateUsCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.cardview_feed_rate_us, this);
    feedbackLayout = findViewById(R.id.linearlayout_rate_us_feedback_layout);
    feedbackYesView = findViewById(R.id.textview_rate_us_feedback_yes);
    feedbackNoView = findViewById(R.id.textview_rate_us_feedback_no);
    ratingLayout = findViewById(R.id.linearlayout_rate_us_rating_layout);
    ratingYesView = findViewById(R.id.textview_rate_us_rating_yes);
    ratingNoView = findViewById(R.id.textview_rate_us_rating_no);
    enjoyingLayout = findViewById(R.id.linearlayout_rate_us_enjoying_layout);
    enjoyingYesView = findViewById(R.id.textview_rate_us_enjoying_yes);
    enjoyingNoView = findViewById(R.id.textview_rate_us_enjoying_no);
    parentLayout = findViewById(R.id.framelayout_rate_us_parent_layout);
    // Posted so it runs after layout, because getWidth returns 0 before the view is measured.
    parentLayout.post(new Runnable() {
      @Override
      public final void run() {
        int w = parentLayout.getWidth();
        int h = parentLayout.getHeight();
        parentWidth = w;
      }
    });
    // A tap anywhere on the rating step also opens the store page, but unlike the yes button it
    // does not report a rating to the server.
    ratingLayout.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View v) {
        FenrozaApp.trackFeedReviewEvent();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
            "https://play.google.com/store/apps/details?id=com.makefriends.status.video"));
        getContext().startActivity(intent);
      }
    });
    // Taps on the enjoying and feedback steps outside their buttons only record the review event.
    enjoyingLayout.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View v) {
        FenrozaApp.trackFeedReviewEvent();
      }
    });
    feedbackLayout.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View v) {
        FenrozaApp.trackFeedReviewEvent();
      }
    });
    ratingYesView.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View v) {
        FenrozaApp.trackFeedReviewEvent();
        Intent intent =
            new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/apps/details?id=com.makefriends.status.video"));
        getContext().startActivity(intent);
        // The server report is fire-and-forget: both callbacks are empty, so the result of the
        // request is ignored.
        FenrozaApiClient.getApi().setPlayStoreRated(new Callback() {
          @Override
          public void success(Object response, Response response2) {

          }

          @Override
          public void failure(RetrofitError error) {

          }
        });
      }
    });
    ratingNoView.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View v) {
        FenrozaApp.trackFeedReviewEvent();
        // Hides the whole card, not only the rating step.
        parentLayout.setVisibility(GONE);
      }
    });
    enjoyingYesView.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View v) {
        FenrozaApp.trackFeedReviewEvent();
        // enjoyingLayout stays visible while the rating step is revealed.
        enjoyingLayout.setVisibility(VISIBLE);
        ratingLayout.setVisibility(VISIBLE);
        feedbackLayout.setVisibility(GONE);
        Rect boundsRect = ViewUtils.getViewBounds(v);
        // The reveal starts half the button's height below its bottom edge, centred horizontally.
        // For bounds with left 100 and bottom 500 on a 200x80 button, the centre is (200, 540).
        int centerX = boundsRect.left + (v.getWidth() / 2);
        int centerY = boundsRect.bottom + (v.getHeight() / 2);
        // The circle grows from a 10 px radius to parentWidth.
        Animator revealAnimator = ViewAnimationUtils
            .createCircularReveal(ratingLayout, centerX, centerY, 10, parentWidth);
        revealAnimator.setInterpolator(new DecelerateInterpolator());
        revealAnimator.start();
        FenrozaApiClient.getApi().setLikeTheApp(new Callback() {
          @Override
          public void success(Object response, Response response2) {

          }

          @Override
          public void failure(RetrofitError error) {

          }
        });
      }
    });
    enjoyingNoView.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View v) {
        FenrozaApp.trackFeedReviewEvent();
        // Same as the yes branch, but it reveals feedbackLayout, hides ratingLayout and reports
        // the opposite answer.
        enjoyingLayout.setVisibility(VISIBLE);
        ratingLayout.setVisibility(GONE);
        feedbackLayout.setVisibility(VISIBLE);
        Rect boundsRect = ViewUtils.getViewBounds(v);
        int centerX = boundsRect.left + (v.getWidth() / 2);
        int centerY = boundsRect.bottom + (v.getHeight() / 2);

        Animator revealAnimator = ViewAnimationUtils
            .createCircularReveal(feedbackLayout, centerX, centerY, 10, parentWidth);
        revealAnimator.setInterpolator(new DecelerateInterpolator());
        revealAnimator.start();
        FenrozaApiClient.getApi().setDontLikeTheApp(new Callback() {
          @Override
          public void success(Object response, Response response2) {

          }

          @Override
          public void failure(RetrofitError error) {

          }
        });
      }
    });
    feedbackYesView.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View v) {
        FenrozaApp.trackFeedReviewEvent();
        Intent intent = new Intent(getContext(), UserFeedbackActivity.class);
        getContext().startActivity(intent);
      }
    });
    feedbackNoView.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View v) {
        FenrozaApp.trackFeedReviewEvent();
        parentLayout.setVisibility(GONE);
      }
    });
  }

  /**
   * Skips the enjoying question: switches the icon to white stars and shows only the rating step,
   * with no animation and no server call.
   */
  public final void showRatingStep() {
    ((ImageView) findViewById(R.id.imageview_ratings_icon)).setImageResource(R.drawable.rate_us_stars_white);
    enjoyingLayout.setVisibility(GONE);
    ratingLayout.setVisibility(VISIBLE);
    feedbackLayout.setVisibility(GONE);
  }
}
