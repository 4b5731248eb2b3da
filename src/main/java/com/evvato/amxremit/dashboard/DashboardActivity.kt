/*
 * Sets up the toolbar, then puts a first page in page_container only on a fresh start, since the
 * fragment manager restores the shown page after recreation. Later pages replace it through
 * showPage and go on the back stack, so Back from a send-money page returns to the beneficiary
 * list.
 */
package com.evvato.amxremit.dashboard

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.interfaces.DashboardCallback
import com.evvato.amxremit.model.TransitionModel
import com.modernexchnage.omn.R

/**
 * The home screen: the toolbar and the container its pages are shown in. The `position` extra
 * picks the page: the send-money page ([PAGE_SEND_MONEY], for the `beneId` extra), else the
 * beneficiaries. Picking a beneficiary opens the send-money page for it.
 */
class DashboardActivity : BaseActivity(), DashboardCallback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        showActionBar(findViewById<Toolbar>(R.id.toolbar)!!, getString(R.string.title_home), false, false)
        if (savedInstanceState == null) {
            if (intent.getIntExtra("position", 0) == PAGE_SEND_MONEY) {
                val transition = TransitionModel()
                // The beneficiary id comes from beneId, or from idNo when beneId is absent. Both
                // may be missing, which leaves the id null.
                transition.beneId = intent.getStringExtra("beneId") ?: intent.getStringExtra("idNo")
                // No currency is given here; the country comes from the country extra.
                showPage(DashboardNavigator.createForSendPage(transition, null, intent.getStringExtra("country")))
            } else {
                showPage(DashboardNavigator.createForBenePage(this, this, false))
            }
        }
    }

    /**
     * The page shown now
     */
    val page: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.page_container)

    private fun showPage(fragment: Fragment, addToBackStack: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.page_container, fragment)
        // Only pages opened after a pick are added, so Back on the first page leaves the screen
        // rather than emptying the container.
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * A beneficiary was picked: its send-money page
     */
    override fun onNavigationSet(navTitle: String?, navSubTitle: String?, transaction: TransitionModel?,
                                 remitToCurrency: String?, deliverModes: String?) {
        supportActionBar?.title = navTitle
        supportActionBar?.subtitle = navSubTitle
        // The new page gets the currency but no country, and deliverModes goes no further.
        showPage(DashboardNavigator.createForSendPage(transaction, remitToCurrency, null), true)
    }

    companion object {
        const val PAGE_SEND_MONEY = AppNavigator.SEND_MONEY_PAGE
    }
}
