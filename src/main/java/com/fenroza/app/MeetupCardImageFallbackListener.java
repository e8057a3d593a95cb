/*
 * Reacts to a meetup card's image load: a failed load turns the card's title text grey, a
 * successful one makes the meetup image visible, and both callbacks return false.
 */
package com.fenroza.app;

import android.graphics.Color;
import android.view.View;

public final class MeetupCardImageFallbackListener implements ImageLoadListener {

  final MeetupDetailsCardView card;

  public MeetupCardImageFallbackListener(MeetupDetailsCardView card) {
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
