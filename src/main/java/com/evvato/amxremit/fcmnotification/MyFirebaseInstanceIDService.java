/*
 * Handles a refreshed push token. onNewToken asks Firebase Messaging for the current token
 * asynchronously. On success it stores the token under "regId" in the "SHARED_PREF" preferences,
 * then passes it to sendRegistrationToServer. That method saves the token in
 * NotificationPreference and subscribes both Firebase Messaging and HMS push to every stored
 * topic, so the two push channels carry the same topic set.
 */
package com.evvato.amxremit.fcmnotification;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.huawei.hms.push.HmsMessaging;

import java.util.Set;

import notification.NotificationPreference;

import utils.AppUtils;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        // The token passed in is not used; the one fetched here is the one stored and subscribed.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    String token = task.getResult();
                    saveRegId(token);
                    sendRegistrationToServer(token);
                } else {
                    Log.w(TAG, "FCM registration token failed", task.getException());
                }

            }
        });
    }

    private void sendRegistrationToServer(String token) {
        Log.e(TAG, "sendRegistrationToServer: " + token);
        Set<String> topics;
        NotificationPreference notification = new NotificationPreference(this);

        if (token != null) {
            AppUtils.Companion.printLog("TOKEN", token);
            notification.saveToken(token);
        }

        if (notification.getTopics() != null) {
            topics = notification.getTopics();
            // Each stored topic gets "_and" appended and all spaces removed, e.g. "Gold Offers"
            // becomes "GoldOffers_and"; a failure on one topic is printed and the loop goes on to
            // the next.
            for (String topic : topics) {
                try {
                    AppUtils.Companion.printLog("TOPIC", topic);
                    FirebaseMessaging.getInstance().subscribeToTopic((topic + "_and").replace(" ", ""));
                    HmsMessaging.getInstance(this).subscribe((topic + "_and").replace(" ", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The single topic is subscribed with spaces removed but without the "_and" suffix.
        if (notification.getTopic() != null) {
            String topic = (notification.getTopic()).replace(" ", "");
            FirebaseMessaging.getInstance().subscribeToTopic("" + topic);
            HmsMessaging.getInstance(this).subscribe(""+topic);
        }
    }

    private void saveRegId(String regId) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SHARED_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", regId);
        // commit writes synchronously, so "regId" is stored before sendRegistrationToServer runs.
        editor.commit();
    }
}
