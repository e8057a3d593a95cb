package com.fenroza.app;

import android.graphics.Color;
import android.view.View;

/**
 * A failed load greys the title and a ready image makes meetupImage visible. Both callbacks return
 * false.
 */
public final class MeetupCardImageListener implements ImageLoadListener {

  final MeetupCardView2 card;

  public MeetupCardImageListener(MeetupCardView2 card) {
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
