package com.fenroza.app;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe id generating.
 */
public final class IdGenerator {

    private static final AtomicInteger sequence = new AtomicInteger(1);

    /**
     * Generates a new id, wrapping back to 1 after 0x00FFFFFF so it never goes negative.
     *
     * @return A new unique id for current application
     */
    public static int nextId() {
        // Returns the value before incrementing, so ids run from 1 to 0x00FFFFFF and then start
        // again at 1. A failed compareAndSet means another thread won the race, so the loop
        // retries.
        for (; ; ) {
            final int current = sequence.get();
            int next = current + 1;
            if (next > 0x00FFFFFF) {
                next = 1;
            }
            if (sequence.compareAndSet(current, next)) {
                return current;
            }
        }
    }
}
