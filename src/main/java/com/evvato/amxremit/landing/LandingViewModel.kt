package com.evvato.amxremit.landing

/**
 * The landing screen's view model.
 */
class LandingViewModel(private val activity: LandingActivity)
