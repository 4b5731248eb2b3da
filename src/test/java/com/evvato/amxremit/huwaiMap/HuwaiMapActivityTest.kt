/*
 * Checks the map screen against the test server. It checks the markers for the server's kiosks or
 * branches, the title, and the map settings. It also checks how the screen handles the location
 * permission. The map is fetched through the map view's getMapAsync callback. The location comes
 * from Robolectric's shadow location manager.
 */
package com.evvato.amxremit.huwaiMap

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationManager
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.waitFor
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.MapView
import com.modernexchnage.omn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HuwaiMapActivityTest : ScreenTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun showsTheServersKiosksAsMarkersAndTheCameraFollowsTheFirstFix() {
        // Granted before the activity is created, so the screen turns on the location layer as it
        // starts.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(HuwaiMapActivity::class.java,
            Intent(app, HuwaiMapActivity::class.java).putExtra("isKiosk", true)).setup().get()
        assertEquals(app.getString(R.string.kiosk_locator), activity.supportActionBar!!.title)
        val map = map(activity)

        waitFor { map.markers.size == 2 }
        assertEquals(listOf("Muscat Grand Mall kiosk", "City Centre Qurum kiosk"), map.markers.map { it.title })
        assertEquals("Muscat Grand Mall, Bausher", map.markers[0].snippet)
        assertNotNull(map.mapStyle)
        assertTrue(map.isMyLocationEnabled)
        // Both the map toolbar and the my-location button must be turned off.
        assertFalse(map.uiSettings.isMapToolbarEnabled || map.uiSettings.isMyLocationButtonEnabled)
        // Before any location fix, the camera points at this fixed latitude.
        assertEquals(29.261892, map.cameraPosition.target.latitude, 1e-9)

        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.6; longitude = 58.5; time = 1 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        // The first fix moves the camera to the device's position at zoom 14.
        waitFor { map.cameraPosition.target.latitude == 23.6 }
        assertEquals(14f, map.cameraPosition.zoom)
    }

    @Test
    fun withoutThePermissionNoLocationLayerUntilItIsGranted() {
        val activity = Robolectric.buildActivity(HuwaiMapActivity::class.java).setup().get()
        val map = map(activity)
        assertEquals(app.getString(R.string.branch_locator), activity.supportActionBar!!.title)
        // Without the permission, the markers still load, but the location layer stays off and a
        // request with code 99 is made.
        waitFor { map.markers.size == 3 }
        assertFalse(map.isMyLocationEnabled)
        assertEquals(99, shadowOf(activity).lastRequestedPermission.requestCode)

        activity.onRequestPermissionsResult(99, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_DENIED))
        // A denial shows a toast and leaves the layer off.
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast())
        assertFalse(map.isMyLocationEnabled)

        // The permission is granted on the application before the result is delivered. This way
        // the app's permission state agrees with the granted result the screen handles.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(99, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_GRANTED))
        assertTrue(map.isMyLocationEnabled)
    }

    /** The map the screen's map view handed it. */
    private fun map(activity: HuwaiMapActivity): HuaweiMap {
        // getMapAsync may call back later, so the map is captured in a variable and the test waits
        // until it has been set.
        var map: HuaweiMap? = null
        activity.findViewById<MapView>(R.id.mapHW)!!.getMapAsync { map = it }
        waitFor { map != null }
        return map!!
    }
}
