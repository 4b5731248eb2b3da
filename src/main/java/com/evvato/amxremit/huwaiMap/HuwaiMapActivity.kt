/*
 * Shows a Huawei map for finding branches or kiosks, with the map's behaviour handed to
 * HuwaiMapViewModel. onCreate reads two optional intent flags, inflates the data-bound layout,
 * builds the view model and starts the MapView, which calls back into onMapReady. onMapReady sets
 * up the map, gives it to the view model, reports the location permission state and moves the
 * camera. The start, resume, stop and destroy lifecycle calls are forwarded to the MapView, and
 * onResume also sends a page-visited tracking event.
 */
package com.evvato.amxremit.huwaiMap

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import app.analytics.AnalyticsScreen
import app.transactions.ActivityHuwaiMapBinding
import locator.HuwaiMapViewModel
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.MapView
import com.huawei.hms.maps.MapsInitializer
import com.huawei.hms.maps.OnMapReadyCallback
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.MapStyleOptions
import com.modernexchnage.omn.R
import tracking.EventTracker
import tracking.TrackingEvent
import utils.AppUtils

class HuwaiMapActivity : BaseActivity(), OnMapReadyCallback {
    private lateinit var mBinding: ActivityHuwaiMapBinding
    private var viewModel: HuwaiMapViewModel? = null
    /**
     * Set from the "isRedirectedFromPartial" extra; when true, back goes through
     * AppNavigator.navigateBack instead of the default back handling.
     */
    private var redirectedFromPartial = false

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    override fun onBackPressed() {
        if (redirectedFromPartial) {
            AppNavigator.navigateBack(this)
        } else {
            super.onBackPressed()
        }
    }
    private var huaweiMap: HuaweiMap? = null
    private var mapView: MapView? = null
    /**
     * Set from the "isKiosk" extra; picks the toolbar title and is passed to the view model.
     */
    private var isKiosk: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys that are missing leave both flags at false.
        if (intent.extras != null) {
            val bundle = intent.extras
            if (bundle!!.containsKey("isRedirectedFromPartial")) {
                redirectedFromPartial =
                    bundle.getBoolean("isRedirectedFromPartial")

            }
            if (bundle.containsKey("isKiosk")) {
                isKiosk =
                    bundle.getBoolean("isKiosk")

            }

        }

        // The map SDK is initialized before setContentView inflates the layout that holds the
        // MapView.
        MapsInitializer.initialize(applicationContext)
        mBinding =
            DataBindingUtil.setContentView(this, R.layout.activity_huwai_map)
        // Built after the extras are read, so the view model gets the final isKiosk value.
        viewModel = HuwaiMapViewModel(this, isKiosk)
        mBinding.viewModel = viewModel

        val title = if(isKiosk)getString(R.string.kiosk_locator) else getString(R.string.branch_locator)
        showActionBar(mBinding.overviewToolbar!!.toolbar,title,true,false)

        mapView = findViewById(R.id.mapHW)
        // Restores the map state saved under mapViewBundleKey, if any
        var mapViewBundle = savedInstanceState?.getBundle(mapViewBundleKey)
        mapView!!.onCreate(mapViewBundle)
        // MapView.onCreate must come before getMapAsync; the callback lands in onMapReady.
        mapView!!.getMapAsync(this)
    }

    /**
     * Declared below onCreate, but property initializers run when the object is built, so the key
     * is set before onCreate reads it.
     */
    private val mapViewBundleKey = "MapViewBundleKey"

    override fun onDestroy() {
        super.onDestroy()
        mapView!!.onDestroy()
    }

    override fun onMapReady(map: HuaweiMap?) {
        huaweiMap = map
        huaweiMap!!.uiSettings.isMapToolbarEnabled = false
        huaweiMap!!.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                this, R.raw.map_style_json)
        )
        huaweiMap!!.uiSettings.isZoomControlsEnabled = true
        huaweiMap!!.uiSettings.isMyLocationButtonEnabled = false
        huaweiMap!!.isMyLocationEnabled = true
        // The map goes to the view model before the permission branch below, so onLocationGranted
        // or onLocationDenied can already use it.
        viewModel!!.setMap(huaweiMap!!)

        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        // Only checks the current permission state here; results of a permission request arrive in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            viewModel?.onLocationGranted()
            huaweiMap!!.isMyLocationEnabled = true
        } else {
            viewModel?.onLocationDenied()
        }
        val position = LatLng(29.261892, 48.084117)

        // Centres on a fixed coordinate at zoom level 4, after the permission handling above.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 4f)
        huaweiMap!!.animateCamera(cameraUpdate)
    }

    override fun onPause() {
        super.onPause()
        viewModel?.onPause()

   }

    /**
     * Only results carrying this code are handled; any other code falls into the empty else
     * branch.
     */
    private var permissionRequestCode = 99

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            this.permissionRequestCode -> {
                // An empty grantResults array, such as from a cancelled request, is treated as a
                // denial and shows the toast.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        viewModel?.onPermissionGranted()
                    }
                } else {
                    AppUtils.showToast(this, "permission denied", false) }

                return
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        mapView!!.onResume()
        try {
            // The logs map stays empty; only params get values.
            var params: HashMap<String, Any> = java.util.HashMap()
            var logs : HashMap<String, Any> = java.util.HashMap()
            params["pageName"] = AnalyticsScreen.BRANCH_LIST.name
            // customerId is added only when a user profile with a non-null id exists.
            SessionManager.getInstance(this).userProfile?.customerId?.let {
                params["customerId"] = it.toInt()
            }
            EventTracker.track(this, TrackingEvent("EVENT_PAGE_VISITED", params, logs))
        }catch (e: Exception){}
   }

    override fun onStart() {
        super.onStart()
        mapView!!.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView!!.onStop()
    }
}
