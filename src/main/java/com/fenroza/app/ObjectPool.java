/*
 * Recycles Poolable objects through a queue: acquire reuses a queued instance or builds one via
 * create, and release keeps at most 20 queued, letting any further ones go.
 */
package com.fenroza.app;

import java.util.Queue;

abstract class ObjectPool<T extends Poolable> {
    private static final int MAX_SIZE = 20;
    private final Queue<T> objectQueue = PoolUtils.createQueue(20);

    abstract T create();

    ObjectPool() {
    }

    final T acquire() {
        Poolable result = (Poolable) this.objectQueue.poll();
        if (result == null) {
            result = create();
        }
        return (T) result;
    }

    public final void release(T poolable) {
        if (this.objectQueue.size() < MAX_SIZE) {
            this.objectQueue.offer(poolable);
        }
    }
}
