/*
 * Lets the user pick a shipping address from a list held by ChooseShippingAddressViewModel, which
 * is bound to the layout and refetched on every resume. On back, if the activity was started with
 * a nonzero "shoppingAddressId" extra, it returns RESULT_OK with that id as "addressId" plus an
 * "event_call" flag. These are the keys MyCartActivity.onActivityResult reads.
 */
package com.evvato.amxremit.fxOrder.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.evvato.amxremit.BaseActivity
import com.modernexchnage.omn.R
import databinding.ActivityChooseShippingAddressBinding
import viewmodels.ChooseShippingAddressViewModel

class ChooseShippingAddressActivity : BaseActivity() {

    private var viewModel: ChooseShippingAddressViewModel? = null
    private lateinit var mBinding: ActivityChooseShippingAddressBinding

    override fun onBackPressed() {
        if (intent != null && intent.extras != null) {
            // getInt returns 0 when the key is missing, so 0 means no address was passed in and
            // back just closes the screen with no result.
            if (intent.extras!!.getInt("shoppingAddressId") != 0) {
                var shoppingAddressId = intent.extras!!.getInt("shoppingAddressId")
                var bundle = Bundle()
                bundle.putInt("addressId", shoppingAddressId)
                var intent = Intent()
                intent.putExtras(bundle)
                intent.putExtra("event_call", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        // This runs in both cases. When a result was set above, the activity is already finishing
        // with it.
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_choose_shipping_address)
        viewModel = ChooseShippingAddressViewModel(this)
        mBinding?.setViewModel(viewModel)
        showActionBar(mBinding.toolbarLayout!!.toolbar, getString(R.string.lable_choose_shipping_address), true, false)
    }

    override fun onResume() {
        // The list is cleared first, so the refetch starts from an empty list each time the screen
        // comes back.
        viewModel?.addressList?.clear()
        viewModel?.fetchAddresses()
        super.onResume()
    }

}
