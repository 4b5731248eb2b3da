/*
 * Declares app-key and region setters plus status queries. Only isSyncPending declares
 * JSONException.
 */
package settings;

import org.json.JSONException;

public interface SettingsStore {
    String getAppKey();

    boolean isEnabled();

    boolean isSyncPending() throws JSONException;

    void setAppKey(String appKey);

    void setRegion(String region);
}
