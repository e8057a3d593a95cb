/*
 * Activity base that puts any layout set by resource id inside a SwipableView and finishes with a
 * fade-out when that view reports a swipe back.
 */
package com.fenroza.app;

import android.view.LayoutInflater;
import android.view.View;

import com.fenroza.app.custom.widgets.SwipableView;

public class SwipeBackActivity extends MainActivity implements SwipableView.OnSwipeBackListener {

  public SwipableView swipableView;

    @Override public void setContentView(int contentId) {
    swipableView = new SwipableView(this);
    swipableView.setOnSwipeBackListener(this);
    super.setContentView(swipableView);

    // Inflated with no parent, so the layout root's own layout parameters are dropped and addView
    // gives it default ones.
    View contentView = LayoutInflater.from(this).inflate(contentId, null);
    swipableView.addView(contentView);
  }

    @Override public void onSwipeProgress(float percent) {
  }

    @Override public void onSwipeBack() {
    finish();
    overridePendingTransition(0, android.R.anim.fade_out);
  }

  /**
   * Only usable after setContentView(int) has created swipableView.
   */
  protected final void setSwipeScrollChild( View view) {
    this.swipableView.setScrollChild(view);
  }
}
