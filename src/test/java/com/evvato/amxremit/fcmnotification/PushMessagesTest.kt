/*
 * Drives the app's push handling the way firebase-messaging does, then checks what it saved,
 * posted or handed on. setUp resets Firebase's static state and starts it for this test's
 * application. `deliver` finds the one MESSAGING_EVENT service, binds it through the shadow
 * application and runs the event through FcmBroadcastProcessor until the returned task completes.
 * Messages are built by `message` and `receive` as string extras, with the url inside a JSON
 * "payload". The tests then read the SharedPreferences, the notifications posted, their
 * PendingIntents, the HMS topics and the server's event log.
 */
package com.evvato.amxremit.fcmnotification

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.evvato.amxremit.AppController
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.dashboard.DashboardActivity
import com.evvato.amxremit.landing.LandingActivity
import com.evvato.amxremit.waitFor
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hms.push.HmsMessaging
import firebasepush.FirebasePushHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessagesTest : ScreenTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // On a device FirebaseInitProvider does this at process start; Robolectric runs no providers.
        // Each test has a new application: drop the Firebase state bound to the one before.
        FirebaseApp.clearInstancesForTest()
        // Each pair names a class and one of its static fields. Setting the field to null on a
        // null instance clears it.
        for ((owner, field) in listOf(FirebaseMessaging::class.java to "store",
                Class.forName("com.google.firebase.messaging.TopicsStore") to "topicsStoreWeakReference")) {
            owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        FirebaseApp.initializeApp(app)
        // Resets the processor after the new FirebaseApp exists, so each test starts from a fresh
        // one.
        FcmBroadcastProcessor.reset()
    }

    @Test
    fun newTokenIsSavedAndTheTopicsSubscribed() {
        // The stored topics are seeded before the token arrives, because the new token is what
        // subscribes them.
        app.getSharedPreferences("NOTIFICATION", Context.MODE_PRIVATE).edit()
            .putStringSet("topics", setOf("Oman Users", "offers")).putString("topic", "customer 40").commit()
        fcmHasIssued("token-1")

        deliver(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"))

        waitFor { app.getSharedPreferences("SHARED_PREF", 0).getString("regId", null) != null }
        assertEquals("token-1", app.getSharedPreferences("SHARED_PREF", 0).getString("regId", null))
        assertEquals("token-1", app.getSharedPreferences("NOTIFICATION", 0).getString("token", null))
        // Each set entry loses its spaces and gains "_and": "Oman Users" becomes "OmanUsers_and".
        // The single topic "customer 40" only loses its space and becomes "customer40".
        assertEquals(setOf("OmanUsers_and", "offers_and", "customer40"), HmsMessaging.getInstance(app).topics)
        // FCM queues each subscription for its server
        val fcmQueue = { app.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "")!! }
        // Each subscription appears in FCM's queue with the "S!" prefix.
        waitFor { listOf("S!OmanUsers_and", "S!offers_and", "S!customer40").all { fcmQueue().contains(it) } }
    }

    @Test
    fun tokenFcmCannotGiveSavesNothing() {
        // No token issued: FCM would have to ask its servers, which it can't reach here
        deliver(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"))

        // Absence can't be polled for, so the test gives the background work about a second, 40
        // rounds of 25 ms, before it checks.
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        assertNull(app.getSharedPreferences("SHARED_PREF", 0).getString("regId", null))
        assertTrue(HmsMessaging.getInstance(app).topics.isEmpty())
    }

    @Test
    fun messageWithPayloadIsLoggedAndPostedOpeningHomeWhenLoggedIn() {
        AppController.getInstance().isLoggedIn = true
        // Only a predict_trnx url while logged in opens home, with the url passed on and the
        // notification flag set.
        receive(message("https://app.example/predict_trnx?bene=7"))

        val notification = posted().single()
        assertEquals("Time to send", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your usual transfer is due", notification.extras.getString(Notification.EXTRA_TEXT))
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(DashboardActivity::class.java.name, intent.component!!.className)
        assertEquals("https://app.example/predict_trnx?bene=7", intent.getStringExtra("url"))
        assertTrue(intent.getBooleanExtra("isFromNotification", false))
        assertTrue(AppController.getInstance().isFromNotification)
        // Polls for the received event first. The last event is then taken to be that event, and
        // its title is checked.
        waitFor { server.state().getAsJsonArray("events").any { it.asJsonObject["name"].asString == "EVENT_NOTIFICATION_RECEIVED" } }
        val event = server.state().getAsJsonArray("events").last().asJsonObject
        assertEquals("Time to send", event.getAsJsonObject("attributes")["title"].asString)
    }

    @Test
    fun messageOpensThePreLoginScreenWhenLoggedOutOrNotATransactionPrediction() {
        // First logged out, then logged in with another path, then with an empty payload. All
        // three open the landing screen and leave the flag false.
        receive(message("https://app.example/predict_trnx"))
        AppController.getInstance().isLoggedIn = true
        receive(message("https://app.example/offers"))
        receive(message(null))

        val targets = posted().map { shadowOf(it.contentIntent).savedIntent.component!!.className }
        assertEquals(List(3) { LandingActivity::class.java.name }, targets)
        assertFalse(AppController.getInstance().isFromNotification)
    }

    @Test
    fun messageWithoutAPayloadIsPostedOpeningThePreLoginScreen() {
        receive(mapOf("title" to "Time to send", "body" to "Your usual transfer is due"))

        val notification = posted().single()
        assertEquals("Your usual transfer is due", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(LandingActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun imageOfTheMessageIsShownInTheNotification() {
        receive(message(null, image = AppController.domainUrl + "/images/welcome.png"))
        // The text "null" for the image is treated as no image.
        receive(message(null, image = "null"))

        // Sorting by post time lines the two notifications up with the order they were received.
        val (withImage, plain) = posted().sortedBy { it.`when` }
        assertNotNull(withImage.extras.get(Notification.EXTRA_PICTURE))
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE))
    }

    @Test
    fun marketingPushGoesToThePushPlatform() {
        val data = mapOf("push_from" to "moengage", "gcm_title" to "Offer")
        // A payload marked as from moengage goes to FirebasePushHelper unchanged and posts
        // nothing.
        receive(data)

        assertEquals(data, FirebasePushHelper.getInstance().payloads.last())
        assertTrue(posted().isEmpty())
    }

    private fun message(url: String?, image: String? = null): Map<String, String> {
        // With no url the payload is "{}". The image key is only added when one is given.
        val data = mutableMapOf("title" to "Time to send", "body" to "Your usual transfer is due",
            "payload" to (if (url == null) JSONObject() else JSONObject().put("url", url)).toString())
        if (image != null) data["image"] = image
        return data
    }

    private fun receive(data: Map<String, String>) =
        deliver(Intent("com.google.android.c2dm.intent.RECEIVE").apply { data.forEach { (k, v) -> putExtra(k, v) } })

    /** As firebase-messaging hands an event on: it binds to the one service of this package resolved for MESSAGING_EVENT. */
    private fun deliver(event: Intent) {
        val bind = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // `single` fails if no service, or more than one, answers MESSAGING_EVENT.
        val name = app.packageManager.queryIntentServices(bind, 0).single().serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(name) as Class<Service>, bind).create().get()
        // Registers the service's binder, so the processor's bind to this intent reaches the built
        // service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(app, name), service.onBind(bind))
        val handled = FcmBroadcastProcessor(app).process(event)
        waitFor { handled.isComplete }
    }

    private fun posted(): List<Notification> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** FCM keeps the token it was issued before it reports it; getToken() then answers from there. */
    private fun fcmHasIssued(token: String) {
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|000000000000|*",
            JSONObject().put("token", token).put("appVersion", "1").put("timestamp", System.currentTimeMillis()).toString()).commit()
    }
}
