/*
 * Clears the activity's typingKey when removal of the typing entry completes, on success or
 * failure, so the next non-empty text pushes a fresh entry.
 */
package com.fenroza.app;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class DraftSaveCompleteCallback implements OnCompleteListener<Void> {
    final CharCountTextWatcher watcher;

    DraftSaveCompleteCallback(CharCountTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public final void onComplete(Task<Void> result) {
        this.watcher.activity.typingKey = null;
    }
}
