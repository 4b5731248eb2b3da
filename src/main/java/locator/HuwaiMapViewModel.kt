/*
 * Plugs a HuaweiMap into LocatorViewModel. The three draw hooks act on the map, and the public
 * methods forward the screen's map-ready, permission and pause events to the base class. setMap
 * must be called before any permission callback, because every hook needs the map.
 */
package locator

import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.model.BranchLocationModel
import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.MarkerOptions

/**
 * The branch or kiosk locator on a Huawei map.
 */
class HuwaiMapViewModel(activity: BaseActivity, kiosk: Boolean) : LocatorViewModel(activity, kiosk) {
    private var map: HuaweiMap? = null

    fun setMap(map: HuaweiMap) {
        this.map = map
        // Marks the map as ready, which adds the markers at once if the places have already
        // loaded.
        onMapSet()
    }

    fun onLocationGranted() = followLocation()

    fun onLocationDenied() = requestLocationPermission()

    fun onPermissionGranted() = onLocationAllowed()

    fun onPause() = stopFollowingLocation()

    override fun addMarker(place: BranchLocationModel) {
        map!!.addMarker(MarkerOptions().position(LatLng(place.latitude, place.longitude))
            .title(place.name).snippet(place.address))
    }

    override fun showLocationLayer() {
        map!!.isMyLocationEnabled = true
    }

    override fun moveCamera(latitude: Double, longitude: Double, zoom: Float) {
        map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), zoom))
    }
}
