/*
 * Stand-in for Firebase Realtime Database (not served by any registry here): a location in the
 * database, read through the database's REST shape (GET <url>/<path>.json). The listeners attached
 * at each location are kept until removed, and can be read back.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Each attached listener gets one GET; unlike Firebase, later changes at the location are never
 * sent.
 */
public class DatabaseReference {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private static final Map<String, List<ValueEventListener>> LISTENERS = new HashMap<>();

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Attaches the listener: reads the data at this location and hands it over on the main thread. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        getListeners().add(listener);
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try (Reader reader = new InputStreamReader(
                    new URL(database.getUrl() + "/" + path + ".json").openStream(), StandardCharsets.UTF_8)) {
                DataSnapshot snapshot = new DataSnapshot(JsonParser.parseReader(reader));
                main.post(() -> {
                    if (getListeners().contains(listener)) {
                        listener.onDataChange(snapshot);
                    }
                });
            } catch (Exception e) {
                // Any failure, network errors included, cancels here; Firebase waits out
                // connection loss.
                main.post(() -> {
                    if (getListeners().contains(listener)) {
                        listener.onCancelled(new DatabaseError(String.valueOf(e)));
                    }
                });
            }
        });
        return listener;
    }

    /** Detaches the listener: it is told nothing more. */
    public void removeEventListener(ValueEventListener listener) {
        getListeners().remove(listener);
    }

    /** The listeners attached at this location. */
    public List<ValueEventListener> getListeners() {
        synchronized (LISTENERS) {
            return LISTENERS.computeIfAbsent(database.getUrl() + "/" + path, key -> new ArrayList<>());
        }
    }
}
