/*
 * Starts a prepared intent from the given drawer activity and turns off the transition animation,
 * so a delayed menu navigation appears at once.
 */
package com.fenroza.app;

import android.content.Intent;

final class DelayedStartRunnable implements Runnable {
  final NavigationDrawerActivity activity;
  final Intent                         intent;

  DelayedStartRunnable( NavigationDrawerActivity activity,  Intent intent) {
    this.activity = activity;
    this.intent = intent;
  }

    @Override public void run() {
    activity.startActivity(intent);
    activity.overridePendingTransition(0, 0);
  }
}
