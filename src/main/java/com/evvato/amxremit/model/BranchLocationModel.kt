package com.evvato.amxremit.model

/**
 * A branch or kiosk on the locator map, as the server lists it.
 */
class BranchLocationModel(
    val name: String? = null,
    val address: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
)
