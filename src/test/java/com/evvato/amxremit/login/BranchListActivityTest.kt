/*
 * Launches the branch-locator map screen and reads what it drew from StandInMap.latest() and from
 * the GoogleMap that its map fragment hands out. With location permission granted up front, the
 * screen shows the server's three branches with a style, the location layer and set UI options.
 * Its camera then jumps to the first location fix at zoom 14. The isKiosk extra switches the title
 * and the markers to kiosks. With isRedirectedFromPartial, back finishes the screen. Without the
 * permission, the screen asks for it with request code 99 and turns the location layer on only
 * after a grant.
 */
package com.evvato.amxremit.login

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationManager
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.waitFor
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.internal.StandInMap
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
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class BranchListActivityTest : ScreenTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun showsTheServersBranchesAsMarkersWithTheLocationLayerAndTheCameraFollowsTheFirstFix() {
        // The grant comes before launch, so the screen can turn the location layer on without
        // asking.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val activity = launch(Intent(app, BranchListActivity::class.java))
        assertEquals(app.getString(R.string.branch_locator), activity.supportActionBar!!.title)
        val map = map(activity)

        // Markers arrive after the server replies, so the test polls until all three are placed
        // instead of reading them at once.
        waitFor { StandInMap.latest().markers.size == 3 }
        val markers = StandInMap.latest().markers
        assertEquals(listOf("Ruwi branch", "Seeb branch", "Sohar branch"), markers.map { it.title })
        // The 1e-9 delta allows for rounding in the double.
        assertEquals(58.5450, markers[0].position.longitude, 1e-9)
        assertNotNull(StandInMap.latest().mapStyle)
        assertTrue(map.isMyLocationEnabled)
        assertTrue(map.uiSettings.isZoomControlsEnabled)
        // With ||, either the toolbar or the my-location button being on fails the check.
        assertFalse(map.uiSettings.isMapToolbarEnabled || map.uiSettings.isMyLocationButtonEnabled)

        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.6; longitude = 58.5; time = 1 }
        // The simulated fix goes through the shadow LocationManager; the camera move that follows
        // is asynchronous, hence the wait.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        waitFor { map.cameraPosition?.target?.latitude == 23.6 }
        assertEquals(14f, map.cameraPosition.zoom)
    }

    @Test
    fun kioskExtraListsTheKiosksAndBackFromPartialFinishes() {
        val activity = launch(Intent(app, BranchListActivity::class.java)
            .putExtra("isKiosk", true).putExtra("isRedirectedFromPartial", true))
        assertEquals(app.getString(R.string.kiosk_locator), activity.supportActionBar!!.title)

        waitFor { StandInMap.latest().markers.size == 2 }
        assertEquals(listOf("Muscat Grand Mall kiosk", "City Centre Qurum kiosk"), StandInMap.latest().markers.map { it.title })
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutThePermissionItIsAskedForAndOnlyAGrantShowsTheLocationLayer() {
        val activity = launch(Intent(app, BranchListActivity::class.java))
        val map = map(activity)
        // No permission was granted, so the screen made its request during launch.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(99, request.requestCode)
        assertEquals(listOf(ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        assertFalse(map.isMyLocationEnabled)

        // A denial shows the "permission denied" dialog and leaves the location layer off.
        activity.onRequestPermissionsResult(99, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_DENIED))
        assertEquals("permission denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(map.isMyLocationEnabled)

        // The app is granted the permission as well, so a permission check by the screen agrees
        // with the result passed in.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(99, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_GRANTED))
        assertTrue(map.isMyLocationEnabled)
    }

    /** Starts the screen as the host does. */
    private fun launch(intent: Intent) = Robolectric.buildActivity(BranchListActivity::class.java, intent).setup().get()

    /** The map the screen's map fragment handed over. */
    private fun map(activity: BranchListActivity): GoogleMap {
        // getMapAsync delivers the map through a callback, so it lands in this local variable and
        // the helper polls until it is set; after the wait, the !! cannot fail.
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        waitFor { map != null }
        return map!!
    }
}
