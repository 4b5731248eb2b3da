/*
 * Declares, without implementation, a session store. It covers inserting and batching events,
 * updating or deleting single records, and counting and clearing by EventType. It also keeps
 * device, user, push and privacy settings, along with sync and event timestamps. getConfig,
 * getLaunchInfo, isTrackingEnabled and both payload builders declare JSONException.
 * getEncryptionKey also declares InvalidEncryptionKeyException, so callers must handle these.
 */
package session;

import com.moengage.core.exceptions.InvalidEncryptionKeyException;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import crypto.EncryptionKey;
import device.DeviceInfo;
import eventdata.AnalyticEvent;
import eventdata.EventFilter;
import eventdata.EventRecord;
import eventdata.EventType;
import model.ConfigSnapshot;
import model.ConfigState;
import model.LaunchInfo;
import model.PayloadOptions;
import model.SdkState;
import model.UserRecord;
import privacy.PrivacyState;

public interface SessionStorage {
    /**
     * Each insert method returns a long, whose meaning is left to implementations.
     */
    long insertEvent(EventFilter eventFilter);

    long insertAnalytic(AnalyticEvent analyticEvent);

    long insertEventOfType(EventType eventType);

    long insertEvents(List list);

    void resetSession();

    int countEventsByType(EventType eventType);

    EventRecord getEventByName(String name);

    List getEventsForBatch(int i);

    int getPendingCount();

    void updateEvent(EventRecord eventRecord);

    void deleteEvent(EventRecord eventRecord);

    ConfigSnapshot getConfigState();

    void setFailureCount(int count);

    void resetAuth();

    boolean isReady();

    JSONObject buildPayload(PayloadOptions options) throws JSONException;

    void setRegistrationId(String id);

    void setRegistrationToken(String token);

    void setPushEnabled(boolean enabled);

    void setInAppEnabled(boolean enabled);

    void setNotificationsEnabled(boolean enabled);

    void setOptedIn(boolean optedIn);

    void setDebugMode(boolean enabled);

    void clearCache();

    void clearOldData();

    int deleteEventsOfType(EventType eventType);

    ConfigState getConfig() throws JSONException;

    PrivacyState getPrivacyState();

    void setSecretKey(String secretKey);

    /**
     * Pairs with setSecretKey, which takes a plain String, while this returns an EncryptionKey.
     */
    EncryptionKey getEncryptionKey() throws InvalidEncryptionKeyException, JSONException;

    /**
     * Looks a record up by a user id string, while setUserRecord takes a whole UserRecord.
     */
    UserRecord getUserRecord(String userId);

    void setBatchSize(int size);

    void setUserRecord(UserRecord userRecord);

    void removeAttribute(String name);

    void setTags(Set set);

    Set getTags();

    boolean isDeviceRegistered();

    String getDeviceId();

    SdkState getSdkState();

    void setUserId(String id);

    LaunchInfo getLaunchInfo() throws JSONException;

    /**
     * Unlike buildPayload, takes the SdkState and ConfigSnapshot explicitly. These are the types
     * returned by getSdkState and getConfigState.
     */
    JSONObject buildFullPayload(SdkState state, ConfigSnapshot config, PayloadOptions options) throws JSONException;

    void setDeviceInfo(DeviceInfo info);

    DeviceInfo getDeviceInfo();

    String getPushToken();

    String getInstallId();

    String getAppId();

    boolean isTrackingEnabled() throws JSONException;

    String getToken();

    boolean isMigrated();

    void setMigrated(boolean migrated);

    String getAuthToken();

    boolean isEncrypted();

    boolean isFirstLaunch();

    List getPendingEvents(int i);

    boolean isInAppEnabled();

    long getLastSyncTime();

    void setLastSyncTime(long time);

    long getLastEventTime();

    void setLastEventTime(long time);

    String getCampaignId();

    int getFailureCount();

    void storeValue(String key, String value);
}
