/*
 * Shows the screen for creating or editing a rate alert order, with a data-bound view model doing
 * the work. onCreate reads an optional existing order from the launching intent and passes it, or
 * null, to the view model. When a beneficiary comes back from another screen, onActivityResult
 * hands it to that same view model. onResume only records a page-visit event.
 */
package com.evvato.amxremit.placeorder.activity

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.model.BeneficiaryModel
import com.evvato.amxremit.model.PlaceOrderModel
import com.modernexchnage.omn.R
import app.transactions.AddEditPlaceOrderBinding
import viewmodels.AddEditPlaceOrderViewModel
import app.analytics.AnalyticsScreen
import tracking.EventTracker
import tracking.TrackingEvent

class AddEditPlaceOrderActivity : BaseActivity() {

    private lateinit var mBinding: AddEditPlaceOrderBinding
    private lateinit var mVm: AddEditPlaceOrderViewModel

    private var placeOrder: PlaceOrderModel? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 101 is handled, and resultCode is not checked, so any returned intent
        // with data is read.
        if (requestCode == 101){
            if(data!=null){
                val result = data.extras
                // "bene" is the key BenePlaceOrderActivity.onNavigationSet puts in its result
                // bundle; the !! assertions throw if the returned intent has no extras or no
                // parcel under that key.
                val bene = result!!.getParcelable<BeneficiaryModel>("bene")
                mVm.setBeneficiary(bene!!)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding =
            DataBindingUtil.setContentView<AddEditPlaceOrderBinding>(this, R.layout.activity_add_edit_place_order).also { binding ->
                if (intent.extras != null && intent.extras!!.containsKey("selectedPO")) {
                    placeOrder = intent.getParcelableExtra<PlaceOrderModel>("selectedPO")
                }
                // Built inside the also block so the view model exists before binding.viewModel is
                // assigned on the next line.
                mVm = AddEditPlaceOrderViewModel(this, placeOrder)
                binding.viewModel = mVm
                showSubTitleActionBar(binding.toolbarLayout!!.toolbar,
                    getString(R.string.label_rate_alert), null,
                    true, false, null)
            }

    }

    override fun onResume() {
        super.onResume()
        // Any exception while building or sending the event is swallowed by the empty catch, so
        // resume continues without the event.
        try {
            val eventAttributes: MutableMap<String, Any> = HashMap()
            val logs: MutableMap<String, Any> = HashMap()
            eventAttributes["pageName"] = AnalyticsScreen.RATE_ALERT_DETAILS.name
            if (SessionManager.getInstance(this).userProfile != null) {
                val profile = SessionManager.getInstance(this).userProfile!!
                if (profile.customerId != null) {
                    // customerId is converted with toInt(), so a value that does not parse as an
                    // integer throws here and lands in the empty catch.
                    eventAttributes["customerId"] = profile.customerId.toInt()
                }
            }
            EventTracker.track(this, TrackingEvent("EVENT_PAGE_VISITED", eventAttributes, logs))
        } catch (e: Exception) {
        }
    }


}
