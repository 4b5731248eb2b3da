package com.evvato.amxremit.login

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.waitFor
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.MarkerOptions
import com.modernexchnage.omn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class BranchListActivityTest : ScreenTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** What the map was told, call by call (the maps module itself, from Play services, can't run here). */
    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    @Test
    fun showsTheServersBranchesAsMarkersWithTheLocationLayer() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val activity = launch(Intent(app, BranchListActivity::class.java))
        assertEquals(app.getString(R.string.branch_locator), activity.supportActionBar!!.title)

        waitFor { markers().size == 3 }
        assertEquals(listOf("Ruwi branch", "Seeb branch", "Sohar branch"), markers().map { it.title })
        assertEquals(58.5450, markers()[0].position.longitude, 1e-9)
        assertEquals(listOf(false, true), calls.filter { it.first == "setMyLocationEnabled" }.map { it.second[0] })
        assertEquals(listOf(false, true, false), calls.filter { it.first.matches(Regex("set(MapToolbar|ZoomControls|MyLocationButton)Enabled")) }.map { it.second[0] })
        assertTrue(calls.any { it.first == "setMapStyle" })
    }

    @Test
    fun kioskExtraListsTheKiosksAndBackFromPartialFinishes() {
        val activity = launch(Intent(app, BranchListActivity::class.java)
            .putExtra("isKiosk", true).putExtra("isRedirectedFromPartial", true))
        assertEquals(app.getString(R.string.kiosk_locator), activity.supportActionBar!!.title)

        waitFor { markers().size == 2 }
        assertEquals(listOf("Muscat Grand Mall kiosk", "City Centre Qurum kiosk"), markers().map { it.title })
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutThePermissionItIsAskedForAndOnlyAGrantShowsTheLocationLayer() {
        val activity = launch(Intent(app, BranchListActivity::class.java))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(99, request.requestCode)
        assertEquals(listOf(ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        assertEquals(listOf(false), calls.filter { it.first == "setMyLocationEnabled" }.map { it.second[0] })

        activity.onRequestPermissionsResult(99, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_DENIED))
        assertEquals("permission denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(99, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_GRANTED))
        assertEquals(listOf(false, true), calls.filter { it.first == "setMyLocationEnabled" }.map { it.second[0] })
    }

    /** Starts the screen and hands it a map over a recording delegate, as the map fragment would. */
    private fun launch(intent: Intent): BranchListActivity {
        val activity = Robolectric.buildActivity(BranchListActivity::class.java, intent).setup().get()
        activity.onMapReady(GoogleMap(recorder(IGoogleMapDelegate::class.java)))
        return activity
    }

    private fun markers(): List<MarkerOptions> = calls.filter { it.first == "addMarker" }.map { it.second[0] as MarkerOptions }

    /** An implementation of the delegate interface that records each call; interfaces it returns record too. */
    private fun <T> recorder(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        calls += method.name to (args?.toList() ?: emptyList())
        when {
            method.returnType == java.lang.Boolean.TYPE -> false
            method.returnType.isInterface -> recorder(method.returnType)
            method.returnType.isPrimitive && method.returnType != Void.TYPE -> 0
            else -> null
        }
    })
}
