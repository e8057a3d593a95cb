package com.fenroza.app;

public final class SmoothProgress extends ProgressBase {
    /**
     * The Progress
     */
    float progress = 0;

    /**
     * Reset
     */
    @Override
    public final void reset() {
        super.reset();
        progress = 0;
    }

    /**
     * Sets progress of the view
     *
     * @param progress - progress value
     */
    public final void setProgress(int progress) {
        // In mode 0 every call refreshes, even with the same value. Otherwise only a changed value
        // does.
        if (mode == 0 || this.progress != progress) {
            this.progress = progress;

            if (mode == 1) {
                // Mode 1 is reset before the refresh so that the refresh sees the new mode.
                resetMode();
            }

            refresh();
        }
    }
}
