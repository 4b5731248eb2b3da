/*
 * Stand-in for Firebase Realtime Database (not served by any registry here): the error a read
 * ends with.
 */
package com.google.firebase.database;

/**
 * Only a message; no code.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
