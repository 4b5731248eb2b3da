/*
 * Drives the landing screen through a chain of steps that restarts on every resume: it loads the
 * user profile, then the artwork, then attaches a realtime database listener that decides whether
 * to show an update, maintenance or rooted-device dialog. The loading dialog opens when the
 * profile request starts and closes once the database step is reached, whether or not the earlier
 * requests succeeded. Location updates start only once fine location permission is granted, either
 * at creation, after the profile response or in the permission result callback. onPause undoes the
 * registrations made while resumed, and onStop releases the location service binding.
 */
package com.evvato.amxremit.landing

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evvato.amxremit.AppController
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager as SessionPreferences
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ArtworkApi
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.apiclient.requests.ProfileApi
import com.evvato.amxremit.databinding.LandingBinding
import com.evvato.amxremit.model.AppDetail
import com.evvato.amxremit.model.ArtworkModel
import com.evvato.amxremit.model.HotPointsModel
import com.evvato.amxremit.model.UserProfile
import utils.AppUtils
import com.evvato.amxremit.utils.DebugLogger
import com.evvato.amxremit.utils.DialogHelper
import com.evvato.amxremit.utils.LocationReceiver
import com.evvato.amxremit.utils.LocationUpdatesService
import com.evvato.amxremit.utils.RootDetector
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.modernexchnage.omn.R
import org.json.JSONObject
import permissions.PermissionCallback
import permissions.PermissionHelper

class LandingActivity : BaseActivity() {
    /**
     * The binder
     */
    private lateinit var binding: LandingBinding

    /**
     * The viewModel
     */
    private lateinit var viewModel: LandingViewModel

    /**
     * The database
     */
    private var database: DatabaseReference? = null

    /**
     * The listener on the database, removed on pause
     */
    private var databaseListener: ValueEventListener? = null

    /**
     * the rooted dialog
     */
    private var rootedDialog: DialogHelper? = null

    /**
     * the dialog helper;
     */
    private lateinit var dialogHelper: DialogHelper

    /**
     * the permission request code
     */
    private val permissionRequestCode = 99

    /**
     * the location service
     */
    private var locationService: LocationUpdatesService? = null

    /**
     * the location receiver
     */
    private var locationReceiver: LocationReceiver? = null

    /**
     * True only between onServiceConnected and either onServiceDisconnected or onStop, so onStop
     * unbinds at most once per connection.
     */
    private var bound: Boolean = false

    /**
     * Flag for the artwork shown
     */
    private var artworkShown: Boolean = false

    /**
     * Whether the loading dialog is showing
     */
    private var loading: Boolean = false

    /**
     * Returns no fragment to the base activity, so this screen adds none of its own.
     */
    override fun getFragment(): Fragment? {
        return null
    }

    /**
     * The debug logger
     */
    private var logger: DebugLogger? = null

    /**
     * This will handle the service connection now
     */
    private var serviceConnection = object : ServiceConnection {
        // Runs when the service is lost unexpectedly; clearing the reference and the flag keeps
        // onStop from unbinding a connection that is already gone.
        override fun onServiceDisconnected(name: ComponentName?) {
            locationService = null
            this@LandingActivity.bound = false
        }

        // The cast assumes the service returns a LocationUpdatesService.LocationBinder; any other
        // binder type would throw a ClassCastException here.
        override fun onServiceConnected(name: ComponentName?, binderService: IBinder?) {
            locationService = (binderService as LocationUpdatesService.LocationBinder).getService()
            this@LandingActivity.bound = true
        }

    }

    /**
     * Will load the artwork and show the details we need
     */
    private fun loadArtwork() {

        // Both callbacks end by calling initDatabase, so the database step runs whether the
        // artwork request succeeds, fails or returns unparseable data.
        ArtworkApi().fetch(object : ApiCallbacks.ResponseCallback<JSONObject, ApiError> {
            override fun onResponse(data: JSONObject?, response: ApiResponse?) {
                AppUtils.appLogger.log("ARTWORK", "" + data)

                val gson = Gson()
                try {
                    // A null body or a missing "artwork" array throws here; the catch below
                    // absorbs it and initDatabase still runs.
                    val array = data!!.getJSONArray("artwork")

                    val artworks = ArrayList<ArtworkModel>()

                    // Private preferences keyed by image URL record which artworks were already
                    // queued for display on this device.
                    val sharedPrefs = getSharedPreferences("ARTWORK", Context.MODE_PRIVATE)

                    for (i in 0 until array.length()) {
                        val json = array.getJSONObject(i)
                        val model = gson.fromJson<ArtworkModel>(json.toString(), ArtworkModel::class.java)
                        // An artwork is queued when its URL has no entry or its entry is false,
                        // and its entry is then set to true, so each URL is shown once.
                        if (sharedPrefs.contains(model.imageUrl)) {
                            // For example, with three artworks where two URLs are already stored
                            // as true, only the third is added and marked.
                            if (!sharedPrefs.getBoolean(model.imageUrl, false)) {
                                sharedPrefs.edit().putBoolean(model.imageUrl, true).apply()
                                artworks.add(model)
                            }
                        } else {
                            // URLs are marked true before any dialog appears and whether or not
                            // artworkShown is set, so artwork fetched on a later resume is marked
                            // but never shown by this instance.
                            sharedPrefs.edit().putBoolean(model.imageUrl, true).apply()
                            artworks.add(model)
                        }
                    }

                    // An empty list, meaning every URL was seen before, shows nothing.
                    if (artworks.size > 0) {
                        // artworkShown is never reset, so at most one artwork dialog opens per
                        // activity instance across repeated resumes.
                        if (!artworkShown) {
                            DialogHelper(this@LandingActivity).showArtwork(artworks)
                            artworkShown = true
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }


                initDatabase()
            }

            // A failed artwork request skips the dialog but still continues the chain into the
            // database step.
            override fun onError(error: ApiError?) {
                AppUtils.appLogger.log("ARTWORK", "" + error)
                initDatabase()
            }
        })

    }

    /**
     * Loads the user profile and then the artwork
     */
    private fun loadUserProfile() {
        // The profile request is built on each call, and loadUserProfile runs on every onResume.
        val userApi = ProfileApi(40.toString(), this@LandingActivity)
        val gson = Gson()
        var userProfile: UserProfile

        // The loading flag stops a second loading dialog when onResume runs again before
        // initDatabase or onError has cleared it.
        if (!loading) {
            dialogHelper.show(getString(R.string.label_loading))
            loading = true
        }

        userApi.fetch(this, object : ApiCallbacks.ResponseCallback<JSONObject, ApiError> {
            override fun onResponse(data: JSONObject?, response: ApiResponse?) {
                // A null body skips parsing and saving, and goes straight to the artwork step.
                if (data != null) {
                    try {
                        //parse the profile from the server
                        userProfile = UserProfile()
                        // Starts from the stored profile when one exists, so fields the server
                        // does not send here are kept and only the fields set below are
                        // overwritten.
                        if (SessionPreferences.getInstance(this@LandingActivity).userProfile != null) {
                            userProfile = SessionPreferences.getInstance(this@LandingActivity).userProfile!!
                        }

                        //set the profile as well
                        userProfile.tenant = data.getString("tenant")
                        // getString throws if a key is absent; since saving happens further down,
                        // a missing key leaves the stored profile unchanged.
                        userProfile.tenantCode = data.getString("tenantCode")

                        val hots = ArrayList<HotPointsModel>()
                        // Hot points are replaced only when the array exists and has at least one
                        // entry, so an empty or missing array keeps the previous list.
                        if (data.has("hotPoints")) {
                            val hotPoints = data.getJSONArray("hotPoints")
                            for (i in 0 until hotPoints.length()) {
                                hots.add(gson.fromJson(hotPoints.getJSONObject(i).toString(),
                                        HotPointsModel::class.java))
                            }

                            if (hots.size > 0) {

                                userProfile.hotPoints = hots
                            }

                        }

                        // These three keys are required as well; any of them missing throws before
                        // the save.
                        userProfile.notifyRangeLong = data.getString("notifyRangeLong")
                        userProfile.notifyRangeShort = data.getString("notifyRangeShort")
                        userProfile.notificationGap = data.getString("notificationGap")

                        //save user profile
                        val profileData = gson.toJson(userProfile)
                        val json = JSONObject(profileData)
                        // The merged profile goes through Gson and back into a JSONObject because
                        // the session stores profiles in JSON form.
                        SessionPreferences.getInstance(this@LandingActivity).saveUserProfile(json)

                        AppUtils.appLogger.log("USer", "" + SessionPreferences.getInstance(this@LandingActivity).userProfile!!.hotPoints.toString())

                        // checkLocationPermission also asks for the permission when it is missing,
                        // so this call can raise a permission prompt; location updates then start
                        // from onRequestPermissionsResult instead.
                        if (checkLocationPermission()) {
                            logger!!.log(AppUtils.appLogger.formatDate(System.currentTimeMillis(),
                                    "dd-MM-yyyy HH:mm:ss") + ": Location Permission already given")
                            AppController.startLocationUpdates(this@LandingActivity)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // The finally block makes the artwork step run even when parsing or saving
                        // fails.
                        loadArtwork()
                    }
                } else {
                    loadArtwork()
                }

            }

            // Only this failure path closes the loading dialog before the artwork step; on the
            // success path it stays open until initDatabase.
            override fun onError(error: ApiError?) {
                dialogHelper.dismiss()
                loading = false
                loadArtwork()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogHelper = DialogHelper(this)
        // The layout is bound before the view model is attached, and the binding must exist before
        // any view state is set.
        binding = DataBindingUtil.setContentView<LandingBinding>(this, R.layout.activity_landing)
        viewModel = LandingViewModel(this)
        binding.viewModel = viewModel

        logger = DebugLogger()

        // The storage permission request runs at most once per creation; the callback given here
        // does nothing when it is granted.
        if (!PermissionHelper.isGranted(WRITE_EXTERNAL_STORAGE)) {
            PermissionHelper.request(this, WRITE_EXTERNAL_STORAGE, PermissionGrantedAction())
        }

        // If the permission is missing, this call starts the request, and
        // onRequestPermissionsResult continues the flow with the same request code.
        if (checkLocationPermission()) {
            logger!!.log(AppUtils.appLogger.formatDate(System.currentTimeMillis(),
                    "dd-MM-yyyy HH:mm:ss") + ": Location Permission already given")
            AppController.startLocationUpdates(this)

        }
    }

    /**
     * Removes the registrations made while the screen is in the foreground; the next onResume
     * reloads the profile, which leads back to initDatabase and adds the listener again.
     */
    override fun onPause() {
        if (locationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver!!)
        }
        // Without this removal, each resume would stack one more listener on the root reference,
        // and each would react to every change.
        databaseListener?.let { database?.removeEventListener(it) }
        super.onPause()
    }

    /**
     * Only results carrying this activity's location request code are handled; other codes, such
     * as the storage request made through PermissionHelper, are ignored here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // An empty result array, which comes back when the request is interrupted, counts as a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After a grant this check returns true without prompting again, so it serves here
                // as a confirmation before location updates start.
                if (checkLocationPermission()) {
                    logger!!.log(AppUtils.appLogger.formatDate(System.currentTimeMillis(),
                            "dd-MM-yyyy HH:mm:ss") + ": Location Permission granted")
                    AppController.startLocationUpdates(this)
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The flag on the AppController instance is cleared before the profile request starts the
        // load chain.
        AppController.getInstance().inBackground = false
        loadUserProfile()
    }

    override fun onStop() {
        // Checking the flag avoids unbinding a connection that is not bound, which the platform
        // rejects with an exception.
        if (bound) {
            unbindService(serviceConnection)
            bound = false
        }
        super.onStop()
    }

    /**
     * Checks the location permission and requests it when it is missing
     */
    fun checkLocationPermission(): Boolean {
        // Returns true only when fine location is already granted; otherwise it starts a request
        // and returns false, and the outcome arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // When the platform says an explanation is due, the request waits until the user taps
            // the button on the explanatory dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder(this).setTitle(R.string.title_location_permission)
                        .setMessage(R.string.text_location_permission)
                        .setPositiveButton(R.string.btn_ok,
                                DialogInterface.OnClickListener { dialog, which ->
                                    ActivityCompat.requestPermissions(this@LandingActivity,
                                            arrayOf(ACCESS_FINE_LOCATION),
                                            getPermissionRequestCode())
                                }).create().show()


            } else {
                // Without a pending explanation, the request goes out at once under the same code
                // that onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this, arrayOf(ACCESS_FINE_LOCATION),
                        permissionRequestCode)


            }
            return false
        } else {
            return true
        }
    }

    /**
     * This will returns the request code for the permission request
     */
    fun getPermissionRequestCode(): Int {
        // Lets the dialog listener inside checkLocationPermission use the same code as the direct
        // request path.
        return permissionRequestCode
    }

/**
 * Initialize all the firebase Database related stuff
 */
    fun initDatabase() {

        // Runs before FirebaseDatabase.getInstance so that the default app exists when the
        // database is first reached.
        FirebaseApp.initializeApp(this)

        // This method is the end of the load chain on every path, so closing the loading dialog
        // and clearing the flag here means the next resume can show it again.
        dialogHelper.dismiss()
        loading = false;

        val firebaseDatabase = FirebaseDatabase.getInstance()

        database = firebaseDatabase.reference

        // On a device reported as rooted, no listener is added; the only dialog button closes the
        // activity.
        if (!RootDetector.isRooted()) {

            val postListener = object : ValueEventListener {

                // A cancelled read, such as one refused by database rules, only closes the loading
                // state and shows no dialog.
                override fun onCancelled(databaseError: DatabaseError) {

                    dialogHelper.dismiss()
                    loading = false;

                }


                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    try {

                        dialogHelper.dismiss()
                        loading = false;

                        // The whole root snapshot is mapped to AppDetail, so appDetails is null
                        // when the database root is empty.
                        val appDetails = dataSnapshot.getValue(AppDetail::class.java)
                        // Given the literal checks below, only the third branch matches, so these
                        // stay at -1, false, an empty string and false.
                        var appVersion = -1
                        var force = false
                        var redirectionURl = ""
                        var isServerDown = false
                        // the region of this build is "oman"
                        if ("oman".contains("bahrain")) {
                            appVersion = appDetails!!.bahrain_app_version
                            force = appDetails!!.bahrain_force_update
                            redirectionURl = appDetails.bahrain_redirection_url
                            isServerDown = appDetails!!.isServerDownBahrain
                        } else if ("oman".contains("kuwait")) {
                            appVersion = appDetails!!.app_version
                            force = appDetails.force_update
                            redirectionURl = appDetails.redirection_url
                            isServerDown = appDetails.isServerDown
                        } else if ("oman".contains("oman")) {
                            isServerDown = false
                        }
                        if (!isServerDown) {
                            // With appVersion at -1, this branch is taken whenever the snapshot is
                            // empty or the stored version is at least -1, and it ends in the
                            // return below.
                            if (appDetails == null || appVersion <= SessionPreferences.getInstance(this@LandingActivity).getAppVersion()) {
                                // Compares against the installed versionCode and the values saved
                                // by an earlier snapshot, not the snapshot just received.
                                val installedVersion = packageManager.getPackageInfo(packageName, 0).versionCode
                                val storedVersion = SessionPreferences.getInstance(this@LandingActivity).getAppVersion()
                                val storedRedirectionUrl = SessionPreferences.getInstance(this@LandingActivity).getRedirectionUrl()

                                val storedForceUpdate = SessionPreferences.getInstance(this@LandingActivity).isForceUpdate()
                                // For example, a stored version of 12 against an installed
                                // versionCode of 10 shows the update dialog, while 10 or less
                                // shows nothing.
                                if (storedVersion > installedVersion) {

                                    // A forced update shows a dialog with only the update button,
                                    // which has no dismiss option; the other branch adds a second
                                    // button that only dismisses.
                                    if (storedForceUpdate) {
                                        rootedDialog = DialogHelper(this@LandingActivity)
                                        rootedDialog!!.showDialog(getString(R.string.update),
                                                getString(R.string.message_update),
                                                getString(R.string.btn_update),
                                                View.OnClickListener {
                                                    val appPackageName = packageName // getPackageName() from Context or Activity object
                                                    try {
                                                        // Opens the saved redirection URL; if no app can
                                                        // handle it, the fallback opens the store details
                                                        // page built from this package name.
                                                        startActivity(Intent(Intent.ACTION_VIEW,
                                                                Uri.parse(storedRedirectionUrl)))

                                                    } catch (anfe: ActivityNotFoundException) {
                                                        startActivity(Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)))
                                                    }
                                                    rootedDialog!!.dismiss()
                                                })

                                    } else {
                                        rootedDialog = DialogHelper(this@LandingActivity)
                                        rootedDialog!!.showDialog(getString(R.string.update),
                                                getString(R.string.message_update),
                                                getString(R.string.btn_update),
                                                View.OnClickListener {
                                                    val appPackageName = packageName // getPackageName() from Context or Activity object
                                                    try {
                                                        startActivity(Intent(Intent.ACTION_VIEW,
                                                                Uri.parse(storedRedirectionUrl)))

                                                    } catch (anfe: ActivityNotFoundException) {
                                                        startActivity(Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)))
                                                    }
                                                    rootedDialog!!.dismiss()
                                                }, View.OnClickListener {
                                            rootedDialog!!.dismiss()
                                        })
                                    }


                                }
                                // Returning here keeps the block below, which saves the new
                                // values, from running when the snapshot is not newer than the
                                // stored version.
                                return
                            }
                            // Reached only with a non-null snapshot whose version is newer than
                            // the stored one, and it needs a non-empty URL and a positive version.
                            if (!TextUtils.isEmpty(redirectionURl) && appVersion > 0) {
                                val installedVersion = packageManager.getPackageInfo(packageName, 0).versionCode
                                // The saved values let later snapshots that are not newer fall
                                // into the branch above; for example, after saving 15 with 12
                                // installed, a repeat of 15 still prompts through the
                                // stored-version check.
                                SessionPreferences.getInstance(this@LandingActivity).setAppVersion(appVersion)
                                SessionPreferences.getInstance(this@LandingActivity).setForceUpdate(force)
                                SessionPreferences.getInstance(this@LandingActivity).setRedirectionUrl(redirectionURl)
                                // The comparison uses the value just received; with 15 received
                                // and 15 installed, the values are saved but no dialog appears.
                                if (appVersion > installedVersion) {
                                    // Same button layout as above: forced means one button that
                                    // opens the URL, otherwise a second button dismisses.
                                    if (force) {
                                        rootedDialog = DialogHelper(this@LandingActivity)
                                        rootedDialog!!.showDialog(getString(R.string.update),
                                                getString(R.string.message_update),
                                                getString(R.string.btn_update),
                                                View.OnClickListener {
                                                    val appPackageName = packageName // getPackageName() from Context or Activity object
                                                    try {
                                                        startActivity(Intent(Intent.ACTION_VIEW,
                                                                Uri.parse(redirectionURl)))

                                                    } catch (anfe: ActivityNotFoundException) {
                                                        startActivity(Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)))
                                                    }
                                                    rootedDialog!!.dismiss()
                                                })
                                    } else {
                                        rootedDialog = DialogHelper(this@LandingActivity)
                                        rootedDialog!!.showDialog(getString(R.string.update),
                                                getString(R.string.message_update),
                                                getString(R.string.btn_update),
                                                View.OnClickListener {
                                                    val appPackageName = packageName // getPackageName() from Context or Activity object
                                                    try {
                                                        startActivity(Intent(Intent.ACTION_VIEW,
                                                                Uri.parse(redirectionURl)))

                                                    } catch (anfe: ActivityNotFoundException) {
                                                        startActivity(Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)))
                                                    }
                                                    rootedDialog!!.dismiss()
                                                }, View.OnClickListener {
                                            rootedDialog!!.dismiss()
                                        })
                                    }

                                }
                            }
                        } else {

                            // The maintenance dialog's only button closes the activity, so this
                            // screen cannot be used while the flag is set.
                            rootedDialog = DialogHelper(this@LandingActivity)
                            rootedDialog!!.showDialog(getString(R.string.label_sorry_for_inconvinence),
                                    getString(R.string.message_maintainance),
                                    getString(R.string.btn_ok),
                                    View.OnClickListener {
                                        finish()
                                        rootedDialog!!.dismiss()
                                    })
                        }
                    } catch (ee: Exception) {

                    }

                }
            }
            // The listener runs again on each change under the root reference until onPause removes
            // it; this method runs after each onResume, which adds it again.
            databaseListener = database!!.addValueEventListener(postListener)
        } else {
            // Shown in place of attaching the listener; this dialog's only button also finishes
            // the activity.
            rootedDialog = DialogHelper(this)
            rootedDialog!!.showDialog(getString(R.string.rooted_device),
                    getString(R.string.message_rooted_device),
                    getString(R.string.btn_cancel),
                    View.OnClickListener {
                        finish()
                        rootedDialog!!.dismiss()
                    })
        }
    }

    /**
     * Passed to the storage permission request; its empty onGranted means a grant triggers no
     * further work from this activity.
     */
    private class PermissionGrantedAction : PermissionCallback {
        override fun onGranted() {
        }
    }
}
