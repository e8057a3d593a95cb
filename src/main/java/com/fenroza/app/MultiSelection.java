package com.fenroza.app;

/**
 * The one people-to-meet entry that stands for several picked at once on the create-post screen.
 */
public final class MultiSelection {
    public static final String ID = "MULTIPLE";
    public static final String NAME = "Multiple";

    private MultiSelection() {
    }
}
