/*
 * A single callback with no arguments, given once a reload ends.
 */
package com.evvato.amxremit.interfaces

/**
 * Told when a list's reload has finished, so the screen can stop its refresh spinners.
 */
interface OnRefreshListener {
    fun onRefreshComplete()
}
