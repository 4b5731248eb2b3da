/*
 * Tests the startup screen. It checks saving the profile from the server, the one-time artwork
 * dialog, the forced-update dialog, and adding and removing the database listener.
 * FirebaseDatabase is pointed at the test server before each test. Dialogs are found among
 * Robolectric's shown dialogs by their content. databaseRead decides when the app details have
 * been read, because the tests that expect no dialog need that point before checking.
 */
package com.evvato.amxremit.landing

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.AlertDialog
import android.app.Dialog
import android.os.Looper
import android.view.View
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.utils.LocationUpdatesService
import com.evvato.amxremit.waitFor
import com.google.firebase.database.FirebaseDatabase
import com.modernexchnage.omn.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LandingActivityTest : ScreenTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val session get() = SessionManager.getInstance(app)

    @Before
    fun setUp() {
        // Points the database client at the test server's port, so the app details come from the
        // server's state.
        FirebaseDatabase.getInstance().useEmulator("localhost", server.port())
    }

    @Test
    fun launchSavesTheProfileShowsTheArtworkAndFollowsTheLocation() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        Robolectric.buildActivity(LandingActivity::class.java).setup()

        waitFor { artworkDialog() != null }
        val profile = session.userProfile!!
        assertEquals("OMN", profile.tenant)
        assertEquals(2, profile.hotPoints.size)
        assertEquals("500", profile.notifyRangeShort)
        assertEquals(1, artworkDialog()!!.findViewById<android.widget.LinearLayout>(R.id.artwork_container)!!.childCount)
        // With location allowed, startup also starts LocationUpdatesService.
        assertEquals(LocationUpdatesService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun artworkAlreadySeenIsNotShownAgain() {
        Robolectric.buildActivity(LandingActivity::class.java).setup()
        waitFor { artworkDialog() != null }
        // Clears the dialog record so the second launch is judged only by its own dialogs.
        ShadowDialog.reset()

        Robolectric.buildActivity(LandingActivity::class.java).setup()
        // Waits for the profile and the database read, because the artwork would be shown only
        // after them. Checking earlier would pass for the wrong reason.
        waitFor { session.userProfile != null && databaseRead() }
        assertNull(artworkDialog())
    }

    @Test
    fun storedVersionAboveTheInstalledOneAsksForTheUpdate() {
        // A stored version of 5 is above the installed one. With force update on, the dialog
        // offers only Update.
        session.setAppVersion(5)
        session.setForceUpdate(true)
        session.setRedirectionUrl("market://details?id=com.modernexchnage.omn")
        Robolectric.buildActivity(LandingActivity::class.java).setup()

        waitFor { updateDialog() != null }
        val dialog = updateDialog()!!
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).visibility)
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)

        ShadowDialog.reset()
        // With 1 stored, the dialog must not appear, even once the database read has finished.
        session.setAppVersion(1)
        Robolectric.buildActivity(LandingActivity::class.java).setup()
        waitFor { databaseRead() }
        assertNull(updateDialog())
    }

    @Test
    fun profileMissingARequiredKeyKeepsTheStoredOneAndGoesOnToTheArtwork() {
        session.saveUserProfile(JSONObject().put("tenant", "STORED").put("notifyRangeLong", "100"))
        // The server profile lacks notifyRangeLong, so the whole stored profile is kept, both
        // tenant and range, and startup still goes on to the artwork.
        server.state().getAsJsonObject("profiles").getAsJsonObject("40").remove("notifyRangeLong")
        Robolectric.buildActivity(LandingActivity::class.java).setup()

        waitFor { artworkDialog() != null }
        assertEquals("STORED", session.userProfile!!.tenant)
        assertEquals("100", session.userProfile!!.notifyRangeLong)
    }

    @Test
    fun databaseListenerIsRemovedOnPauseAndAddedAgainOnResume() {
        val listeners = FirebaseDatabase.getInstance().reference.listeners
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup()
        waitFor { listeners.size == 1 }
        // Two rounds show that each resume adds exactly one listener and each pause removes it, so
        // listeners do not pile up.
        repeat(2) {
            landing.pause()
            assertEquals(0, listeners.size)
            landing.resume()
            waitFor { databaseRead() }
            assertEquals(1, listeners.size)
        }
    }

    /**
     * ShadowDialog keeps dismissed dialogs too, so only the dialogs still showing are returned.
     */
    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    private fun artworkDialog(): Dialog? = shownDialogs().firstOrNull { it.findViewById<View>(R.id.artwork_container) != null }

    private fun updateDialog(): AlertDialog? = shownDialogs().filterIsInstance<AlertDialog>()
        .firstOrNull { it.getButton(AlertDialog.BUTTON_POSITIVE)?.text == app.getString(R.string.btn_update) }

    /** The app details were read once the loading dialog is gone; a short wait lets their listener run. */
    private fun databaseRead(): Boolean {
        // While the loading dialog shows, the read is not done. Afterwards, 20 rounds of idling
        // about 25 ms each let the listener act on the data.
        if (shownDialogs().any { it.findViewById<View>(R.id.loading_message) != null }) return false
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        return true
    }
}
