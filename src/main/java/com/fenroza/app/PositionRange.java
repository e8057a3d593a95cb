/*
 * Holds a start position and a last position, both fixed at construction and read through getters;
 * the constructor stores them as given, without reordering them.
 */
package com.fenroza.app;

public final class PositionRange {
    private int startPosition;
    private int LastPosition;

    public final int getStartPosition() {
        return this.startPosition;
    }

    public final int getLastPosition() {
        return this.LastPosition;
    }

    public PositionRange(int startPosition, int lastPosition) {
        this.startPosition = startPosition;
        this.LastPosition = lastPosition;
    }
}
