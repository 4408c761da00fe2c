// Stand-in for Cloud Firestore (com.google.firebase.firestore): the snapshot of a missing licence
// document: it does not exist and holds no fields.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    DocumentSnapshot() {
    }

    public boolean exists() {
        return false;
    }

    public Map<String, Object> getData() {
        return null;
    }

    public Long getLong(String field) {
        return null;
    }

    public Object get(String field) {
        return null;
    }
}
