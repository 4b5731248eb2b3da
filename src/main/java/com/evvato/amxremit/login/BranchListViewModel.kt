/*
 * Connects the shared locator logic in LocatorViewModel to a Google map. The screen hands over the
 * map, then relays permission results and pause events. The base class calls back into the three
 * overrides to draw markers, show the user's location and move the camera.
 */
package com.evvato.amxremit.login

import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.model.BranchLocationModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import locator.LocatorViewModel

/**
 * The branch or kiosk locator on a Google map.
 */
class BranchListViewModel(activity: BaseActivity, kiosk: Boolean) : LocatorViewModel(activity, kiosk) {
    /**
     * Null until setGoogleMap runs. The overrides dereference it with !!, so they throw
     * NullPointerException if they are reached earlier.
     */
    private var googleMap: GoogleMap? = null

    fun setGoogleMap(googleMap: GoogleMap) {
        // The map is stored before onMapSet, so any override reached from that call already sees
        // it.
        this.googleMap = googleMap
        onMapSet()
    }

    fun onLocationPermissionAvailable() = followLocation()

    fun onLocationPermissionUnavailable() = requestLocationPermission()

    fun onLocationPermissionGranted() = onLocationAllowed()

    fun onActivityPaused() = stopFollowingLocation()

    override fun addMarker(place: BranchLocationModel) {
        googleMap!!.addMarker(MarkerOptions().position(LatLng(place.latitude, place.longitude))
            .title(place.name).snippet(place.address))
    }

    override fun showLocationLayer() {
        googleMap!!.isMyLocationEnabled = true
    }

    override fun moveCamera(latitude: Double, longitude: Double, zoom: Float) {
        googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), zoom))
    }
}
