/*
 * Forwards the landing screen's login click to AppNavigator with the held activity; the clicked
 * view is ignored.
 */
package com.evvato.amxremit.landing

import android.view.View
import com.evvato.amxremit.AppNavigator

/**
 * The landing screen's view model.
 */
class LandingViewModel(private val activity: LandingActivity) {
    fun onLoginClick(view: View?) = AppNavigator.navigateToLogin(activity)
}
