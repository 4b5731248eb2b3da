/*
 * Logs each location broadcast through the app logger; a broadcast without the extra logs the text
 * null, because concatenating a null reference gives "null".
 */
package com.evvato.amxremit.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import utils.AppUtils

/**
 * Receives the locations that [LocationUpdatesService] broadcasts.
 */
class LocationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val location = intent.getParcelableExtra<Location>(LocationUpdatesService.EXTRA_LOCATION)
        AppUtils.appLogger.log("LOCATION", "" + location)
    }
}
