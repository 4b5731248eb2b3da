/*
 * Shared setup for Robolectric screen tests: each test starts a StubServer, points
 * AppController.domainUrl at it and stops it afterwards. Subclasses seed the server's JSON state
 * directly, and log in either by writing a token into that state and the session, or by calling
 * /login through ApiClient as the app does. The top-level helpers idle the main looper so posted
 * replies are delivered, and read started activities and shown dialog messages.
 */
package com.evvato.amxremit

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer

/** The base of the screen tests: each test has its own server stand-in, which the app talks to. */
abstract class ScreenTestBase {
    protected lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer()
        // Set before any screen is built, since the app's requests go to this URL.
        AppController.domainUrl = server.start()
    }

    @After
    fun stopServer() = server.stop()

    /** Saves a session token that the server takes for the customer's */
    protected fun logInAs(civilId: String, token: String = "t1") {
        // The server's tokens map goes from token to civil id; the same token saved in the session
        // makes the app's requests count as that customer's.
        server.state().getAsJsonObject("tokens").addProperty(token, civilId)
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveToken(token)
    }

    /** Logs the customer in through the server, as the log-in screen does: the session keeps the token and profile */
    protected fun logInThroughServer(civilId: String) {
        // Reads the stored password from the server state so the login request succeeds.
        val password = server.state().getAsJsonObject("users").getAsJsonObject(civilId).get("password").asString
        var reply: JSONObject? = null
        // The call runs on a background thread that is joined, so the request is made off the main
        // thread yet the test still waits for the reply.
        Thread { reply = ApiClient.call("POST", "/login", JSONObject().put("civilId", civilId).put("password", password)) }
            .apply { start() }.join()
        val data = reply!!.getJSONObject("data")
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveToken(data.getString("token"))
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveUserProfile(data.getJSONObject("profile"))
    }

    /** The events the app sent to the server, each as JSON text */
    protected fun loggedEvents(): List<String> = synchronized(server) { server.state().getAsJsonArray("events").map { it.toString() } }
}

/** Idles the main looper until the condition holds; fails once the time is up. */
fun waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    // Each pass idles the main looper so posted callbacks run, checks, then sleeps 20 ms to let
    // background replies arrive.
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    // One last check after the deadline, failing with "timed out" if it still does not hold.
    assertTrue("timed out", condition())
}

/** Waits until the activity has started another and returns the intent it used. */
fun waitForStarted(activity: Activity): Intent {
    var started: Intent? = null
    // nextStartedActivity removes the intent it returns, so it is read once and kept here.
    waitFor { started = shadowOf(activity).nextStartedActivity; started != null }
    return started!!
}

/** The message of the last alert dialog still showing, if any. */
fun shownMessage(): String? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
    .lastOrNull { it.isShowing }?.let { shadowOf(it).message?.toString() }
