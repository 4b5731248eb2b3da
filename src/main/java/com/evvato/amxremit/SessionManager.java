/*
 * Stores the session in one private SharedPreferences file. Plain flags, strings and counters sit
 * under the KEY_ constants, and the profile is kept as JSON that getUserProfile parses with Gson
 * on every read. The profile-derived getters each call getUserProfile again and fall back to an
 * empty string, null or false when nothing is stored. Writes use apply(), which updates the
 * in-memory values at once and writes to disk later. refreshProfile is the only member that asks
 * the server for anything.
 */
package com.evvato.amxremit;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvato.amxremit.apiclient.ApiCallbacks;
import com.evvato.amxremit.apiclient.ApiResponse;
import com.evvato.amxremit.apiclient.requests.AccountApi;
import com.evvato.amxremit.model.UserProfile;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's session, kept in shared preferences.
 */
public class SessionManager {
    /**
     * Name of the preferences file. Renaming it would leave every stored value behind in the old
     * file.
     */
    private static final String PREFS = "SESSION";
    /**
     * The profile JSON is written here by saveUserProfile and read by every profile getter.
     */
    private static final String KEY_PROFILE = "userProfile";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_FORCE_UPDATE = "forceUpdate";
    private static final String KEY_REDIRECTION_URL = "redirectionUrl";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LOGGED_IN = "loggedIn";
    private static final String KEY_QUICK_LOGIN = "quickLogin";
    private static final String KEY_BENEFICIARIES = "beneficiaries";
    private static final String KEY_COMPLETED_TRANSACTIONS = "completedTransactions";
    private static final String KEY_FINGERPRINT = "fingerprint";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_PLACE_ORDER_ID = "placeOrderId";
    private static final String KEY_SENDER_ID = "senderId";
    private static final String KEY_LINK_ID = "linkId";
    private static final String KEY_LINK_IDS = "linkIds";
    private static final String KEY_REFERRAL_FETCHED = "referralFetched";
    private static final String KEY_FROM_INSURANCE_NOTIFICATION = "fromInsuranceNotification";
    private static final String KEY_INSURANCE_OPTIN = "insuranceOptin";
    private static final String KEY_BLOCK_LOGOUT = "blockLogout";

    private final SharedPreferences preferences;

    private SessionManager(Context context) {
        // The application context is used so the manager never holds on to a short-lived activity.
        // getSharedPreferences returns the same object for this name within the process.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The session of the given context's application; the preferences behind it are shared
     */
    public static SessionManager getInstance(Context context) {
        // Each call builds a new manager, but every manager reads and writes the same preferences,
        // so a value written through one is seen through all of them.
        return new SessionManager(context);
    }

    public static SessionManager get(Context context) {
        return getInstance(context);
    }

    /**
     * The access path Java callers use (`SessionManager.Companion.get(ctx)`)
     */
    public static final Companion Companion = new Companion();

    /**
     * Lets Java call sites written as SessionManager.Companion.get(ctx) compile. Every method
     * forwards to the static ones.
     */
    public static final class Companion {
        private Companion() {
        }

        public SessionManager get(Context context) {
            return getInstance(context);
        }

        public SessionManager getInstance(Context context) {
            return SessionManager.getInstance(context);
        }

        /**
         * The stored profile of the given context's session, or null
         */
        public UserProfile getProfile(Context context) {
            return SessionManager.getInstance(context).getUserProfile();
        }
    }

    /**
     * The stored profile, or null when none was saved
     */
    public UserProfile getUserProfile() {
        String json = preferences.getString(KEY_PROFILE, null);
        // The JSON is parsed anew on each call, so two calls return different UserProfile objects,
        // and changing one of them stores nothing.
        return json == null ? null : new Gson().fromJson(json, UserProfile.class);
    }

    public void saveUserProfile(JSONObject profile) {
        // The whole object is stored as given. Gson later fills UserProfile fields whose names
        // match the JSON keys.
        preferences.edit().putString(KEY_PROFILE, profile.toString()).apply();
    }

    public int getAppVersion() {
        // 0 when no version has ever been stored.
        return preferences.getInt(KEY_APP_VERSION, 0);
    }

    public void setAppVersion(int version) {
        preferences.edit().putInt(KEY_APP_VERSION, version).apply();
    }

    public String getRedirectionUrl() {
        // Returns an empty string rather than null when unset.
        return preferences.getString(KEY_REDIRECTION_URL, "");
    }

    public void setRedirectionUrl(String url) {
        preferences.edit().putString(KEY_REDIRECTION_URL, url).apply();
    }

    public boolean isForceUpdate() {
        return preferences.getBoolean(KEY_FORCE_UPDATE, false);
    }

    public void setForceUpdate(boolean force) {
        preferences.edit().putBoolean(KEY_FORCE_UPDATE, force).apply();
    }

    public String getToken() {
        // null when no token is stored; ApiClient then sends requests without an Authorization
        // header.
        return preferences.getString(KEY_TOKEN, null);
    }

    public void saveToken(String token) {
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * false until setLoggedIn(true) has been called.
     */
    public boolean isUserLoggin() {
        return preferences.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    /**
     * Whether the user turned quick log-in on for this device
     */
    public boolean isQuickLoginEnabled() {
        return preferences.getBoolean(KEY_QUICK_LOGIN, false);
    }

    public void setQuickLoginEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_QUICK_LOGIN, enabled).apply();
    }

    /**
     * The support number of the stored profile, or an empty one
     */
    public String getSupportPhone() {
        UserProfile profile = getUserProfile();
        // Covers both a missing profile and a profile without a number. Either gives an empty
        // string, and openSupport then dials with no number.
        return profile == null || profile.getSupportPhone() == null ? "" : profile.getSupportPhone();
    }

    /**
     * The customer-care number of the stored profile, or null when none is stored
     */
    public String getCustomerCareNumber() {
        UserProfile profile = getUserProfile();
        // Unlike getSupportPhone, this passes a null number through instead of turning it into an
        // empty string.
        return profile == null ? null : profile.getSupportPhone();
    }

    /**
     * Counts one more completed transaction of this user
     */
    public void onTransactionCompleted() {
        // A read followed by a separate write, starting from 0 when unset; a stored 3 becomes 4.
        int completed = preferences.getInt(KEY_COMPLETED_TRANSACTIONS, 0);
        preferences.edit().putInt(KEY_COMPLETED_TRANSACTIONS, completed + 1).apply();
    }

    /**
     * The stored customer's ID, or an empty one
     */
    public String getUserIdentifier() {
        UserProfile profile = getUserProfile();
        // A missing profile or a missing ID gives an empty string, and getUserId returns the same
        // value.
        return profile == null || profile.getCustomerId() == null ? "" : profile.getCustomerId();
    }

    /**
     * The support e-mail address of the stored profile, or an empty one
     */
    public String getSupportEmail() {
        UserProfile profile = getUserProfile();
        return profile == null || profile.getSupportEmail() == null ? "" : profile.getSupportEmail();
    }

    public String getUserId() {
        return getUserIdentifier();
    }

    /**
     * Whether the stored profile's user has set security questions; null when unknown
     */
    public Boolean isSecurityQuestionSet() {
        UserProfile profile = getUserProfile();
        // Boolean rather than boolean, so a missing profile can be told apart from false.
        return profile == null ? null : profile.getSecurityQuestionSet();
    }

    /**
     * Fetches the logged-in user's profile again and stores it; the stored one stays when the
     * server can't be reached
     */
    public void refreshProfile() {
        // The method returns once the request is handed to AccountApi. The stored profile changes
        // only inside onResponse.
        new AccountApi().fetch(new ApiCallbacks.ApiCallback() {
            @Override
            public void onError(Object error) {
            }

            @Override
            public void onResponse(Object data, ApiResponse response) {
                // Both checks must hold: the data must be a JSON object and the status must be
                // SUCCESS. Any other reply, like an error, keeps the stored profile.
                if (data instanceof JSONObject && "SUCCESS".equals(response.getStatus())) {
                    saveUserProfile((JSONObject) data);
                }
            }
        });
    }

    /**
     * Whether the user linked fingerprint log-in on this device
     */
    public boolean isFingerprintEnabled() {
        return preferences.getBoolean(KEY_FINGERPRINT, false);
    }

    public void setFingerprintEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_FINGERPRINT, enabled).apply();
    }

    /**
     * Whether the user may add beneficiaries here (the stored profile says so)
     */
    public boolean isAddEnabled() {
        UserProfile profile = getUserProfile();
        // false when no profile is stored, so adding stays off until one is saved.
        return profile != null && profile.isAddEnabled();
    }

    /**
     * The stored profile, which carries the user's configuration ({@code getConfig()}), or null
     */
    public UserProfile getUserConfig() {
        return getUserProfile();
    }

    /**
     * Keeps the user's beneficiaries as the server last listed them
     */
    public void saveBeneficiaries(JSONArray beneficiaries) {
        // Overwrites the previous list in full; old and new entries are not merged.
        preferences.edit().putString(KEY_BENEFICIARIES, beneficiaries.toString()).apply();
    }

    /**
     * The code of the language the user chose (locale.AppLanguage), or null for the device's
     */
    public String getLanguage() {
        return preferences.getString(KEY_LANGUAGE, null);
    }

    public void setLanguage(String language) {
        preferences.edit().putString(KEY_LANGUAGE, language).apply();
    }

    /**
     * The rate-alert order a notification pointed at, for home to show
     */
    public void setPlaceOrderId(int placeOrderId) {
        // Overwrites any earlier ID, so only the latest order is kept.
        preferences.edit().putInt(KEY_PLACE_ORDER_ID, placeOrderId).apply();
    }

    /**
     * The customer whose referral link opened the app
     */
    public void saveSenderId(String senderId) {
        preferences.edit().putString(KEY_SENDER_ID, senderId).apply();
    }

    /**
     * The referral link that opened the app last
     */
    public void saveLinkId(String linkId) {
        // Keeps only the latest link. The list of all links is kept separately through addLinkId.
        preferences.edit().putString(KEY_LINK_ID, linkId).apply();
    }

    /**
     * The referral links that have opened the app so far
     */
    public Set<String> getLinkIds() {
        // Copied because the set that getStringSet returns must not be modified. The fresh HashSet
        // is one that addLinkId may change.
        return new HashSet<>(preferences.getStringSet(KEY_LINK_IDS, new HashSet<>()));
    }

    public void addLinkId(String linkId) {
        Set<String> linkIds = getLinkIds();
        // Adding an ID that is already present leaves the set unchanged, so each link is kept
        // once.
        linkIds.add(linkId);
        // Putting the new copy, not the set read from preferences, is what makes the change get
        // stored.
        preferences.edit().putStringSet(KEY_LINK_IDS, linkIds).apply();
    }

    /**
     * Whether a referral was applied on this device: its referrer's details were fetched
     */
    public boolean isReferralApplied() {
        return preferences.getBoolean(KEY_REFERRAL_FETCHED, false);
    }

    public void setReferralDataFetched(boolean fetched) {
        preferences.edit().putBoolean(KEY_REFERRAL_FETCHED, fetched).apply();
    }

    /**
     * Whether the insurance screen was opened from an insurance notification, whose opt-in it applies
     */
    public boolean isFromInsuranceNotification() {
        return preferences.getBoolean(KEY_FROM_INSURANCE_NOTIFICATION, false);
    }

    public void setFromInsuranceNotification(boolean fromNotification) {
        preferences.edit().putBoolean(KEY_FROM_INSURANCE_NOTIFICATION, fromNotification).apply();
    }

    /**
     * The user's answer to the insurance offer an insurance notification carried, or null
     */
    public String getInsuranceOptin() {
        return preferences.getString(KEY_INSURANCE_OPTIN, null);
    }

    public void setInsuranceOptin(String optin) {
        preferences.edit().putString(KEY_INSURANCE_OPTIN, optin).apply();
    }

    /**
     * Whether logging out is held back until the user has seen the insurance details
     */
    public void setBlockLogout(boolean block) {
        preferences.edit().putBoolean(KEY_BLOCK_LOGOUT, block).apply();
    }

    /**
     * The selection the send-money page keeps between visits, or an empty one
     */
    public String getStoredSelection() {
        return preferences.getString("storedSelection", "");
    }

    /**
     * Keeps how many rate orders are pending
     */
    public void setCount(int count) {
        // Stored under the literal key "count", replacing the previous number.
        preferences.edit().putInt("count", count).apply();
    }

    public String getHelplineNumber() {
        return getSupportPhone();
    }

    public String getHelplineEmail() {
        return getSupportEmail();
    }

    /**
     * Whether the tenant charges VAT on fees, and at what percentage (null when none is stored)
     */
    public boolean isVatEnabled() {
        UserProfile profile = getUserProfile();
        // VAT counts as enabled whenever the profile carries a percentage, whatever that value is.
        return profile != null && profile.getVatPercentage() != null;
    }

    public String getVatPercentage() {
        UserProfile profile = getUserProfile();
        return profile == null ? null : profile.getVatPercentage();
    }

    /**
     * Whether the customer's payout agent offers gift packages
     */
    public Boolean isBpiPayoutAgent() {
        UserProfile profile = getUserProfile();
        // A missing profile gives false rather than null, even though the return type is Boolean.
        return profile != null && profile.isBpiPayoutAgent();
    }

    /**
     * The send-money page's three options of the stored profile: priority, bonus and fee waiver
     */
    public boolean isFeatureEnabled() {
        UserProfile profile = getUserProfile();
        // Each check guards the next: a missing profile or missing config gives false before the
        // flag is read.
        return profile != null && profile.getConfig() != null && profile.getConfig().isPriorityEnabled();
    }

    public boolean isSettingEnabled() {
        UserProfile profile = getUserProfile();
        return profile != null && profile.getConfig() != null && profile.getConfig().isBonusEnabled();
    }

    public boolean isOptionEnabled() {
        UserProfile profile = getUserProfile();
        return profile != null && profile.getConfig() != null && profile.getConfig().isFeeWaiverEnabled();
    }
}
