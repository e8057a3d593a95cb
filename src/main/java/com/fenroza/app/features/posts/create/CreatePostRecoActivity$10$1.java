package com.fenroza.app.features.posts.create;

/**
 * Finishes the posting screen; it is run after a short delay once a post succeeds.
 */
final class CreatePostRecoActivity$10$1
        implements Runnable {
    final CreatePostRecoActivity$10 callback;

    CreatePostRecoActivity$10$1(CreatePostRecoActivity$10 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.activity.finish();
    }
}
