package com.fenroza.app;

final class DraftSaveCompleteCallback implements ChatTaskCompleteListener<Void> {
    final CharCountTextWatcher watcher;

    DraftSaveCompleteCallback(CharCountTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public final void onComplete(ChatTaskResult<Void> result) {
        // Cleared only after the typing entry is removed, so the next non-empty text pushes a
        // fresh entry.
        this.watcher.activity.typingKey = null;
    }
}
