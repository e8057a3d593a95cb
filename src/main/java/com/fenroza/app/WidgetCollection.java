/*
 * Append-only growable array of ap entries with a separate count of used slots.
 */
package com.fenroza.app;

import java.util.Arrays;

public class WidgetCollection extends ap {
    /**
     * items stored as objects
     */
    protected ap[] items = new ap[4];
    /**
     * used size of the items array
     */
    protected int size = 0;

    public final void add(ap widget) {
        int newSize = this.size + 1;
        ap[] current = this.items;

        // When full, capacity doubles: a fifth add grows the array from 4 to 8.
        if (newSize > current.length) {
            this.items = Arrays.copyOf(current, current.length * 2);
        }

        ap[] target = this.items;
        int index = this.size;
        target[index] = widget;
        this.size = index + 1;
    }

    public final void clear() {
        // Only resets the count; old entries remain in the array until they are overwritten.
        this.size = 0;
    }
}
