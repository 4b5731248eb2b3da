/*
 * Covers the log-in screen against the stub server from ScreenTestBase, with Firebase pointed at
 * the same server's port. The flow runs from the landing button, through submit filling civil ID
 * and password, to the dashboard start. It then checks the stored token, profile and logged-in
 * flags, plus the logged page-visit event. It also covers refused log-ins, a security-check result
 * delivered by reflection, quick-login visibility following the session, back before any try, and
 * a location grant starting the updates service.
 */
package com.evvato.amxremit.login

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.USE_BIOMETRIC
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.evvato.amxremit.AppController
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.dashboard.DashboardActivity
import com.evvato.amxremit.shownMessage
import com.evvato.amxremit.landing.LandingActivity
import com.evvato.amxremit.utils.LocationUpdatesService
import com.evvato.amxremit.waitFor
import com.google.firebase.database.FirebaseDatabase
import com.modernexchnage.omn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : ScreenTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val session get() = SessionManager.getInstance(app)

    @Before
    fun setUp() {
        // This runs before every test, so the database points at this test's stub port before any
        // screen uses it.
        FirebaseDatabase.getInstance().useEmulator("localhost", server.port())
    }

    @Test
    fun fromTheLandingScreenAUserLogsInToHome() {
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        landing.requireViewById<View>(R.id.btn_login).performClick()
        // The log-in screen is built from the intent the landing button started, so any extras the
        // landing set carry over.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()

        submit(login, "28101234567", "Secret#123")
        // Log-in finishes asynchronously; the dashboard start is the sign that it is done.
        waitFor { shadowOf(login).nextStartedActivity?.component?.className == DashboardActivity::class.java.name }
        assertTrue(session.token!!.isNotEmpty())
        assertEquals("1001", session.userProfile!!.customerId)
        assertTrue(session.isUserLoggin && AppController.getInstance().isLoggedIn && login.isFinishing)
        // The event must name both the page-visit type and LOGIN; it is logged after the dashboard
        // opens, so the test waits again.
        waitFor { loggedEvents().any { it.contains("EVENT_PAGE_VISITED") && it.contains("LOGIN") } }
    }

    @Test
    fun aRefusedLogInShowsTheServersMessageAndStays() {
        // Each pair is a civil ID and the message expected for it, here a wrong password and an
        // empty civil ID.
        for ((civilId, message) in listOf("28101234567" to "The password is not correct", "" to "Please enter your civil ID")) {
            // Dialogs from the previous round are cleared, so shownMessage reads only this
            // round's.
            ShadowDialog.reset()
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            submit(login, civilId, "wrong")
            waitFor { shownMessage() == message }
            // The safe call lets both no started intent and an intent without a component pass.
            assertNull(shadowOf(login).nextStartedActivity?.component)
            assertFalse(login.isFinishing)
            assertNull(session.token)
        }
    }

    @Test
    fun theSecurityCheckResultStoresTokenAndCivilId() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val data = Intent().putExtra("token", "checked-token").putExtra("civilId", "28101234567")
        // onActivityResult is protected on Activity, so it is reached by reflection; 2222 and
        // RESULT_OK stand for a passed security check.
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(login, 2222, Activity.RESULT_OK, data)
        // Running the looper lets the work posted by the result finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("checked-token", session.token)
        assertEquals("28101234567", login.requireViewById<EditText>(R.id.civil_id).text.toString())
        assertEquals(app.getString(R.string.security_check_msg), shownMessage())
    }

    @Test
    fun quickLoginViewFollowsTheSessionAndBackWithoutTryingIsIdle() {
        // A fresh session has quick log-in off, so the view is GONE.
        assertEquals(View.GONE, Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            .requireViewById<View>(R.id.quick_login_view).visibility)
        // The flag is set before the second screen is built, because visibility is read when the
        // screen is created.
        session.setQuickLoginEnabled(true)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, login.requireViewById<View>(R.id.quick_login_view).visibility)

        login.onBackPressed()
        assertTrue(login.isFinishing)
        // Leaving before any log-in try logs an event whose JSON text carries "IDLE":"true".
        waitFor { loggedEvents().any { it.contains("\"IDLE\":\"true\"") } }
    }

    @Test
    fun theLocationAndBiometricRequestStartsLocationUpdatesWhenGranted() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val request = shadowOf(login).lastRequestedPermission
        // Both permissions are asked for in one request, location first.
        assertEquals(listOf(ACCESS_FINE_LOCATION, USE_BIOMETRIC), request.requestedPermissions.toList())

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // The results line up with the requested permissions: location granted, biometric denied;
        // the location grant alone is enough to start the service.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertEquals(LocationUpdatesService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    private fun submit(login: LoginActivity, civilId: String, password: String) {
        login.requireViewById<EditText>(R.id.civil_id).setText(civilId)
        login.requireViewById<EditText>(R.id.password).setText(password)
        login.requireViewById<View>(R.id.login_button).performClick()
    }
}
