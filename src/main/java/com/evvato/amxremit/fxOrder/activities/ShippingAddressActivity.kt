/*
 * Hosts the shipping address screen by inflating its layout, binding a new
 * ShippingAddressViewModel and showing a toolbar with the shipping address title. Back and resume
 * only call the base behaviour, so all screen logic lives in the view model.
 */
package com.evvato.amxremit.fxOrder.activities

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.evvato.amxremit.BaseActivity
import com.modernexchnage.omn.R
import databinding.ActivityShippingAddressBinding
import viewmodels.ShippingAddressViewModel

class ShippingAddressActivity : BaseActivity() {

    private var viewModel: ShippingAddressViewModel? = null
    private lateinit var mBinding: ActivityShippingAddressBinding
    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_shipping_address)
        viewModel = ShippingAddressViewModel(this)
        mBinding!!.setViewModel(viewModel)
        showActionBar(mBinding!!.toolbarLayout!!.toolbar, getString(R.string.label_shipping_address), true, false)

    }

    override fun onResume() {
        super.onResume()

    }


}
