/*
 * Tests the insurance details screen and the tap on an insurance notification. Policy data comes
 * from the test server, and login state comes from SessionManager. The back-button tests follow
 * the block extra and the blockLogout flag in the SESSION preferences. The notification tests
 * follow the opt-in value from the notification URL, through the session, to the server.
 */
package com.evvato.amxremit.insurance

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.widget.TextView
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.fcmnotification.InsuranceNotificationActivity
import com.evvato.amxremit.insurance.activity.InsuranceDetailsActivity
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
class InsuranceTest : ScreenTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read through the getter each time, so it uses the current test's application.
     */
    private val session get() = SessionManager.getInstance(app)

    private fun logIn() {
        logInAs("28101234567")
        // Marks the session as logged in as well, because the logout tests check this flag.
        session.setLoggedIn(true)
    }

    @Test
    fun insuranceScreenShowsTheSeededPolicy() {
        logIn()
        val activity = Robolectric.buildActivity(InsuranceDetailsActivity::class.java).setup().get()
        waitFor { text(activity, R.id.tv_policy_number) == "OMN-INS-20431" }
        assertEquals("Oman United Insurance", text(activity, R.id.tv_provider))
        assertEquals("5000.000 OMR", text(activity, R.id.tv_coverage))
        assertEquals("N", text(activity, R.id.tv_optin))
        assertEquals(app.getString(R.string.title_insurance_details), activity.supportActionBar!!.title)
    }

    @Test
    fun insuranceScreenWithoutAPolicyShowsTheServersMessage() {
        // A different customer, logged in with another token, who has no policy. The screen shows
        // the server's message instead of policy fields.
        logInAs("28107654321", "t2")
        val activity = Robolectric.buildActivity(InsuranceDetailsActivity::class.java).setup().get()
        waitFor { text(activity, R.id.tv_message) == "You have no insurance policy" }
    }

    @Test
    fun backWithBlockAsksToLogOutAndYesLogsOut() {
        logIn()
        val activity = Robolectric.buildActivity(InsuranceDetailsActivity::class.java,
            Intent().putExtra("block", true)).setup().get()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.back_logout_msg), shadowOf(dialog).message.toString())
        // With the block extra, back only asks for confirmation and leaves the screen open.
        assertFalse(activity.isFinishing)

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(session.isUserLoggin)
        // Yes ends the session and dismisses the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun backWithoutBlockLeavesAndLiftsTheLogoutBlock() {
        logIn()
        app.getSharedPreferences("SESSION", 0).edit().putBoolean("blockLogout", true).commit()
        val activity = Robolectric.buildActivity(InsuranceDetailsActivity::class.java).setup().get()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // The default passed here is true, so false proves the flag was written as false, not just
        // left out.
        assertFalse(app.getSharedPreferences("SESSION", 0).getBoolean("blockLogout", true))
        assertTrue(session.isUserLoggin)
    }

    @Test
    fun insuranceNotificationStoresTheOptinAndTheScreenAppliesIt() {
        logIn()
        val tap = Robolectric.buildActivity(InsuranceNotificationActivity::class.java,
            Intent().putExtra("url", "https://app.example/insurance?optin=Y")).setup().get()
        val next = shadowOf(tap).nextStartedActivity
        assertEquals(InsuranceDetailsActivity::class.java.name, next.component!!.className)
        // The opt-in Y from the URL's query is stored in the session before the details screen
        // starts.
        assertEquals("Y", session.insuranceOptin)

        val details = Robolectric.buildActivity(InsuranceDetailsActivity::class.java, next).setup().get()
        waitFor { text(details, R.id.tv_optin) == "Y" }
        // The details screen sends the stored opt-in to the server and clears the flag saying it
        // came from a notification.
        assertEquals("Y", server.state().getAsJsonObject("insurance").getAsJsonObject("28101234567")["optin"].asString)
        assertFalse(session.isFromInsuranceNotification)
    }

    @Test
    fun insuranceNotificationWithNeitherUrlNorLinkOpensTheInsuranceScreen() {
        logIn()
        val tap = Robolectric.buildActivity(InsuranceNotificationActivity::class.java,
            Intent().putExtra("title", "Insurance")).setup().get()
        // Without a url or link extra, the tap still opens the insurance screen.
        assertEquals(InsuranceDetailsActivity::class.java.name, shadowOf(tap).nextStartedActivity.component!!.className)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()
}
