/*
 * Writes each message to logcat at debug level under the tag DebugLogger.
 */
package com.evvato.amxremit.utils

import android.util.Log

/**
 * Logs debug lines of the location flow.
 */
class DebugLogger {
    fun log(message: String) {
        Log.d("DebugLogger", message)
    }
}
