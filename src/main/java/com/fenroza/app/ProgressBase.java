package com.fenroza.app;

/**
 * Base of the progress holders. mode 0 refreshes on every update; mode 1 refreshes once and then
 * goes back to mode 0.
 */
public abstract class ProgressBase {

    int mode = 0;

    public void reset() {
        mode = 0;
    }

    final void resetMode() {
        mode = 0;
    }

    /** Called after each accepted update; a holder that draws overrides it. */
    void refresh() {
    }
}
