/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, served by
 * no registry). Each database URL (scheme and host) gets one in-memory tree, shared in this process.
 * Writes go through DatabaseReference; value and child listeners get their events on the main
 * looper when data under their path changes. The tree lives in this process, so its one client is
 * never disconnected: /.info/connected is true and onDisconnect writes never come due.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> DATABASES = new HashMap<>();
    private static final FirebaseDatabase DEFAULT = new FirebaseDatabase("https://default.invalid");

    final String url;
    /** Null, a leaf value, or a TreeMap of children; nodes are never changed once in the tree. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(String url) {
        this.url = url;
        root = put(null, DatabaseReference.segments(".info/connected"), 0, Boolean.TRUE);
    }

    public static FirebaseDatabase getInstance() {
        return DEFAULT;
    }

    public DatabaseReference getReferenceFromUrl(String url) {
        int slash = url.indexOf('/', url.indexOf("//") + 2);
        String base = slash < 0 ? url : url.substring(0, slash);
        FirebaseDatabase database;
        synchronized (DATABASES) {
            database = DATABASES.get(base);
            if (database == null) {
                DATABASES.put(base, database = new FirebaseDatabase(base));
            }
        }
        return new DatabaseReference(database, slash < 0 ? "" : url.substring(slash));
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String segment : DatabaseReference.segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** Replaces the node at path (null removes it) and tells the listeners whose data changed. */
    synchronized void write(String path, Object node) {
        List<Object> before = new ArrayList<>();
        for (Registration registration : registrations) {
            before.add(get(registration.path));
        }
        root = put(root, DatabaseReference.segments(path), 0, node);
        for (int i = 0; i < before.size(); i++) {
            Registration registration = registrations.get(i);
            Object after = get(registration.path);
            if (!Objects.equals(before.get(i), after)) {
                registration.changed(before.get(i), after);
            }
        }
    }

    private static Object put(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        TreeMap<String, Object> children = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(children.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            children.remove(segments[index]);
        } else {
            children.put(segments[index], child);
        }
        return children.isEmpty() ? null : children;
    }

    synchronized void listen(String path, Object listener, boolean once) {
        Registration registration = new Registration(path, listener, once);
        if (!once) {
            registrations.add(registration);
        }
        registration.changed(null, get(path));
    }

    synchronized void removeListener(String path, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).listener == listener && registrations.get(i).path.equals(path)) {
                registrations.remove(i);
            }
        }
    }

    private synchronized boolean isListening(Registration registration) {
        return registrations.contains(registration);
    }

    private final class Registration {
        final String path;
        final Object listener;
        /** A single-value listener is not kept: it gets the current value and no more. */
        final boolean once;

        Registration(String path, Object listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }

        /** Posts the events for a change of the node at path from before to after. */
        void changed(Object before, Object after) {
            DatabaseReference ref = new DatabaseReference(FirebaseDatabase.this, path);
            if (listener instanceof ValueEventListener) {
                post(() -> ((ValueEventListener) listener).onDataChange(new DataSnapshot(ref, after)));
                return;
            }
            Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : new TreeMap<>();
            Map<?, ?> now = after instanceof Map ? (Map<?, ?>) after : new TreeMap<>();
            ChildEventListener childListener = (ChildEventListener) listener;
            for (Map.Entry<?, ?> child : old.entrySet()) {
                if (!now.containsKey(child.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(ref.child((String) child.getKey()), child.getValue());
                    post(() -> childListener.onChildRemoved(snapshot));
                }
            }
            for (Map.Entry<?, ?> child : now.entrySet()) {
                if (!old.containsKey(child.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(ref.child((String) child.getKey()), child.getValue());
                    post(() -> childListener.onChildAdded(snapshot));
                }
            }
        }

        private void post(Runnable event) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (once || isListening(this)) {
                    event.run();
                }
            });
        }
    }
}
