/*
 * Stand-in for the Firebase Realtime Database client, which no package here serves: one tree kept
 * in memory in this process, with only the members the app calls. Values are stored by
 * DatabaseReference.setValue; value listeners get a snapshot on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the tree only in this process's memory, with no server or persistence, unlike the Firebase
 * client, whose data is shared through the database server.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new TreeMap<>();
    private final Map<ValueEventListener, DatabaseReference> listeners = new HashMap<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    synchronized void add(DatabaseReference ref, ValueEventListener listener) {
        listeners.put(listener, ref);
        deliver(ref, listener);
    }

    synchronized void remove(ValueEventListener listener) {
        listeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    synchronized void set(String[] path, Object value) {
        if (path.length == 0) {
            root.clear();
            if (value instanceof Map)
                root.putAll((Map<String, Object>) copy(value));
        } else {
            Map<String, Object> node = root;
            for (int i = 0; i < path.length - 1; i++) {
                Object next = node.get(path[i]);
                if (!(next instanceof Map)) {
                    next = new TreeMap<String, Object>();
                    node.put(path[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (value == null)
                node.remove(path[path.length - 1]);
            else
                node.put(path[path.length - 1], copy(value));
        }
        // A change at a path reaches the listeners on it, above it and under it.
        for (Map.Entry<ValueEventListener, DatabaseReference> e : listeners.entrySet()) {
            String[] p = e.getValue().path;
            int n = Math.min(p.length, path.length);
            boolean related = true;
            for (int i = 0; i < n; i++)
                related &= p[i].equals(path[i]);
            // Notifies each related listener even when its data did not change. The Firebase
            // client raises value events only when the value at the listener's location changes.
            if (related)
                deliver(e.getValue(), e.getKey());
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(final DatabaseReference ref, final ValueEventListener listener) {
        Object node = root;
        for (String key : ref.path)
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        final DataSnapshot snapshot = new DataSnapshot(ref.getKey(), copy(node));
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (listeners.get(listener) != ref)
                        return;
                }
                listener.onDataChange(snapshot);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (!(value instanceof Map))
            return value;
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
            copy.put(e.getKey(), copy(e.getValue()));
        return copy;
    }
}
