/*
 * Lists rate alert orders and adds a floating menu with a dimming overlay. onCreate sets up
 * storage, the data-bound view model and the toolbar, then wires the menu and overlay clicks. Each
 * onResume reloads the list through the view model and records a page-visit event. The two menu
 * helpers keep the overlay visible exactly while the menu is open.
 */
package com.evvato.amxremit.placeorder.activity

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.modernexchnage.omn.R
import app.transactions.PlaceOrderListBinding
import viewmodels.PlaceOrderListViewModel
import app.analytics.AppStorage
import app.analytics.AnalyticsScreen
import tracking.EventTracker
import tracking.TrackingEvent

class PlaceOrderListActivity : BaseActivity() {


    private lateinit var mBinding: PlaceOrderListBinding
    private lateinit var mVm: PlaceOrderListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called first, before the binding and view model are created.
        AppStorage.initialize(this)
        mBinding =
            DataBindingUtil.setContentView<PlaceOrderListBinding>(this, R.layout.activity_place_order_list).also { binding ->
                mVm = PlaceOrderListViewModel(this)
                binding.viewModel = mVm
                showSubTitleActionBar(binding.toolbarLayout!!.toolbar,
                    getString(R.string.label_rate_alert), null,
                    true, false, null)

                // Toggle the menu and its overlay
                binding.menu.setOnMenuButtonClickListener(
                    View.OnClickListener { v -> toggleMenuVisibility(v) })

                // Hide menu on overlay click
                binding.overlay.setOnClickListener(View.OnClickListener { v -> hideMenu(v) })
            }


    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate, so the list is
        // reloaded whenever the screen returns to the foreground.
        mVm.refresh()
        // Tracking failures, including a customerId that does not parse as an integer, are
        // swallowed by the empty catch.
        try {
            val eventAttributes: MutableMap<String, Any> = HashMap()
            val logs: MutableMap<String, Any> = HashMap()
            // Uses the order-list page name, unlike the rate alert details screen.
            eventAttributes["pageName"] = AnalyticsScreen.RATE_ALERT_ORDER_LIST.name
            if (SessionManager.getInstance(this).userProfile != null) {
                val profile = SessionManager.getInstance(this).userProfile!!
                if (profile.customerId != null) {
                    eventAttributes["customerId"] = profile.customerId.toInt()
                }
            }
            EventTracker.track(this, TrackingEvent("EVENT_PAGE_VISITED", eventAttributes, logs))
        } catch (e: Exception) {
        }
    }


    /**
     * The view argument is unused; the menu closes with animation and the overlay is hidden so
     * both stay in step.
     */
    private fun hideMenu(view: View) {
        mBinding.menu.close(true)
        mBinding.overlay?.visibility = View.GONE
    }

    /**
     * isOpened decides the direction, so repeated taps alternate open and closed, and the overlay
     * shown while the menu is open lets hideMenu close it on tap.
     */
    private fun toggleMenuVisibility(view: View) {
        if (mBinding.menu.isOpened()) {
            mBinding.menu.close(true)
            mBinding.overlay.visibility = View.GONE
        } else {
            mBinding.menu.open(true)
            mBinding.overlay.visibility = View.VISIBLE
        }
    }


}
