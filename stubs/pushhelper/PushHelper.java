/*
 * Stand-in for the marketing SDK's push helper (MoEngage's MoEPushHelper under a renamed package; no
 * registry serves it): tells the platform's pushes from the app's own by the marker the platform
 * puts in every payload it sends.
 */
package pushhelper;

import java.util.Map;

/**
 * A null payload, or any other push_from value, gives false.
 */
public class PushHelper {
    private static final PushHelper INSTANCE = new PushHelper();

    public static PushHelper getInstance() {
        return INSTANCE;
    }

    /** Whether the payload was sent by the marketing platform ("push_from" names it). */
    public boolean isFromPushPlatform(Map<String, String> payload) {
        return payload != null && "moengage".equals(payload.get("push_from"));
    }
}
