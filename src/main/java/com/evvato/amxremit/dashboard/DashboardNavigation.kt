/*
 * Holds only DashboardNavigationListener, whose one callback is onDashboardClose.
 */
package com.evvato.amxremit.dashboard

/**
 * The home screen's page navigation.
 */
class DashboardNavigation {
    /**
     * Told when a dashboard page asks to be closed
     */
    interface DashboardNavigationListener {
        fun onDashboardClose()
    }
}
