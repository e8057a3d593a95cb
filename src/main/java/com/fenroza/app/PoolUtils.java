package com.fenroza.app;

import android.graphics.Bitmap;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Helpers of the bitmap pool copies.
 */
final class PoolUtils {

    private PoolUtils() {
    }

    static <T> Queue<T> createQueue(int size) {
        return new ArrayDeque<>(size);
    }

    /** Bytes the bitmap's pixels take in memory. */
    static int sizeOf(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }
}
