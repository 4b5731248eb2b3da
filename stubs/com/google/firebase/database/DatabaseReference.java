/*
 * Stand-in for Firebase Realtime Database (not served by any registry here): a location in the
 * database, read through the database's REST shape (GET <url>/<path>.json).
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DatabaseReference {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Reads the data at this location and hands it to the listener on the main thread. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try (Reader reader = new InputStreamReader(
                    new URL(database.getUrl() + "/" + path + ".json").openStream(), StandardCharsets.UTF_8)) {
                DataSnapshot snapshot = new DataSnapshot(JsonParser.parseReader(reader));
                main.post(() -> listener.onDataChange(snapshot));
            } catch (Exception e) {
                main.post(() -> listener.onCancelled(new DatabaseError(String.valueOf(e))));
            }
        });
        return listener;
    }
}
