package com.evvato.amxremit

import android.app.AlertDialog
import android.os.Looper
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
        AppController.domainUrl = server.start()
    }

    @After
    fun stopServer() = server.stop()

    /** Saves a session token that the server takes for the customer's */
    protected fun logInAs(civilId: String, token: String = "t1") {
        server.state().getAsJsonObject("tokens").addProperty(token, civilId)
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveToken(token)
    }
}

/** Idles the main looper until the condition holds; fails once the time is up. */
fun waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    assertTrue("timed out", condition())
}

/** The message of the last alert dialog still showing, if any. */
fun shownMessage(): String? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
    .lastOrNull { it.isShowing }?.let { shadowOf(it).message?.toString() }
