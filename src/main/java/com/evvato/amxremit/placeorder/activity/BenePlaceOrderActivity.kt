/*
 * Lets the user pick a beneficiary on a paged screen and returns the choice to the caller as an
 * activity result. onCreate creates a single fragment from DashboardNavigator.createForBenePage
 * and gives it, with the fragment manager, to the view model, which then receives the ViewPager.
 * When onNavigationSet fires, the transaction's beneficiary is parceled under "bene", RESULT_OK is
 * set and the activity finishes.
 */
package com.evvato.amxremit.placeorder.activity

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.dashboard.DashboardNavigation
import com.evvato.amxremit.dashboard.DashboardNavigator
import com.evvato.amxremit.interfaces.DashboardCallback
import com.evvato.amxremit.model.TransitionModel
import com.modernexchnage.omn.R
import app.transactions.BenePlaceOrderBinding
import viewmodels.BenePlaceOrderViewModel

class BenePlaceOrderActivity : BaseActivity(), DashboardCallback,
    DashboardNavigation.DashboardNavigationListener {

    private lateinit var mBinding: BenePlaceOrderBinding
    private lateinit var mVm: BenePlaceOrderViewModel
    /**
     * Backing list for the pager; onCreate adds exactly one fragment to it.
     */
    private var fragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding =
            DataBindingUtil.setContentView(this, R.layout.activity_bene_place_order)
        // The activity is passed in twice; it implements DashboardCallback and
        // DashboardNavigationListener, whose onNavigationSet below ends this screen.
        fragments.add(DashboardNavigator.createForBenePage(this, this,true))
        mVm = BenePlaceOrderViewModel(this, supportFragmentManager, fragments)
        mBinding.viewModel = mVm
        // The pager is handed over only after the view model has been bound to the layout.
        mVm.setPager(mBinding.viewPager)

        // Keeps up to five pages on each side of the current one attached instead of recreating
        // them.
        mBinding.viewPager.offscreenPageLimit = 5

        // With clipping off, the equal padding and page margin below let the edges of neighbouring
        // pages show beside the current one.
        mBinding.viewPager.clipToPadding = false
        mBinding.viewPager.pageMargin = resources.getDimensionPixelSize(R.dimen.space_18)
        mBinding.viewPager.setPadding(resources.getDimensionPixelSize(R.dimen.space_18),
            resources.getDimensionPixelSize(R.dimen.space_18),
            resources.getDimensionPixelSize(R.dimen.space_18),
            resources.getDimensionPixelSize(R.dimen.space_18))
        showSubTitleActionBar(mBinding.toolbarLayout!!.toolbar,
            getString(R.string.label_select_bene), null,
            true, false, null)
    }


    /**
     * Closing the dashboard needs no action on this screen.
     */
    override fun onDashboardClose() {
    }

    /**
     * Only transaction is used; the title, subtitle, currency and delivery mode arguments are
     * ignored.
     */
    override fun onNavigationSet(
        navTitle: String?,
        navSubTitle: String?,
        transaction: TransitionModel?,
        remitToCurrency: String?,
        deliverModes: String?

    ) {
        val intent = Intent()
        val bundle = Bundle()
        // transaction must be non-null here. The key "bene" is the one the caller reads back.
        bundle.putParcelable("bene",transaction!!.beneficiaryModel)
        intent.putExtras(bundle)
        // The result must be set before finish so the caller's onActivityResult receives this
        // intent.
        setResult(RESULT_OK, intent)
        this.finish()
    }


}
