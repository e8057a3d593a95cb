package com.fenroza.app;

/**
 * A pooled key that goes back to its pool when it is no longer needed.
 */
interface Poolable {
    void free();
}
