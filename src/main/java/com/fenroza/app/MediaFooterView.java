/*
 * A footer with an images tab button, a GIF tab button and a next button. selectTab sets which tab
 * is highlighted and whether next shows. setGifEnabled switches between GIF mode, where both tabs
 * are hidden and next is shown, and tab mode. Clicks on the two tabs select them with
 * performAction set, which is the only path that gives next its wide, margined layout.
 */
package com.fenroza.app;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.makefriends.status.video.R;

public final class MediaFooterView extends LinearLayout implements View.OnClickListener
{
  public static String IMAGE_TAG = "IMAGE";
  public static String GIF_TAG = "GIF";
  private FooterToggleListener footerToggleListener;
  boolean gifEnabled;
  Button imagesButton;
  Button gifButton;
  Button nextButton;
  String currentTab;
  Context context;

  public final void setOnToggleFooter(FooterToggleListener listener) {
    this.footerToggleListener = listener;
  }

  public final void setGifEnabled(boolean enabled) {
    this.gifEnabled = enabled;
    // Order matters: setButtonVisibility runs after selectTab and overrides the GONE that
    // selecting GIF sets on next, so next ends up visible while both tabs are hidden.
    if (enabled)
    {
      selectTab(GIF_TAG, false);
      setButtonVisibility(false);
    }
    else
    {
      // Here selectTab runs last, so next ends up visible, unless IMAGE was already the current
      // tab: then selectTab returns early and next stays hidden from setButtonVisibility(true).
      setButtonVisibility(true);
      setNextButtonMargin(false);
      selectTab(IMAGE_TAG, false);
    }
  }

  private void setNextButtonMargin(boolean visible) {
    // The height is 34 dp in pixels.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, PixelUtils.toPixels(this.context, 34));
    // When visible is false, next takes zero weight and no left margin; when true it takes weight
    // 1 and a 50 dp left margin, so it fills the remaining row space.
    if (!visible) {
      layoutParams.weight = 0.0F;
      layoutParams.leftMargin = 0;
    } else {
      layoutParams.weight = 1.0F;
      layoutParams.leftMargin = PixelUtils.toPixels(this.context, 50);
    }
    this.nextButton.setLayoutParams(layoutParams);
  }

  private void setButtonVisibility(boolean visible) {
    // The tabs and next always have opposite visibility here.
    this.imagesButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    this.gifButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    this.nextButton.setVisibility(visible ? View.GONE : View.VISIBLE);
  }

  /**
   * Clicks from any other view id are ignored.
   */
  public final void onClick(View view) {
    switch (view.getId())
    {
      case R.id.button_footer_images:
        selectTab(IMAGE_TAG, true);
        return;
      case R.id.button_footer_gif:
        selectTab(GIF_TAG, true);
        return;
    }
  }

  private void selectTab(String text, boolean performAction) {
    // Reselecting the current tab does nothing. currentTab is null before the first call.
    if (text.equals(this.currentTab)) return;

    this.currentTab = text;

    if (text.equals(GIF_TAG))
    {
      this.imagesButton.setBackgroundColor(this.context.getResources().getColor(R.color.white_bg));
      this.gifButton.setBackground(ContextCompat.getDrawable(this.context, R.drawable.rounded_button_grey_background));
      this.nextButton.setVisibility(View.GONE);
      if (!performAction) return;
    }
    else
    {
      this.gifButton.setBackgroundColor(this.context.getResources().getColor(R.color.white_bg));
      this.imagesButton.setBackground(ContextCompat.getDrawable(this.context, R.drawable.rounded_button_grey_background));
      this.nextButton.setVisibility(View.VISIBLE);
      // Only a user click (performAction true) gives next the weighted layout; a programmatic
      // selection leaves its layout params unchanged.
      if (performAction) setNextButtonMargin(true);
    }
  }

  protected MediaFooterView()
  {
    super(null);
  }

  public static abstract interface FooterToggleListener
  {
  }
}
