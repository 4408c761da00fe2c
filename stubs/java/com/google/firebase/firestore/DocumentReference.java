// Stand-in for Cloud Firestore (com.google.firebase.firestore): a licence document that does not
// exist. get() succeeds with an empty snapshot; update() fails. Listeners added without an executor
// run on the main thread (served gms Tasks).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    DocumentReference() {
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot());
    }

    public Task<Void> update(Map<String, Object> data) {
        return Tasks.forException(new Exception("NOT_FOUND: No document to update"));
    }
}
