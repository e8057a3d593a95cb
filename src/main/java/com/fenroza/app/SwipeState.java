/*
 * Carries one public swipeForward flag that callers can read or overwrite directly.
 */
package com.fenroza.app;

public final class SwipeState {
	public boolean swipeForward;

	public SwipeState(boolean swipeForward) {
		this.swipeForward = swipeForward;
	}
}
