/*
 * Keeps one process-wide map from each callback to the activity it was registered with.
 * Registering the same callback again replaces its activity, and unregister removes it.
 */
package utils

import android.app.Activity

/**
 * Keeps the screens' listeners waiting for a selection's state to change.
 */
object ItemSelectionHelper {
    /**
     * Keeps registration order, and holds each activity reference until its callback is
     * unregistered.
     */
    private val callbacks = LinkedHashMap<Callback, Activity>()

    /**
     * Told whether the selection it waits for succeeded
     */
    interface Callback {
        fun onStateChanged(success: Boolean)
    }

    @JvmStatic
    fun register(activity: Activity, callback: Callback) {
        callbacks[callback] = activity
    }

    @JvmStatic
    fun unregister(callback: Callback) {
        callbacks.remove(callback)
    }
}
