// Stand-in for Firebase Realtime Database (com.google.firebase.database): the one database of the
// process, an in-memory tree (see Store); no FirebaseApp or server is needed.
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Store.split(path));
    }
}
