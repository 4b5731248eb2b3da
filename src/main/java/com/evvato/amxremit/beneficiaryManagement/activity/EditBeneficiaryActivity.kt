/*
 * Shows the beneficiary edit screen for the beneficiary held in BeneficiaryHolder's shared store.
 * It binds an EditBeneficiaryPresenter built from that beneficiary to the layout and shows the
 * toolbar with the detail title.
 */
package com.evvato.amxremit.beneficiaryManagement.activity

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import presenters.EditBeneficiaryPresenter
import bindings.ActivityEditBeneficiaryBinding
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.model.BeneficiaryModel
import com.modernexchnage.omn.R
import store.BeneficiaryHolder

class EditBeneficiaryActivity: BaseActivity() {
    private var beneficiary: BeneficiaryModel? = null
	private lateinit var mBinding: ActivityEditBeneficiaryBinding
	private var viewModel: EditBeneficiaryPresenter? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Read before the presenter is built, because the presenter receives it in its
		// constructor; a null value is passed on as is.
		beneficiary =  BeneficiaryHolder.instance.store.getBeneficiary()
		mBinding = DataBindingUtil.setContentView(this@EditBeneficiaryActivity, R.layout.activity_edit_beneficiary)
		viewModel = EditBeneficiaryPresenter(this@EditBeneficiaryActivity,beneficiary)
		mBinding.viewModel = viewModel

		// Only runs after the binding is set, because it dereferences the toolbar layout.
		showActionBar(mBinding.toolbarLayout!!.toolbar,getString(R.string.title_bene_detail),true, false)
	}


}
