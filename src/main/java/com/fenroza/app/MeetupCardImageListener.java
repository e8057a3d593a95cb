/*
 * Handles the outcome of a meetup card's image load by greying the title text on failure or
 * showing the image on success, and returns false from both callbacks.
 */
package com.fenroza.app;

import android.graphics.Color;
import android.view.View;

public final class MeetupCardImageListener implements ImageLoadListener {

  final MeetupDetailsCardView card;

  public MeetupCardImageListener(MeetupDetailsCardView card) {
    this.card = card;
  }

  @Override
  public final boolean onLoadFailed() {
    card.titleView.setTextColor(Color.parseColor("#888888"));
    return false;
  }

  @Override
  public final boolean onResourceReady() {
    card.meetupImage.setVisibility(View.VISIBLE);
    return false;
  }

}
