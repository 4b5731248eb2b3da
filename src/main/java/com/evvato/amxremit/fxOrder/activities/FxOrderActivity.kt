/*
 * Shows the foreign-currency order screen backed by FxOrderViewModel. The toolbar icon opens the
 * cart only when the view model's cartStatus is "SUCCESS" and otherwise shows an empty-cart
 * message. Each resume refreshes the view model, clears the current selection and sends an
 * "EVENT_PAGE_VISITED" tracking event. Results returned with request code 999 and RESULT_OK are
 * passed to the view model.
 */
package com.evvato.amxremit.fxOrder.activities

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import app.analytics.AnalyticsScreen
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.modernexchnage.omn.R
import databinding.ActivityFxOrderBinding
import tracking.EventTracker
import tracking.TrackingEvent
import utils.AppUtils
import viewmodels.FxOrderViewModel

class FxOrderActivity : BaseActivity() {
    private var viewModel: FxOrderViewModel? = null
    /**
     * Only activity results carrying this code are forwarded to the view model.
     */
    private var requestCode = 999
    private lateinit var mBinding: ActivityFxOrderBinding
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            // A RESULT_OK with no Intent is ignored.
            if (data == null) return
            viewModel?.handleActivityResult(data)
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_fx_order)
        viewModel = FxOrderViewModel(this)
        mBinding!!.setViewModel(viewModel)
        val toolbar = mBinding!!.toolbarLayout!!.toolbar
        showActionBarWithIcon(toolbar, getString(R.string.order_foreign_currency), true, false) {
            // With a null cartStatus, the nullable equals returns false, so the empty-cart message
            // is shown.
            if (viewModel?.cartStatus.equals("SUCCESS")) {
                AppNavigator.helper.openMyCart(this@FxOrderActivity, null)
            } else {
                AppUtils.showMessage(this@FxOrderActivity, resources.getString(R.string.err_empty_cart))
            }
        }

        // onResume repeats this reset, so the selection is cleared both on first open and on every
        // return to the screen.
        viewModel?.selectedValue?.set(null)
        viewModel?.isValueSelected?.set(false)

    }

    override fun onResume() {
        super.onResume()
        viewModel?.refreshData()

        // A value picked before leaving the screen is not shown as selected on return.
        viewModel?.selectedValue?.set(null)
        viewModel?.isValueSelected?.set(false)


        // Any exception while building or sending the event is caught and dropped, so tracking
        // cannot interrupt onResume.
        try {
            val eventAttributes: MutableMap<String, Any> = HashMap()
            val eventParameters: MutableMap<String, Any> = HashMap()

            eventAttributes["pageName"] = AnalyticsScreen.FX_ORDER.name

            if (SessionManager.get(this)?.getUserProfile() != null) {
                var userProfile = SessionManager.get(this)!!.getUserProfile()
                // customerId is added only when a profile and its id are present, converted with
                // toInt.
                userProfile!!.customerId?.let {
                    eventAttributes["customerId"] = it.toInt()
                }
            }
            EventTracker.track(this, TrackingEvent("EVENT_PAGE_VISITED", eventAttributes, eventParameters))
        } catch (ex: Exception) {
        }

    }
}
