// Stand-in for Firebase Realtime Database (com.google.firebase.database): an unchanging view of one
// node of the in-memory tree; getValue() gives HashMap/ArrayList/leaf, getValue(Class) maps by field name (Gson).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    public DataSnapshot child(String path) {
        List<String> segments = Store.split(path);
        return new DataSnapshot(segments.isEmpty() ? key : segments.get(segments.size() - 1), Store.get(node, segments));
    }

    /** Children in Firebase key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    public Object getValue() {
        return Store.plain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return node == null ? null : Store.GSON.fromJson(Store.GSON.toJsonTree(getValue()), valueType);
    }
}
