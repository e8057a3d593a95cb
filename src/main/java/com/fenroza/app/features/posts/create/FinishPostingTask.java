/*
 * Runnable that closes the activity held by its CreatePostCallback when run.
 */
package com.fenroza.app.features.posts.create;

final class FinishPostingTask
        implements Runnable {
    final CreatePostCallback callback;

    FinishPostingTask(CreatePostCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.activity.finish();
    }
}
