// Stand-in for Cloud Firestore (com.google.firebase.firestore), used here only as the licence
// server, which always refuses: no licence document exists and no update succeeds.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference();
    }
}
