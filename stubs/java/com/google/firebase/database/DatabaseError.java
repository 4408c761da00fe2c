// Stand-in for Firebase Realtime Database (com.google.firebase.database): the error type of the
// callbacks. The in-memory tree never fails, so callbacks always get null instead.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
