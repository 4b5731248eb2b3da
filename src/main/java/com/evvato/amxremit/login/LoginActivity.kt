/*
 * Runs the login screen. onCreate builds a LoadingDialog and a LoginViewModel bound to the layout,
 * shows the flavor view, asks for fine location together with USE_BIOMETRIC, and shows the quick
 * login view only when the session has quick login enabled. A permission result with code 99 calls
 * AppController.onPermissionsGranted. A result from request 2222 with RESULT_OK stores the
 * returned token in SessionManager, puts the civil id into the view model and shows a
 * security-check dialog. Back may post an IDLE analytics event before handing navigation to
 * AppNavigator, and every resume notifies the view model and sends a page-visited event.
 */
package com.evvato.amxremit.login

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.evvato.amxremit.AppController
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.model.EventModel
import com.modernexchnage.omn.R
import databinding.LoginBinding
import loginflow.LoginViewModel
import app.analytics.AnalyticsScreen
import tracking.EventTracker
import tracking.TrackingEvent
import utils.AnalyticsManager
import utils.AppUtils
import utils.LoadingDialog

class LoginActivity : BaseActivity() {

    private lateinit var binding: LoginBinding

    private var viewModel: LoginViewModel? = null

    /**
     * Created first thing in onCreate; since it is lateinit, any access before that throws.
     */
    lateinit var loadingDialog:LoadingDialog

    /**
     * Becomes true on the first resume and is never reset.
     */
    private var resumed = false
    /**
     * A reused buffer that is cleared before each IDLE post, so a single back press sends just one
     * event.
     */
    private val events = ArrayList<EventModel>()
    private var pendingEvents: ArrayList<EventModel> = ArrayList()

    private var itemSet: MutableSet<Any> = HashSet()

    private val locationRequestCode = 99
    /**
     * Returns true only when both fine location and USE_BIOMETRIC are granted; otherwise it starts
     * a request and returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    fun checkLocationPermissions(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this,Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        // Whether to show the rationale depends only on fine location, yet both paths request the
        // two permissions with the same code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Show a rationale to the user explaining why the permission is needed
            AlertDialog.Builder(this)
                .setTitle(R.string.title_location_permission)
                .setMessage(R.string.text_location_permission)
                .setPositiveButton(R.string.btn_ok) { _, _ ->
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.USE_BIOMETRIC),
                        locationRequestCode)
                }
                .create()
                .show()
        } else {
            // Request the permission
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.USE_BIOMETRIC),
                locationRequestCode)
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code or result code is ignored here.
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            val token = data!!.getStringExtra("token")
            // The token is saved to the session before the civil id is set on the view model and
            // the confirmation dialog is shown.
            SessionManager.getInstance(this).saveToken(token)
            val civilId = data.getStringExtra("civilId")
            viewModel?.civilId?.set(civilId)
            val message = resources.getString(R.string.security_check_msg)
            AppUtils.showMessageDialog(this, message)
        }
    }
    override fun onBackPressed() {
        // The IDLE event is posted only when the view model exists and reports that idle should be
        // sent.
        if(viewModel != null && viewModel!!.shouldNotifyIdle()){
            events.clear()
            var model = EventModel("IDLE", "true")
            events.add(model)
            AnalyticsManager.getInstance().postEvents(AnalyticsManager.eventKey, events)
        }
        // Every back press goes through AppNavigator, and super.onBackPressed is not called.
        AppNavigator.navigateFromLogin(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingDialog= LoadingDialog(this)


        binding = DataBindingUtil.setContentView(this, R.layout.activity_login)
        viewModel = LoginViewModel(this)
        binding.setViewModel(viewModel)

        updateVisibility()
        checkLocationPermissions()
        if (SessionManager.getInstance(this).isQuickLoginEnabled()) {
            binding.quickLoginView.visibility = View.VISIBLE
        } else {
            binding.quickLoginView.visibility = View.GONE
        }
    }

    /**
     * Both branches set flavorView to VISIBLE, so the view is shown whatever the two flags hold.
     */
    private fun updateVisibility() {
        val kuwait = "oman" == "kuwait"
        val oman = "oman" == "oman"
        if (kuwait or oman) {
            binding.flavorView.visibility = View.VISIBLE
        } else {
            binding.flavorView.visibility = View.VISIBLE
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray
    ) {
        if (requestCode == locationRequestCode) {
            // Only the first result is checked, and the next condition accepts either permission,
            // so AppController is notified once fine location is granted even if USE_BIOMETRIC is
            // not.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED) {
                    AppController.onPermissionsGranted(this)
                }
            }
        }
    }

    override fun onResume() {
        // The view model is told about the resume before super.onResume runs.
        viewModel?.onScreenResumed()
        super.onResume()
        if (!resumed) {
            resumed = true
        }
        // Sends a page-visited event for LOGIN, adding the customer id as an Int when a profile
        // holds one, and any exception is swallowed so the resume completes.
        try {
            val eventValueMap: HashMap<String, Any?> = HashMap()
            eventValueMap["pageName"] =
                AnalyticsScreen.LOGIN.name
            if (SessionManager.getInstance(this).userProfile != null) {
                val userProfile = SessionManager.getInstance(this).userProfile!!
                if (userProfile.customerId != null) {
                    eventValueMap["customerId"] = userProfile.customerId.toInt()
                }
            }
            val sourceDataMap: HashMap<String, Any?> = HashMap()
            val trackingEvent = TrackingEvent("EVENT_PAGE_VISITED", eventValueMap, sourceDataMap)
            EventTracker.trackEvent(this, trackingEvent)
        } catch (e: java.lang.Exception) {
        }
    }

}
