/*
 * DashboardActivity implements it. BenePageFragment calls it on a pick with the title, beneficiary
 * name, transition and currency, and a null deliverModes.
 */
package com.evvato.amxremit.interfaces

import com.evvato.amxremit.model.TransitionModel

/**
 * A screen hosting dashboard pages: told when a page sets its title and hands on a transition
 * (the chosen beneficiary and what goes with it).
 */
interface DashboardCallback {
    fun onNavigationSet(navTitle: String?, navSubTitle: String?, transaction: TransitionModel?, remitToCurrency: String?, deliverModes: String?)
}
