package com.fenroza.app;

/**
 * One countdown step on the UI thread. At zero the timer is stopped and the header re-evaluated;
 * otherwise one second is taken off and the text redrawn.
 */
final class CountdownTick implements Runnable {

    final CountdownTask task;

    CountdownTick(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Posted before the card stopped its countdown (detached or rebound): nothing to do.
        if (task.card.countdownTimer == null) {
            return;
        }
        if (task.card.secondsRemaining == 0) {
            task.card.countdownTimer.cancel();
            task.card.countdownTimer.purge();
            task.card.updateTimeStatus();
        } else {
            task.card.secondsRemaining--;
            task.card.updateCountdown();
        }
    }
}
