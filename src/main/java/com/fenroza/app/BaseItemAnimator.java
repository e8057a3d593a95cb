/*
 * Runs RecyclerView add and remove animations in batches: animateAdd and animateRemove only queue
 * the holder, runPendingAnimations starts the subclass's animations, and the listener classes
 * clear each holder when its animation ends. Three lists hold the shared state: pendingAdds and
 * pendingRemoves for queued holders, running for started ones; the animator counts as running
 * while any of them is non-empty. Moves and changes get no animation and are reported finished at
 * once.
 */
package com.fenroza.app;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

/**
 * Item animator whose subclasses only say how a row enters and leaves. Adds and removes wait
 * until runPendingAnimations; moves and changes finish at once.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    protected Interpolator interpolator = new LinearInterpolator();

    private final ArrayList<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> pendingRemoves = new ArrayList<>();
    /**
     * Holders whose animation has been started; each leaves only through a listener's
     * onAnimationEnd.
     */
    private final ArrayList<RecyclerView.ViewHolder> running = new ArrayList<>();

    /**
     * Puts a row in the state it animates from: called on a row about to be added.
     */
    protected abstract void prepareForRemove(RecyclerView.ViewHolder holder);

    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    /**
     * Rows further down start later, a quarter of the duration per row.
     */
    protected long getAddDelay(RecyclerView.ViewHolder holder) {
        // Example: adapter position 3 with a 120 ms add duration gives 3 * 120 / 4 = 90 ms;
        // Math.abs keeps the delay positive for a holder whose position is -1.
        return Math.abs(holder.getAdapterPosition() * getAddDuration() / 4);
    }

    protected long getRemoveDelay(RecyclerView.ViewHolder holder) {
        return Math.abs(holder.getOldPosition() * getRemoveDuration() / 4);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ends anything already queued or running for this holder so it never sits in two states;
        // returning true asks RecyclerView to call runPendingAnimations.
        endAnimation(holder);
        pendingRemoves.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // Sets the row's starting state now, because its animation only begins later in
        // runPendingAnimations.
        prepareForRemove(holder);
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        dispatchMoveFinished(holder);
        // Returning false tells RecyclerView that no pending animation was queued, so the row
        // simply appears at its new place.
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            // The same holder may be passed as old and new; it is then reported only once.
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Removes are started before adds. Each holder goes into running before its animation
        // starts, so isRunning stays true until a listener clears it; an implementation that
        // attaches no listener leaves the holder in running.
        for (RecyclerView.ViewHolder holder : pendingRemoves) {
            running.add(holder);
            animateRemoveImpl(holder);
        }
        pendingRemoves.clear();
        for (RecyclerView.ViewHolder holder : pendingAdds) {
            running.add(holder);
            animateAddImpl(holder);
        }
        pendingAdds.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).cancel();
        // A holder still queued never started animating, so it is reset and reported finished
        // here; a running holder is only cancelled, and its entry in running stays for its
        // listener to clear.
        if (pendingRemoves.remove(holder)) {
            ViewStateResetter.resetView(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (pendingAdds.remove(holder)) {
            ViewStateResetter.resetView(holder.itemView);
            dispatchAddFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Iterates over copies because endAnimation removes holders from the lists being walked.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemoves)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdds.isEmpty() || !pendingRemoves.isEmpty() || !running.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    protected class AddAnimatorListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public AddAnimatorListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewStateResetter.resetView(view);
            // Removes the holder before dispatchFinishedWhenDone, so the last row to finish
            // triggers dispatchAnimationsFinished.
            running.remove(holder);
            dispatchAddFinished(holder);
            dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(View view) {
            // Only resets the view; the holder stays in running and nothing is dispatched here.
            ViewStateResetter.resetView(view);
        }
    }

    protected class RemoveAnimatorListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public RemoveAnimatorListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewStateResetter.resetView(view);
            running.remove(holder);
            dispatchRemoveFinished(holder);
            dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(View view) {
            ViewStateResetter.resetView(view);
        }
    }
}
