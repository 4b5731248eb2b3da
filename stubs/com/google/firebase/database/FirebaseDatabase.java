/*
 * Stand-in for Firebase Realtime Database (not served by any registry here): the database of the
 * default Firebase app, at the app's database URL or at the emulator that useEmulator names.
 */
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

/**
 * Firebase throws if useEmulator follows use of the database; this never does.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private String emulatorUrl;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Points this database at an emulator (or any server of the REST shape) on host:port. */
    public void useEmulator(String host, int port) {
        emulatorUrl = "http://" + host + ":" + port;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    String getUrl() {
        return emulatorUrl != null ? emulatorUrl : FirebaseApp.getInstance().getOptions().getDatabaseUrl();
    }
}
