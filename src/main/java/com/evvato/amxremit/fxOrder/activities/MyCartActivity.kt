/*
 * Shows the cart through MyCartViewModel, telling it whether the screen was launched with an
 * "event_call" extra. It wires a floating action menu with an overlay and a coupon field whose
 * text is passed to the view model. It also receives a chosen shipping address back through
 * onActivityResult with request code 1000. Back goes to home when the view model's source is
 * "REMITTANCE" and works normally otherwise. The toolbar close button always opens home.
 */
package com.evvato.amxremit.fxOrder.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.couponCode.CouponCodeFxOrderListModel
import com.modernexchnage.omn.R
import databinding.ActivityMyCartBinding
import utils.AppUtils
import viewmodels.MyCartViewModel

class MyCartActivity : BaseActivity() {

    private var viewModel: MyCartViewModel? = null
    private lateinit var mBinding: ActivityMyCartBinding
    override fun onBackPressed() {

        // Nullable equals already gives false for null, so a missing source falls through to the
        // normal back behaviour.
        if (null != viewModel?.source && (viewModel?.source.equals("REMITTANCE"))) {
            AppNavigator.helper.openHome(this@MyCartActivity)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_my_cart)
        val bundle = intent.extras
        var eventCall = false
        // Only the key's presence counts, so an "event_call" extra set to false still makes
        // eventCall true.
        if (bundle != null && bundle.containsKey("event_call")) {
            eventCall = true
        }
        viewModel = MyCartViewModel(this, eventCall)
        mBinding!!.setViewModel(viewModel)
        val toolbar = mBinding!!.toolbarLayout!!.toolbar
        // The close button opens home rather than returning to the previous screen.
        showActionBarWithCloseBtn(toolbar, getString(R.string.lable_my_cart), true, false) {
            AppNavigator.helper.openHome(this@MyCartActivity)
        }
        // Alternative layout for server URLs containing "kwt"
        if ("https://app.server.example".contains("kwt")) {
            mBinding!!.fabMenu.visibility = View.GONE
            mBinding!!.kuwaitOptionsView.visibility = View.VISIBLE
            mBinding!!.kuwaitInfoView.visibility = View.VISIBLE
            mBinding!!.defaultOptionsView.visibility = View.GONE

        }

        // The overlay is shown exactly while the menu is open, and each tap on the menu button
        // flips both.
        mBinding!!.fabMenu.setOnMenuButtonClickListener {
            if (mBinding!!.fabMenu.isOpened()) {
                mBinding!!.fabMenu.close(true)
                mBinding!!.fabOverlay.visibility = View.GONE
            } else {
                mBinding!!.fabMenu.open(true)
                mBinding!!.fabOverlay.visibility = View.VISIBLE
            }
        }

        // Tapping the overlay closes the menu the same way a second tap on the menu button does.
        mBinding!!.fabOverlay.setOnClickListener {
            mBinding!!.fabMenu.close(true)
            mBinding!!.fabOverlay?.visibility = View.GONE
        }


        mBinding!!.btnApplyCoupon.setOnClickListener {
            AppUtils.hideKeyboard(this@MyCartActivity)

            // Only an empty field is rejected. Text made only of spaces has length above 0 and is
            // sent as a coupon.
            if (mBinding!!.etCouponCode.text?.length == 0) {
                AppUtils.showMessage(this@MyCartActivity, getString(R.string.invalid_coupon_code_to_proceed))
            } else {
                var strCouponCode = mBinding!!.etCouponCode.text.toString()
                var coupon = CouponCodeFxOrderListModel(strCouponCode)
                viewModel?.applyCouponCode(coupon)
            }
        }

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data is dereferenced with !!, so a RESULT_OK with code 1000 is expected to carry an
        // Intent. A missing "addressId" gives 0.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            viewModel?.addressId = data!!.getIntExtra("addressId", 0)
            val bundle = data!!.extras
            var eventCall = false
            // As in onCreate, only the presence of the key matters.
            // ChooseShippingAddressActivity's back result always includes it.
            if (bundle != null && bundle.containsKey("event_call")) {
                eventCall = true
            }
            viewModel?.eventCall = eventCall
            // addressId and eventCall are assigned before this call so the refresh can read the
            // new values.
            viewModel?.refreshShippingAddress()
        }

    }

}
