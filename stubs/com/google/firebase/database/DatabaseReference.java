/* Stand-in for the Firebase Realtime Database client: a path in FirebaseDatabase's tree. */
package com.google.firebase.database;

import java.util.Arrays;

public class DatabaseReference {

    private final FirebaseDatabase database;
    final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    public DatabaseReference child(String name) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = name;
        return new DatabaseReference(database, childPath);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.add(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.remove(listener);
    }

    /**
     * Returns nothing here; in the Firebase client, setValue returns a Task that completes when
     * the write does.
     */
    public void setValue(Object value) {
        database.set(path, value);
    }
}
