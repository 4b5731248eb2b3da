/*
 * Registers itself with LocationManager for every enabled provider and relays each fix as a local
 * broadcast under ACTION_BROADCAST, with the Location under EXTRA_LOCATION. Registration happens
 * on a start command, at most once per instance, and only after fine-location permission has been
 * granted; onDestroy removes it. Bound clients receive the service object itself through
 * LocationBinder.
 */
package com.evvato.amxremit.utils

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Binder
import android.os.IBinder
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Follows the device's location and broadcasts each update locally.
 */
class LocationUpdatesService : Service(), LocationListener {
    private val binder = LocationBinder()
    /**
     * Keeps repeated start commands from registering the listener again for the same providers.
     */
    private var requested = false

    inner class LocationBinder : Binder() {
        fun getService(): LocationUpdatesService = this@LocationUpdatesService
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // requestLocationUpdates throws SecurityException without the permission. A start command
        // that arrives before the permission is granted does nothing, and a later one registers.
        if (!requested && ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Only providers enabled at this moment are registered, and each delivers its own
            // fixes, so receivers can get fixes from several providers mixed together.
            for (provider in manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, UPDATE_INTERVAL, UPDATE_DISTANCE, this)
            }
            requested = true
        }
        // START_STICKY has the system restart the service after it is killed; the new instance
        // starts with requested false, so it registers again.
        return START_STICKY
    }

    override fun onLocationChanged(location: Location) {
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent(ACTION_BROADCAST).putExtra(EXTRA_LOCATION, location))
    }

    /**
     * removeUpdates with this listener drops its registrations with every provider at once.
     */
    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }

    companion object {
        const val ACTION_BROADCAST = "com.evvato.amxremit.location.broadcast"
        const val EXTRA_LOCATION = "location"
        /**
         * The minimum time between updates, in milliseconds: 60_000 is one minute.
         */
        private const val UPDATE_INTERVAL = 60_000L
        /**
         * The minimum distance between updates, in metres.
         */
        private const val UPDATE_DISTANCE = 10f
    }
}
