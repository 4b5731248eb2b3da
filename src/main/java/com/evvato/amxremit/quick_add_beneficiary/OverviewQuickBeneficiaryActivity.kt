/*
 * Shows a review of quick-add beneficiary details before they are submitted. onCreate asks the
 * view model to fetch the overview data, binds a RecyclerView to an adapter over overviewItems,
 * and then observes the view model's list. Each emission replaces the contents of overviewItems
 * and refreshes the adapter. Tapping submit calls the view model's submit request.
 */
package com.evvato.amxremit.quick_add_beneficiary

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.quick_add_beneficiary.model.OverViewModel
import com.modernexchnage.omn.R
import app.transactions.OverviewQuickBeneficiaryBinding
import adapters.QuickBeneficiaryOverviewAdapter

class OverviewQuickBeneficiaryActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mBinding: OverviewQuickBeneficiaryBinding
    private lateinit var mVm: OverviewQuickBeneficiaryViewModel
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than reassigned.
     */
    private var overviewItems : ArrayList<OverViewModel> = ArrayList()
    private lateinit var adapter: QuickBeneficiaryOverviewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_overview_quick_beneficiary)
        mVm = OverviewQuickBeneficiaryViewModel(this)
        mBinding.viewModel = mVm
        showActionBar(mBinding.toolbarLayout!!.toolbar, getString(R.string.overview_of_bene_details), true, false)
        mBinding.submitButton.setOnClickListener(this)
        // The fetch starts before the observer is attached in convertOverViewListToAdapterList;
        // results reach the screen only through that observer.
        mVm.getFetchOverviewMetaApiCall()
        adapter = QuickBeneficiaryOverviewAdapter(overviewItems)
        mBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        mBinding.recyclerView.adapter = adapter
        convertOverViewListToAdapterList()
    }


    private fun convertOverViewListToAdapterList() {
        mVm.overViewList.observe(this, Observer {
            // The submit button and footer are only ever made visible here, never hidden again, so
            // an empty list arriving after a non-empty one leaves them showing.
            if (it != null && it.isNotEmpty()) {
                mBinding.submitButton.visibility = View.VISIBLE
                mBinding.footerView.visibility = View.VISIBLE
            }
            overviewItems.clear()
            for (item in it) {
                overviewItems.add(item)
            }
            // A full refresh, because the whole list has just been replaced.
            adapter.notifyDataSetChanged()
        })
    }

    override fun onClick(v: View?) {
        when(v) {
            // Matches the clicked view by equality with the submit button; clicks from any other
            // view are ignored.
            mBinding.submitButton -> {
                mVm.quickAddBeneSubmitApiCall()
            }
        }
    }


}
