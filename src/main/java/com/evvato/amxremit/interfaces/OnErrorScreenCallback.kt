/*
 * A single callback; the code is a plain Int that the error screen chooses.
 */
package com.evvato.amxremit.interfaces

/**
 * Told when the user retries from an error screen; [errorCode] is the state that screen showed.
 */
interface OnErrorScreenCallback {
    fun errorScreenCallback(errorCode: Int)
}
