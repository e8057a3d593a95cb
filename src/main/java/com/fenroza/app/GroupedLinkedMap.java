/*
 * Maps each key to a group of values and keeps the groups on a circular doubly linked list around
 * a sentinel head. put appends to the key's group and links a new group just after head. get moves
 * the group just before head and pops its latest value, creating an empty group on a miss.
 * removeLast scans forward from head, drops empty groups and pops from the first non-empty one.
 * Keys are Poolable: a passed key equal to a stored one is freed at once, and a stored key is
 * freed when its group is dropped.
 */
package com.fenroza.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GroupedLinkedMap<K extends Poolable, V> {
    private final LinkedEntry<K, V> head = new LinkedEntry();
    private final Map<K, LinkedEntry<K, V>> keyToEntry = new HashMap();

    static final class LinkedEntry<K, V> {
        private List<V> values;
        final K key;
        /**
         * A new entry links to itself, so unlink on it is a no-op and makeHead and makeTail can
         * unlink unconditionally. The head sentinel also starts as an empty ring this way.
         */
        LinkedEntry<K, V> next = this;
        LinkedEntry<K, V> prev = this;

        LinkedEntry() {
            this(null);
        }

        LinkedEntry(K key) {
            this.key = key;
        }

        /**
         * Values leave in reverse order of add. The result is null when the group is empty or its
         * list was never created.
         */
        public final V pop() {
            int size = size();
            return size > 0 ? this.values.remove(size - 1) : null;
        }

        public final int size() {
            return this.values != null ? this.values.size() : 0;
        }

        public final void add(V value) {
            if (this.values == null) {
                this.values = new ArrayList();
            }
            this.values.add(value);
        }
    }

    GroupedLinkedMap() {
    }

    public final void put(K key, V value) {
        LinkedEntry<K, V> entry = (LinkedEntry) this.keyToEntry.get(key);
        if (entry == null) {
            entry = new LinkedEntry(key);
            makeHead(entry);
            this.keyToEntry.put(key, entry);
        } else {
            // The stored key stays, and the equal key just passed in goes back to its pool.
            key.free();
        }
        entry.add(value);
    }

    public final V get(K key) {
        LinkedEntry<K, V> entry = (LinkedEntry) this.keyToEntry.get(key);
        if (entry == null) {
            // A miss registers an empty group that keeps the passed key and moves it to the tail,
            // so pop then returns null.
            entry = new LinkedEntry(key);
            this.keyToEntry.put(key, entry);
        } else {
            key.free();
        }
        makeTail(entry);
        return entry.pop();
    }

    public final V removeLast() {
        LinkedEntry<K, V> current = this.head.next;
        while (!current.equals(this.head)) {
            V value = current.pop();
            if (value != null) {
                return value;
            }
            // unlink leaves current's own next pointer intact, so the advance below still reaches
            // the following group. A group emptied by a returning pop stays until a later scan.
            unlink(current);
            this.keyToEntry.remove(current.key);
            current.key.free();
            current = current.next;
        }
        return null;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
        boolean hadAtLeastOneItem = false;
        LinkedEntry<K, V> current = this.head.prev;
        while (!current.equals(this.head)) {
            hadAtLeastOneItem = true;
            // Walks from tail to head. Two groups print as "GroupedLinkedMap( {k1:2}, {k2:0} )"
            // once the trailing comma and space are deleted.
            sb.append('{').append(current.key).append(':').append(current.size()).append("}, ");
            current = current.prev;
        }
        if (hadAtLeastOneItem) {
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.append(" )").toString();
    }

    private void makeTail(LinkedEntry<K, V> entry) {
        unlink(entry);
        entry.prev = this.head.prev;
        entry.next = this.head;
        entry.prev.next = entry;
        entry.next.prev = entry;
    }

    private void makeHead(LinkedEntry<K, V> entry) {
        unlink(entry);
        entry.prev = this.head;
        entry.next = this.head.next;
        entry.prev.next = entry;
        entry.next.prev = entry;
    }

    private static <K, V> void unlink(LinkedEntry<K, V> entry) {
        entry.prev.next = entry.next;
        entry.next.prev = entry.prev;
    }
}
