/*
 * Indexes bitmaps by exact width, height and Config. Each put files a bitmap under a pooled Key in
 * a GroupedLinkedMap, and get returns one bitmap that matches all three values, or null. Keys are
 * drawn from a KeyPool and go back to it when the map already holds an equal key or drops an empty
 * group, so lookups reuse pooled keys. removeLast leaves the eviction order to the map.
 */
package com.fenroza.app;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

final class AttributeStrategy implements SizeStrategy {
    private final KeyPool keyPool = new KeyPool();
    private final GroupedLinkedMap<Key, Bitmap> groupedMap = new GroupedLinkedMap();

    /**
     * Lookup key over width, height and Config. set overwrites all three, so one instance serves
     * many lookups once it is back in its pool. A key stored in the map is not freed until its
     * group is dropped, which keeps its hash stable while it is stored.
     */
    static final class Key implements Poolable {
        private Config config;
        private int height;
        private final KeyPool pool;
        private int width;

        public Key(KeyPool pool) {
            this.pool = pool;
        }

        public final void set(int width, int height, Config config) {
            this.width = width;
            this.height = height;
            this.config = config;
        }

        @Override
        public final boolean equals(Object o) {
            boolean same = true;
            if (!(o instanceof Key)) {
                return false;
            }
            Key other = (Key) o;
            if (this.width != other.width || this.height != other.height || this.config != other.config) {
                same = false;
            }
            return same;
        }

        @Override
        public final int hashCode() {
            // Mixes the fields with multiplier 31. For width 2, height 3 and a null config, the
            // result is (2*31+3)*31+0 = 2015.
            int result = (this.width * 31) + this.height;
            return (result * 31) + (this.config != null ? this.config.hashCode() : 0);
        }

        @Override
        public final String toString() {
            return AttributeStrategy.toKeyString(this.width, this.height, this.config);
        }

        @Override
        public final void free() {
            this.pool.release(this);
        }
    }

    static final class KeyPool extends ObjectPool<Key> {
        KeyPool() {
        }

        final Key get(int width, int height, Config config) {
            Key result = acquire();
            result.set(width, height, config);
            return result;
        }

        @Override
        protected final Key create() {
            return new Key(this);
        }
    }

    AttributeStrategy() {
    }

    @Override
    public final void put(Bitmap bitmap) {
        groupedMap.put(this.keyPool.get(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()), bitmap);
    }

    @Override
    public final Bitmap get(int width, int height, Config config) {
        // Matches width, height and config exactly and yields null when nothing is filed under
        // them. A miss still leaves an empty group, which removeLast discards later.
        return this.groupedMap.get(this.keyPool.get(width, height, config));
    }

    @Override
    public final Bitmap removeLast() {
        return this.groupedMap.removeLast();
    }

    @Override
    public final String getKey(int width, int height, Config config){
        return toKeyString(width, height, config);
    }

    @Override
    public final int getSize(Bitmap bitmap) {
        return PoolUtils.sizeOf(bitmap);
    }

    @Override
    public final String toString() {
        return "AttributeStrategy:\n  " + this.groupedMap;
    }

    /**
     * For example, 100, 50 and ARGB_8888 give "[100x50], ARGB_8888".
     */
    static String toKeyString(int width, int height, Config config) {
        return "[" + width + "x" + height + "], " + config;
    }

    @Override
    public final String getKey(Bitmap bitmap) {
        return toKeyString(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }
}
