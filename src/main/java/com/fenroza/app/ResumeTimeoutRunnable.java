/*
 * Wraps one engine's call to InAppRuleEngine.checkPauseTimeout as a Runnable that can be posted to
 * a Handler.
 */
package com.fenroza.app;

final class ResumeTimeoutRunnable implements Runnable {
    final InAppRuleEngine engine;

    ResumeTimeoutRunnable(InAppRuleEngine inappruleengine) {
        this.engine = inappruleengine;
    }

    @Override
    public final void run() {
        InAppRuleEngine.checkPauseTimeout(this.engine);
    }

}
