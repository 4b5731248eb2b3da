/*
 * A single callback with no arguments, given when the validity time ends.
 */
package com.evvato.amxremit.interfaces

/**
 * Told when a quoted rate's validity time is over.
 */
interface TimeCompletionListener {
    fun onTimeOver()
}
