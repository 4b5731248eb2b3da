/*
 * Shows a confirmation layout whose view model is a HomeNavigator. The toolbar is hidden and the
 * system back press is ignored, so the only way off this screen is through what the layout binds
 * to that navigator.
 */
package com.evvato.amxremit.beneficiaryManagement.activity

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import app.beneficiary2.HomeNavigator
import bindings.ActivityEditBeneficiarySuccessBinding
import com.evvato.amxremit.BaseActivity
import com.modernexchnage.omn.R

class EditBeneficiarySuccessActivity : BaseActivity() {

	private lateinit var mBinding: ActivityEditBeneficiarySuccessBinding
	private var viewModel: HomeNavigator? = null

	// Back navigation is disabled on this screen.
	override fun onBackPressed() {
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		mBinding = DataBindingUtil.setContentView(this@EditBeneficiarySuccessActivity, R.layout.activity_edit_beneficiary_success)
		// Bound as the layout's view model, so the layout's bindings are what reach the navigator.
		viewModel=HomeNavigator(this@EditBeneficiarySuccessActivity)
		mBinding.viewModel = viewModel
        // Hidden after binding, which leaves the screen with no toolbar back arrow either.
        mBinding.toolbarLayout!!.toolbar.visibility=View.GONE
	}

}
