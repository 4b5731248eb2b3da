/*
 * Shows a branch locator, or a kiosk locator when the "isKiosk" extra is true, on a Google map,
 * with BranchListViewModel holding the locator logic. onCreate reads the intent flags, binds the
 * view model, sets the toolbar title and asks the map fragment for the map. onMapReady later
 * configures the map, hands it to the view model and tells it whether fine location is already
 * granted. A permission result with code 99 notifies the view model on a grant or shows a message
 * on a denial, and back goes through AppNavigator when the screen was opened with
 * "isRedirectedFromPartial".
 */
package com.evvato.amxremit.login

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.modernexchnage.omn.R
import databinding.BranchListBinding
import app.analytics.AnalyticsScreen
import tracking.EventTracker
import tracking.TrackingEvent
import utils.AppUtils

class BranchListActivity : BaseActivity(), OnMapReadyCallback {

    private lateinit var binding: BranchListBinding

    /**
     * When true, back is routed through AppNavigator instead of the default back handling.
     */
    private var redirectedFromPartial: Boolean = false

    private var viewModel: BranchListViewModel? = null

    /**
     * Assigned only in onMapReady, so reading it before the map callback throws because it is
     * lateinit.
     */
    private lateinit var googleMap: GoogleMap
    /**
     * It picks the toolbar title and is passed to the view model, so it must be read from the
     * extras before the view model is built.
     */
    private var kiosk=false
    /**
     * Only permission results carrying this code are handled in onRequestPermissionsResult.
     */
    private var locationRequestCode=99

    /**
     * Create a list of test locations
     * @return an array list of test locations
     */
    fun createTestLocations(): ArrayList<Location> {
        // Adds four Location objects with fixed coordinates, named by the provider strings "One"
        // to "Four" in that order.
        val testLocations = ArrayList<Location>()

        var tempLocation = Location("One")
        tempLocation.latitude = 29.354278
        tempLocation.longitude = 47.663947
        testLocations.add(tempLocation)

        tempLocation = Location("Two")
        tempLocation.latitude = 29.300691
        tempLocation.longitude = 47.890905
        testLocations.add(tempLocation)

        tempLocation = Location("Three")
        tempLocation.latitude = 29.389308
        tempLocation.longitude = 47.979903
        testLocations.add(tempLocation)

        tempLocation = Location("Four")
        tempLocation.latitude = 29.347600
        tempLocation.longitude = 48.094579
        testLocations.add(tempLocation)

        return testLocations
    }


    /**
     * A handler for when the map is ready.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                this,
                R.raw.map_style_json
            )
        )
        googleMap.uiSettings.isZoomControlsEnabled = true
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        // My-location starts off and is turned on below only after fine location is confirmed
        // granted.
        googleMap.isMyLocationEnabled = false

        createTestLocations()

        LatLngBounds.Builder()

        // The map is handed to the view model before either permission callback below runs.
        viewModel?.setGoogleMap(googleMap)
        // The check runs at map-ready time because turning on the my-location layer needs both the
        // map and the permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            viewModel?.onLocationPermissionAvailable()
            googleMap.isMyLocationEnabled = true

        }else{
            viewModel?.onLocationPermissionUnavailable()
        }
    }

    override fun onBackPressed() {
        if(redirectedFromPartial) {
            AppNavigator.navigateFromBranchList(this)
        }else{
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Both flags keep their false default when the extras or their keys are missing.
        if(intent.extras!=null) {
            if(intent.extras!=null && intent.extras!!.containsKey("isRedirectedFromPartial")) {
                redirectedFromPartial = intent.extras!!.getBoolean("isRedirectedFromPartial")
            }
            if(intent.extras!=null && intent.extras!!.containsKey("isKiosk")) {
                kiosk = intent.extras!!.getBoolean("isKiosk")
            }
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_branch_list)
        // Built after the extras are read, so kiosk already holds the intent value.
        viewModel = BranchListViewModel(this,kiosk)
        binding.setViewModel(viewModel)

        if(kiosk) {
            showActionBar(
                binding.toolbar,
                getString(R.string.kiosk_locator), true, false)
        }else {
            showActionBar(
                binding.toolbar,
                getString(R.string.branch_locator), true, false)
        }
        // Start the map configuration
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is called later, after the view model exists, because the view model is
        // assigned earlier in onCreate.
        mapFragment.getMapAsync(this)
    }

    override fun onPause() {
        super.onPause()
        // Lets the view model react to the screen leaving the foreground.
        viewModel?.onActivityPaused()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == locationRequestCode) {
            // Only the first result is examined, and an empty array, as after a cancelled request,
            // counts as a denial and shows the message.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The permission is checked again before the view model is told about the grant.
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    viewModel?.onLocationPermissionGranted()
                }
            } else {
                AppUtils.showMessage(this, "permission denied", false)
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // Sends a page-visited event for BRANCH_LIST, adding the customer id as an Int when the
        // profile has one, and any exception is swallowed so the resume goes on.
        try {
            val eventValueMap: HashMap<String, Any?> = HashMap()
            eventValueMap["pageName"] =
                AnalyticsScreen.BRANCH_LIST.name
            if (SessionManager.getInstance(this).userProfile != null) {
                val userProfile = SessionManager.getInstance(this).userProfile!!
                if (userProfile.customerId != null) {
                    eventValueMap["customerId"] = userProfile.customerId.toInt()
                }
            }
            val sourceDataMap: HashMap<String, Any?> = HashMap()
            val trackingEvent = TrackingEvent("EVENT_PAGE_VISITED", eventValueMap, sourceDataMap)
            EventTracker.trackEvent(this, trackingEvent)
        } catch (e: Exception) {
        }
    }

}
