package com.evvato.amxremit.dashboard

/**
 * A page shown by the home screen.
 */
interface DashboardView
