/*
 * Checks the two fingerprint screens against the test server. The terms screen loads its page
 * under a loading dialog, and on confirm it links fingerprint login on the server and in the
 * session. The link switch links and unlinks through the server, and a new screen shows the state
 * kept in the session. Without a login, the switch shows the server's refusal and goes back off.
 * `linkedOnServer` reads the user's flag from the server state for these checks.
 */
package com.evvato.amxremit.fingerprint

import android.app.Activity
import android.webkit.WebView
import android.widget.CompoundButton
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.fingerprint.activity.FingerprintConfirmationActivity
import com.evvato.amxremit.fingerprint.activity.FingerprintLinkDelinkActivity
import com.evvato.amxremit.shownMessage
import com.evvato.amxremit.waitFor
import com.modernexchnage.omn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FingerprintActivitiesTest : ScreenTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up on every use, so checks read the current session.
     */
    private val session get() = SessionManager.getInstance(app)

    @Test
    fun theTermsPageLoadsUnderTheLoadingDialogAndAgreeingLinksFingerprintLogIn() {
        logInThroughServer("28101234567")
        val terms = Robolectric.buildActivity(FingerprintConfirmationActivity::class.java).setup().get()
        val web = terms.requireViewById<WebView>(R.id.web_view)
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/fingerprint_term_en.html"))
        assertEquals(app.getString(R.string.title_touch_id), terms.supportActionBar!!.title)
        // The loading dialog is the newest one and stays up until the WebView reports the page
        // finished.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertFalse(loading.isShowing)

        terms.requireViewById<android.view.View>(R.id.confirm_button).performClick()
        // Confirming finishes the screen with RESULT_OK once linking is done, and both the session
        // and the server then show it linked.
        waitFor { terms.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(terms).resultCode)
        assertTrue(session.isFingerprintEnabled && linkedOnServer())
    }

    @Test
    fun theSwitchLinksThenUnlinksThroughTheServer() {
        logInThroughServer("28101234567")
        val screen = Robolectric.buildActivity(FingerprintLinkDelinkActivity::class.java).setup().get()
        val switch = screen.requireViewById<CompoundButton>(R.id.switch_fingerprint)
        // Waits for the screen's LINK_DELINK_FP event with 1001 to be logged. Only then is the
        // switch's starting state, off, checked.
        waitFor { loggedEvents().any { it.contains("LINK_DELINK_FP") && it.contains("1001") } }
        assertFalse(switch.isChecked)

        switch.performClick()
        waitFor { linkedOnServer() && session.isFingerprintEnabled }
        switch.performClick()
        waitFor { !linkedOnServer() && !session.isFingerprintEnabled }
        assertFalse(switch.isChecked)

        // The screen opens with the state kept
        session.setFingerprintEnabled(true)
        val again = Robolectric.buildActivity(FingerprintLinkDelinkActivity::class.java).setup().get()
        assertTrue(again.requireViewById<CompoundButton>(R.id.switch_fingerprint).isChecked)
    }

    @Test
    fun aRefusedLinkShowsTheServersMessageAndTheSwitchGoesBack() {
        // No login came first, so the server refuses the link with "Please log in again".
        val screen = Robolectric.buildActivity(FingerprintLinkDelinkActivity::class.java).setup().get()
        val switch = screen.requireViewById<CompoundButton>(R.id.switch_fingerprint)
        switch.performClick()
        waitFor { shownMessage() == "Please log in again" }
        assertFalse(switch.isChecked || session.isFingerprintEnabled)
    }

    /**
     * Holds the server's monitor while reading its state. A user without the field counts as not
     * linked.
     */
    private fun linkedOnServer(): Boolean = synchronized(server) {
        server.state().getAsJsonObject("users").getAsJsonObject("28101234567").get("fingerprintLinked")?.asBoolean == true
    }
}
