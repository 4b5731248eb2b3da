/*
 * Stand-in for Huawei Push Kit's HmsMessaging (no registry serves com.huawei.hms:push), with the
 * members the app calls. Push Kit keeps a device's topic subscriptions on its server; here they are
 * kept for the application and can be read back.
 */
package com.huawei.hms.push;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Push Kit's subscribe returns a Task; here it returns nothing, and topics live only in memory.
 */
public class HmsMessaging {
    private static HmsMessaging instance;

    private final Context context;
    private final Set<String> topics = new LinkedHashSet<>();

    private HmsMessaging(Context context) {
        this.context = context;
    }

    /** The messaging of the context's application. */
    public static synchronized HmsMessaging getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new HmsMessaging(application);
        }
        return instance;
    }

    /** Subscribes this device to the topic. */
    public synchronized void subscribe(String topic) {
        topics.add(topic);
    }

    /** The topics this device is subscribed to. */
    public synchronized Set<String> getTopics() {
        return new LinkedHashSet<>(topics);
    }
}
