/*
 * Receives push messages and turns their data payloads into system notifications.
 * onMessageReceived passes messages that PushHelper recognises to FirebasePushHelper, and converts
 * any other non-empty data map into a JSONObject for handlePushJson. That method reads the title,
 * body, image and timestamp fields and the nested "payload" JSON, and logs a received-notification
 * analytics event. It then picks DashboardActivity or LandingActivity as the tap target from the
 * payload URL and the login state, and shows the notification through ShareHelper. Extending
 * MyFirebaseInstanceIDService keeps token handling in the same service.
 */
package com.evvato.amxremit.fcmnotification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evvato.amxremit.AppController;
import com.evvato.amxremit.SessionManager;
import com.evvato.amxremit.dashboard.DashboardActivity;
import com.evvato.amxremit.landing.LandingActivity;
import com.evvato.amxremit.model.UserProfile;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsLogger;

import firebasepush.FirebasePushHelper;

import pushhelper.PushHelper;

import notification.ShareHelper;

public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {
    private static final String TAG = "TAG";

    private ShareHelper notifier;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.e(TAG, "From: " + message.getFrom());
        // Push-platform messages are handled entirely by FirebasePushHelper and never reach
        // handlePushJson.
        if (PushHelper.getInstance().isFromPushPlatform(message.getData())) {
            FirebasePushHelper.getInstance().handlePushPayload(AppController.getInstance(), message.getData());
        } else {
            // Messages with an empty data map are ignored here.
            if (message.getData().size() > 0) {
                Log.e(TAG, "Data Payload: " + message.getData().toString());
                try {
                    Map<String, String> params = message.getData();
                    JSONObject object = new JSONObject(params);
                    handlePushJson(object);
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }
        }
    }

    private void handlePushJson(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());
        try {
            // getString throws JSONException when "title" is absent, which skips the whole
            // notification through the catch at the end; the other fields fall back to the
            // defaults below.
            String title = json.getString("title");
            String message = "";
            String timestamp = "";
            // "payload" holds a JSON string; the default "{}" parses to an empty object, so the
            // url checks below find no url.
            String payload = "{}";
            String imageUrl = "";


            if (json.getString("title") != null) {
                title = json.getString("title");
            }
            if (json.has("body")) {
                message = json.getString("body");
            }

            if (json.has("image")) {
                imageUrl = json.getString("image");
            }

            if (json.has("timestamp")) {
                timestamp = json.getString("timestamp");
            }
            if (json.has("payload")) {
                payload = json.getString("payload");
            }

            JSONObject jsonPayload = new JSONObject(payload);

            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "payload: " + jsonPayload.toString());
            Log.e(TAG, "imageUrl: " + imageUrl);
            Log.e(TAG, "timestamp: " + timestamp);


            // Notification Received Analytics - Tracking
            try {
                // Analytics runs in its own try block, so a failure there cannot stop the
                // notification from being shown.
                Map<String, Object> objectMap = new HashMap<String, Object>();
                Map<String, Object> screenVisited = new HashMap<String, Object>();
                if (SessionManager.Companion.getInstance(getApplicationContext()).getUserProfile() != null) {
                    UserProfile userProfile = SessionManager.Companion.getInstance(getApplicationContext()).getUserProfile();
                    if (userProfile.getCustomerId() != null) {
                        // parseInt throws on a non-numeric customer id; the surrounding catch then
                        // drops the analytics event but not the notification.
                        objectMap.put("customerId", Integer.parseInt(userProfile.getCustomerId()));
                    }
                }
                try {
                    objectMap.put("title", title);
                } catch (Exception e) {

                }
                try {
                    objectMap.put("message", message);
                } catch (Exception e) {

                }
                AnalyticsLogger.logEvent(getApplicationContext(), objectMap, screenVisited, AnalyticsEvent.EVENT_NOTIFICATION_RECEIVED.name());
            } catch (Exception e) {

            }


            // A non-empty payload url that contains "predict_trnx" opens the dashboard for a
            // logged-in user. Any other non-empty url opens the landing screen instead.
            if (jsonPayload.has("url") && !TextUtils.isEmpty(jsonPayload.getString("url"))) {
                if (jsonPayload.optString("url").contains("predict_trnx")) {
                    if (AppController.getInstance().isLoggedIn) {
                        // isFromNotification is set on the shared AppController so the dashboard
                        // can tell it was opened from a push; the intent extra carries the same
                        // flag.
                        AppController.getInstance().isFromNotification = true;
                        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                        intent.putExtra("isFromNotification", true);
                        intent.putExtra("message", message);
                        intent.putExtra("url", jsonPayload.optString("url"));
                        if (!TextUtils.isEmpty(imageUrl)) {
                            // An image value equal to "null" in any letter case counts as no
                            // image, e.g. "NULL" gives a plain notification.
                            if (imageUrl.equalsIgnoreCase("null"))
                                showNotification(getApplicationContext(), title, message, timestamp, intent);
                            else
                                showNotificationWithImage(getApplicationContext(), title, message, timestamp, intent, imageUrl);
                        } else {
                            showNotification(getApplicationContext(), title, message, timestamp, intent);
                        }
                        return;
                    }
                }

                // Reached when the url lacks "predict_trnx" or the user is logged out; the landing
                // screen receives both the message and the url.
                Intent intent = new Intent(getApplicationContext(), LandingActivity.class);
                intent.putExtra("message", message);
                intent.putExtra("url", jsonPayload.optString("url"));
                if (!TextUtils.isEmpty(imageUrl)) {
                    if (imageUrl.equalsIgnoreCase("null"))
                        showNotification(getApplicationContext(), title, message, timestamp, intent);
                    else
                        showNotificationWithImage(getApplicationContext(), title, message, timestamp, intent, imageUrl);
                } else {
                    showNotification(getApplicationContext(), title, message, timestamp, intent);
                }
                return;

            }
            if (jsonPayload.optString("url").contains("predict_trnx")) {
                if (AppController.getInstance().isLoggedIn) {
                    AppController.getInstance().isFromNotification = true;
                    Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                    intent.putExtra("message", message);
                    intent.putExtra("isFromNotification", true);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        if (imageUrl.equalsIgnoreCase("null"))
                            showNotification(getApplicationContext(), title, message, timestamp, intent);
                        else
                            showNotificationWithImage(getApplicationContext(), title, message, timestamp, intent, imageUrl);
                    } else {
                        showNotification(getApplicationContext(), title, message, timestamp, intent);
                    }
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), LandingActivity.class);
                intent.putExtra("message", message);
                if (!TextUtils.isEmpty(imageUrl)) {
                    if (imageUrl.equalsIgnoreCase("null"))
                        showNotification(getApplicationContext(), title, message, timestamp, intent);
                    else
                        showNotificationWithImage(getApplicationContext(), title, message, timestamp, intent, imageUrl);
                } else {
                    showNotification(getApplicationContext(), title, message, timestamp, intent);
                }
                return;
            } else {
                // Without a usable url, the landing screen receives only the message.
                Intent intent = new Intent(getApplicationContext(), LandingActivity.class);
                intent.putExtra("message", message);
                if (!TextUtils.isEmpty(imageUrl)) {
                    if (imageUrl.equalsIgnoreCase("null"))
                        showNotification(getApplicationContext(), title, message, timestamp, intent);
                    else
                        showNotificationWithImage(getApplicationContext(), title, message, timestamp, intent, imageUrl);
                } else {
                    showNotification(getApplicationContext(), title, message, timestamp, intent);
                }
                return;
            }

        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private void showNotification(Context context, String title, String message, String timeStamp, Intent intent) {
        // A new ShareHelper is created for each notification; the field only holds the latest one.
        notifier = new ShareHelper(context);
        // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK makes a
        // tap open a fresh task in place of any existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notifier.showNotification(title, message, timeStamp, intent);
    }

    private void showNotificationWithImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notifier = new ShareHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notifier.showNotificationWithImage(title, message, timeStamp, intent, imageUrl);
    }


}
