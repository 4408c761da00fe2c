// Stand-in for Firebase Realtime Database (com.google.firebase.database): the value listener the
// app implements; Store calls it on the main thread.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
