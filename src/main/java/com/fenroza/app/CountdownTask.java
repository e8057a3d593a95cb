/*
 * Runs on the Timer thread every second and posts a CountdownTick to the countdown text view's UI
 * thread.
 */
package com.fenroza.app;

import java.util.TimerTask;

final class CountdownTask extends TimerTask {

    final MeetupCardView card;

    CountdownTask(final MeetupCardView feedMeetupCard) {
        card = feedMeetupCard;
    }

    @Override
    public void run() {
        card.countdownText.post(new CountdownTick(this));
    }
}
