// Stand-in for Cloud Firestore (com.google.firebase.firestore): a collection of the licence server
// that always refuses; every document in it is missing.
package com.google.firebase.firestore;

public class CollectionReference {
    CollectionReference() {
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference();
    }
}
