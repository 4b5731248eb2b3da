/*
 * One method; SendMoneyFragment, as the controller's page, redraws its binding on refresh.
 */
package com.evvato.amxremit.dashboard

/**
 * The send-money page as its controller sees it: told to redraw what the controller changed.
 */
interface SendMoneyPage {
    fun refresh()
}
