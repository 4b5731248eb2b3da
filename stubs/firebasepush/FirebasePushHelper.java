/*
 * Stand-in for the marketing SDK's FCM bridge (MoEngage's MoEFireBaseHelper under a renamed package;
 * no registry serves it): the platform would render the push itself; here each payload handed over
 * is recorded, and can be read back.
 */
package firebasepush;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records a copy of each payload in memory; the context is ignored and nothing is shown.
 */
public class FirebasePushHelper {
    private static final FirebasePushHelper INSTANCE = new FirebasePushHelper();

    private final List<Map<String, String>> payloads = new ArrayList<>();

    public static FirebasePushHelper getInstance() {
        return INSTANCE;
    }

    /** Takes a push of the platform's over from the app. */
    public synchronized void handlePushPayload(Context context, Map<String, String> payload) {
        payloads.add(new HashMap<>(payload));
    }

    /** The payloads handed over so far. */
    public synchronized List<Map<String, String>> getPayloads() {
        return new ArrayList<>(payloads);
    }
}
