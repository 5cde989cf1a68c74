/* Stand-in for the Firebase Realtime Database client: a copy of one node of the tree. */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
        return children;
    }

    /** A node of children fills the fields of the same names in a new instance of the class. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof Map) || type.isInstance(value))
            return type.cast(value);
        try {
            T object = type.newInstance();
            Map<String, Object> fields = (Map<String, Object>) value;
            // Sets declared fields directly, private ones included, and only converts numbers for
            // int fields. The Firebase client maps through setters and public fields and throws
            // DatabaseException on failure.
            for (Field field : type.getDeclaredFields()) {
                Object v = fields.get(field.getName());
                if (v == null || Modifier.isStatic(field.getModifiers()))
                    continue;
                field.setAccessible(true);
                if (v instanceof Number && (field.getType() == int.class || field.getType() == Integer.class))
                    v = ((Number) v).intValue();
                field.set(object, v);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
