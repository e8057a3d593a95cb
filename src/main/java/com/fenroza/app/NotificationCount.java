/*
 * Wraps a single public mutable int passed to its constructor.
 */
package com.fenroza.app;

public final class NotificationCount {
    public int unseenNotifs;

    public NotificationCount(int unseenNotifs) {
        this.unseenNotifs = unseenNotifs;
    }
}
