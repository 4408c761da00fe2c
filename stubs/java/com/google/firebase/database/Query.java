// Stand-in for Firebase Realtime Database (com.google.firebase.database): a location, optionally
// filtered by orderByChild(c).equalTo(v), whose listeners Store calls back on the main thread.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final List<String> path;
    final String orderBy;
    final String equalTo;

    Query(List<String> path, String orderBy, String equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(this.path, path, null);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Store.listen(this, listener, false);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Store.unlisten(this, listener);
    }

    /** What this query shows of the tree: the node at path, keeping only children whose child orderBy equals equalTo. */
    DataSnapshot snapshot(Object root) {
        Object node = Store.get(root, path);
        if (orderBy != null && node instanceof Map) {
            TreeMap<String, Object> kept = new TreeMap<>(Store.KEY_ORDER);
            for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
                if (Store.same(equalTo, Store.get(child.getValue(), Store.split(orderBy)))) {
                    kept.put(child.getKey(), child.getValue());
                }
            }
            node = kept.isEmpty() ? null : kept;
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), node);
    }

    boolean sameSpec(Query other) {
        return path.equals(other.path) && Store.same(orderBy, other.orderBy) && Store.same(equalTo, other.equalTo);
    }
}
