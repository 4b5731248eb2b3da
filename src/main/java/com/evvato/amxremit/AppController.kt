/*
 * Keeps process-wide state on the Application object: flags that screens set and read, the base
 * address that ApiClient builds its URLs from, a single-thread executor, and a static handle to
 * the one instance. getInstance depends on onCreate having run first, because the handle is a
 * lateinit field set there.
 */
package com.evvato.amxremit

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.evvato.amxremit.utils.LocationUpdatesService
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import permissions.PermissionHelper

/**
 * The application: holds the backend address and the app-wide state the screens read.
 */
class AppController : Application() {
    /**
     * Whether the app is in the background; screens clear it when they resume
     */
    var inBackground = false

    /**
     * Whether a user has logged in during this run
     */
    @JvmField
    var isLoggedIn = false

    /**
     * Whether home was opened from a notification
     */
    @JvmField
    var isFromNotification = false

    override fun onCreate() {
        super.onCreate()
        // getInstance reads this lateinit field, and it throws if called before this assignment
        // has run.
        instance = this
        PermissionHelper.init(this)
    }

    companion object {
        /**
         * The backend's base address; a run or test points it at the server it uses
         */
        @JvmField
        var domainUrl = "http://localhost:8080"

        /**
         * Private, so callers reach it only through getInstance. It holds the process's single
         * Application object.
         */
        private lateinit var instance: AppController

        /**
         * Whether the user's session is still open; logging out clears it
         */
        @JvmField
        var isSessionActive = false

        /**
         * Whether the app shows its right-to-left (Arabic) layout
         */
        @JvmField
        var isArabicRTL = false

        /**
         * Sends the analytics events one after the other, off the main thread
         */
        @JvmField
        val outboxTask: ExecutorService = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun getInstance(): AppController = instance

        /**
         * Starts the service that follows the device's location
         */
        @JvmStatic
        fun startLocationUpdates(activity: Activity) {
            // Called on every request. A service that is already running is not created again; it
            // gets the new intent in onStartCommand instead.
            activity.startService(Intent(activity, LocationUpdatesService::class.java))
        }

        /**
         * The location permission was granted: follow the location
         */
        @JvmStatic
        fun onPermissionsGranted(activity: Activity) = startLocationUpdates(activity)
    }
}
