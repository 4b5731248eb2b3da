/*
 * A single method, close, called once the view has gone.
 */
package com.evvato.amxremit.interfaces

/**
 * A view model that is told when its view goes away.
 */
interface ViewModel {
    fun close()
}
