/*
 * Shows insurance details through a data-bound InsuranceDetailsViewModel under a toolbar. Back
 * handling depends on the "block" intent extra. When it is true, back shows a confirmation dialog,
 * and its yes button marks the session as logged out. Otherwise the block-logout flag is cleared
 * and the default back runs.
 */
package com.evvato.amxremit.insurance.activity

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.modernexchnage.omn.R
import app.transactions.ActivityInsuranceDetailsBinding
import insurance.InsuranceDetailsViewModel
import utils.LoadingDialog

class InsuranceDetailsActivity : BaseActivity() {
    private lateinit var mBinding: ActivityInsuranceDetailsBinding
    private lateinit var mVm: InsuranceDetailsViewModel


    override fun onBackPressed() {
        // Missing extras or a missing key give false.
        val block = intent?.extras?.getBoolean("block") ?: false
        if (block){
            val dialog = LoadingDialog(this)
            dialog.show(
                getString(R.string.label_message),getString(R.string.back_logout_msg),
                getString(R.string.btn_yes),
                { _ ->
                    dialog.dismiss()
                    // Yes only dismisses the dialog and clears the logged-in flag; this method
                    // does not finish the activity.
                    SessionManager.getInstance(this).setLoggedIn(false)
                }, { _ -> dialog.dismiss() }
            )

        }else{
            // Clears the block-logout flag before leaving, so it does not carry over to later
            // screens.
            SessionManager.getInstance(this).setBlockLogout(false)
            super.onBackPressed()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_insurance_details)
        mVm = InsuranceDetailsViewModel(this)
        mBinding.viewModel = mVm
        showActionBar(mBinding.overviewToolbar!!.toolbar, getString(R.string.title_insurance_details), true, false)
    }

}
