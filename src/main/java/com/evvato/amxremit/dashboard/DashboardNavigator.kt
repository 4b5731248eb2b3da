package com.evvato.amxremit.dashboard

import androidx.fragment.app.Fragment
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.interfaces.DashboardCallback
import com.evvato.amxremit.model.TransitionModel

/**
 * Makes the home screen's pages: the beneficiaries to send to, and the send-money page.
 */
object DashboardNavigator {
    /**
     * The beneficiary page: picking one tells [callback] (its onNavigationSet); [isPlaceOrder]
     * when the pick is for a rate order rather than a remittance
     */
    @JvmStatic
    fun createForBenePage(activity: BaseActivity, callback: DashboardCallback, isPlaceOrder: Boolean): Fragment =
        BenePageFragment.newInstance(callback, isPlaceOrder)

    /**
     * The send-money page for the chosen beneficiary ([transition]), or for a currency and
     * country when none is chosen
     */
    @JvmStatic
    fun createForSendPage(transition: TransitionModel?, currencyCode: String?, destinationCountry: String?): Fragment =
        SendMoneyFragment.newInstance(transition, currencyCode, destinationCountry)
}
