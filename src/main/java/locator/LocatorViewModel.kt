/*
 * Shared logic of the branch and kiosk locators, with drawing left to three abstract hooks.
 * Loading starts in the constructor. Markers are drawn by showPlaces, which both the server answer
 * and onMapSet call, so whichever of the two comes last does the drawing. Location follows a
 * permission round trip: requestLocationPermission asks, the screen reports back,
 * onLocationAllowed turns on the layer and starts updates, and stopFollowingLocation ends them.
 */
package locator

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.model.BranchLocationModel
import com.google.gson.Gson
import org.json.JSONObject
import utils.AppUtils

/**
 * What the branch and kiosk locators share, whichever map draws them: loads the places from the
 * server and marks each on the map once both are there, asks for the location permission, and
 * while it is held shows the location layer and brings the camera to the device's first fix.
 */
abstract class LocatorViewModel(protected val activity: BaseActivity, kiosk: Boolean) {
    /**
     * The branches, or kiosks, the server listed; empty until it answers
     */
    val places = ArrayList<BranchLocationModel>()
    private var loaded = false
    private var mapSet = false
    /**
     * Set on the first fix and never reset, so only that fix moves the camera, and resuming the
     * screen does not recentre it.
     */
    private var located = false
    private val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * A single listener instance serves both providers, so the one removeUpdates call in
     * stopFollowingLocation cancels both.
     */
    private val locationListener = LocationListener { onLocation(it) }

    init {
        // The type goes in the query string; for example, kiosk true gives /branches?type=kiosk.
        val type = if (kiosk) "kiosk" else "branch"
        ApiClient.send("GET", "/branches?type=$type", null, object : ApiCallbacks.ResponseCallback<JSONObject, ApiError> {
            override fun onError(error: ApiError?) {
                AppUtils.showMessageDialog(activity, error?.message ?: "")
            }

            override fun onResponse(result: JSONObject?, response: ApiResponse?) {
                // Each entry is turned back into text and parsed by Gson into a
                // BranchLocationModel, so places keeps the server's order.
                val list = result!!.getJSONArray("branches")
                for (i in 0 until list.length()) {
                    places.add(Gson().fromJson(list.getJSONObject(i).toString(), BranchLocationModel::class.java))
                }
                // Set only after every place is added, so showPlaces never draws a partial list.
                loaded = true
                showPlaces()
            }
        })
    }

    protected abstract fun addMarker(place: BranchLocationModel)

    protected abstract fun showLocationLayer()

    protected abstract fun moveCamera(latitude: Double, longitude: Double, zoom: Float)

    /**
     * The subclass has its map
     */
    protected fun onMapSet() {
        mapSet = true
        showPlaces()
    }

    private fun showPlaces() {
        // If the map comes after the list, onMapSet draws the markers; if the list comes after,
        // onResponse does; before both have happened, nothing is drawn.
        if (loaded && mapSet) places.forEach { addMarker(it) }
    }

    /**
     * Asks for the location permission; the screen gets the answer under [LOCATION_REQUEST_CODE]
     */
    protected fun requestLocationPermission() {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            LOCATION_REQUEST_CODE)
    }

    /**
     * The permission was just granted: show the location layer and follow the location
     */
    protected fun onLocationAllowed() {
        showLocationLayer()
        followLocation()
    }

    /**
     * Listens to the enabled location providers; the permission is held
     */
    protected fun followLocation() {
        // Both GPS and network are tried and a disabled provider is skipped. With both disabled no
        // fix arrives and the camera stays where it is.
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (locationManager.isProviderEnabled(provider)) {
                // Updates come at intervals of about 10 s and after moves of at least 50 m. They
                // are delivered on the main looper, because the callback moves the map's camera.
                locationManager.requestLocationUpdates(provider, 10_000L, 50f, locationListener, Looper.getMainLooper())
            }
        }
    }

    protected fun stopFollowingLocation() {
        locationManager.removeUpdates(locationListener)
    }

    /**
     * The first fix brings the camera to the device; later ones leave it where the user moved it
     */
    private fun onLocation(location: Location) {
        if (located) return
        located = true
        moveCamera(location.latitude, location.longitude, 14f)
    }

    companion object {
        const val LOCATION_REQUEST_CODE = 99
    }
}
