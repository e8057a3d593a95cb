/*
 * Recomputes the feed's auto-play range by calling setAutoPlayPositon on the screen held by the
 * callback.
 */
package com.fenroza.app;

final class AutoPlayRunnable implements Runnable {
    final PostsCallback callback;

    AutoPlayRunnable(PostsCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.screen.setAutoPlayPositon(callback.screen.postsList);
    }
}
