/*
 * Stand-in for Firebase Realtime Database (not served by any registry here): receives the data
 * at a location, or the error that ended the read.
 */
package com.google.firebase.database;

/**
 * Gets a read's data or its error.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
