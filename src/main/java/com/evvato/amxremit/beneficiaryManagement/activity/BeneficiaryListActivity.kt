/*
 * Shows the beneficiary list screen by binding a BeneficiaryListPresenter to the layout and
 * forwarding user actions to it. The toolbar visibility doubles as screen state: hideToolbar and
 * showToolbar flip it together with the presenter's observableShowFilter, and the back press reads
 * it to decide between hiding the toolbar and going home. The options menu reads the presenter's
 * selectedBeneficiary to preset an enable/disable switch. Switch changes are confirmed in a dialog
 * before toggleBeneficiary is called. A floating action menu with a back overlay starts the add
 * flow, and a successful add result reloads the list.
 */
package com.evvato.amxremit.beneficiaryManagement.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Switch
import androidx.databinding.DataBindingUtil
import app.analytics.AnalyticsScreen
import app.beneficiary2.BeneficiaryListPresenter
import bindings.ActivityBeneficiaryListBinding
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.interfaces.DashboardCallback
import com.evvato.amxremit.interfaces.FlashbarButtonClickListener
import com.evvato.amxremit.model.TransitionModel
import com.modernexchnage.omn.R
import tracking.EventTracker
import tracking.TrackingEvent
import utils.AppUtils

/**
 * Implements DashboardCallback only to receive onNavigationSet, which does nothing here.
 */
class BeneficiaryListActivity : BaseActivity(), DashboardCallback {

    /**
     * Assigned in onCreate; any toolbar, menu or back handling that runs before then would throw.
     */
    private lateinit var mBinding: ActivityBeneficiaryListBinding
    /**
     * Built in onCreate; every use goes through safe calls, so a null presenter turns those
     * actions into no-ops.
     */
    private var viewModel: BeneficiaryListPresenter? = null

    private fun updateFavouriteFilter() {
        // Only the exact string "Y" counts: null, "N" or lowercase "y" all give false. The result
        // is stored on the presenter's hasSelection and then passed to setFavourite with the same
        // selected beneficiary.
        if (viewModel?.selectedBeneficiary?.isMyFavouriteBene != null && viewModel?.selectedBeneficiary?.isMyFavouriteBene == "Y") {
            viewModel?.hasSelection = true
        } else {
            viewModel?.hasSelection = false
        }
        viewModel?.setFavourite(viewModel?.selectedBeneficiary, viewModel?.hasSelection ?: false)
    }


    private fun showInfo() {
        viewModel?.showDetails()
    }

    fun hideToolbar(){

        // The filter and the toolbar are always switched in opposite directions; hiding the
        // toolbar shows the filter.
        viewModel?.observableShowFilter?.set(true)
        mBinding.toolbarLayout!!.toolbar.visibility= View.GONE
    }

    fun showToolbar(){
        viewModel?.observableShowFilter?.set(false)
        mBinding.toolbarLayout!!.toolbar.visibility= View.VISIBLE
        // Re-applies the toolbar as the action bar with an empty title each time it is shown.
        showActionBar(mBinding.toolbarLayout!!.toolbar,"",true, false)
    }


    override fun invalidateOptionsMenu() {
        super.invalidateOptionsMenu()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads only for RESULT_OK with the "BeneAddedSuccessfully" extra set to true;
        // a missing extra defaults to false.
        if(resultCode==Activity.RESULT_OK){

            if(data!=null) {
                val isSuccess = data.getBooleanExtra("BeneAddedSuccessfully", false)

                if (isSuccess) {
                    viewModel?.loadBeneficiaries()
                }
            }
        }
    }
    override fun onBackPressed() {
        // GONE means filter mode, so back leaves for home. VISIBLE means the toolbar is hidden
        // first, so a second back press goes home.
        if(mBinding.toolbarLayout!!.toolbar.visibility==View.GONE){
            AppNavigator.navigationHelper.navigateToHome(this@BeneficiaryListActivity)
        }
        else{
            hideToolbar()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Created first because initToolbar and all later callbacks dereference mBinding.
        mBinding = DataBindingUtil.setContentView(this@BeneficiaryListActivity, R.layout.activity_beneficiary_list)

        viewModel = BeneficiaryListPresenter(this@BeneficiaryListActivity, this)

        viewModel?.let {
            mBinding.viewModel = it
            initToolbar()
        }
    }

    private fun initToolbar() {
        // The toolbar starts hidden, so a back press straight after opening navigates home.
        mBinding.toolbarLayout!!.toolbar.visibility=View.GONE
        mBinding.fabAddBene.setOnClickListener { onAddBeneficiaryClick(it) }
        mBinding.open.setOnMenuButtonClickListener { onMenuButtonClick() }


        mBinding.back.setOnClickListener { onBackViewClick() }

    }

    private fun onBackViewClick() {
        mBinding.open.close(true)
        // The overlay is visible only while the floating menu is open, so both close together.
        mBinding.back?.visibility = View.GONE
    }

    private fun onAddBeneficiaryClick(v: View) {
        AppNavigator.navigationHelper.openAddBeneficiary(this,null)
    }

    private fun onMenuButtonClick() {
        // Toggles the floating menu and keeps the back overlay's visibility in step with its open
        // state.
        if (mBinding.open.isOpened) {
            mBinding.open.close(true)
            mBinding.back.visibility = View.GONE
        } else {
            mBinding.open.open(true)
            mBinding.back.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ic_fav_bene -> updateFavouriteFilter()
            R.id.iteminfobnt -> showInfo()
        }

        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationSet(navTitle: String?, navSubTitle: String?, transaction: TransitionModel?, remitToCurrency: String?, deliverModes: String?) {

    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        //inflate menu
        menuInflater.inflate(R.menu.bene_menu, menu)

        //add the layout to the menu item
        val enableDisableBeneSwitch = menu.findItem(R.id.enableDisableBeneSwitch)
        enableDisableBeneSwitch.setActionView(R.layout.switch_layout)
        val enableDisableBeneLayout = enableDisableBeneSwitch.getActionView()!!
        // Both !! assertions throw if the inflated action layout lacks the switch.
        val switchView = enableDisableBeneLayout.findViewById<Switch>(R.id.switchForActionBar)!!
        var isSelected = false
        // "Y" is matched case-insensitively and checks the switch. "D" unchecks it, while null or
        // any other value leaves the layout's default state.
        if (viewModel?.selectedBeneficiary?.isActive!=null&&viewModel?.selectedBeneficiary?.isActive!!.equals("Y",true)) {
            switchView.isChecked=true
            isSelected = true
        }
        if (!isSelected && viewModel?.selectedBeneficiary?.isActive!=null&&viewModel?.selectedBeneficiary?.isActive!!.equals("D",true)) {
            switchView.isChecked=false

        }

        // Captured by the listener and overwritten on every change, so it always holds the text
        // for the latest state.
        var message = ""
        // The listener is attached after the initial isChecked is set, so presetting the switch
        // does not open the dialog.
        switchView.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                message = getString(R.string.enable_beneficiary)
                // handle text when switched on

            } else {
                message = getString(R.string.disable_beneficiary)
                // handle text when switched off

            }
            AppUtils.showConfirmDialog(
                    this,
                    resources.getString(R.string.label_alert),
                    message,
                    resources.getString(R.string.btn_yes),
                    resources.getString(R.string.btn_no),
                    object : FlashbarButtonClickListener {
                        override fun onNegativeBtnClicked() {
                            // Declining never calls the presenter; it only hides the toolbar.
                            hideToolbar()
                        }

                        override fun onPositiveBtnClicked() {
                            // Passes the switch's new checked state, so enabling sends true and
                            // disabling sends false.
                            viewModel?.toggleBeneficiary(viewModel?.selectedBeneficiary, isChecked)
                        }
                    }
            )


        }
        return true
    }

    override fun onResume() {
        super.onResume()
            // Any exception while building or sending the event is swallowed, so tracking cannot
            // interrupt resume.
            try {
                val map = HashMap<String, Any>()
                // Sent empty; only map carries data.
                val analytics = HashMap<String, Any>()

				map["pageName"] = AnalyticsScreen.BENE_LIST.name
                if(SessionManager.getInstance(this).getUserProfile() != null){
                    val remitProfile = SessionManager.getInstance(this).getUserProfile()!!
                    // customerId is added only when a profile and its id exist, so a logged-out
                    // visit is tracked with pageName alone.
                    if (remitProfile.customerId != null)
                        map["customerId"] = remitProfile.customerId.toInt()
                }

                EventTracker.trackEvent(this, TrackingEvent("EVENT_PAGE_VISITED", map, analytics))
            } catch (e: Exception) {
            }

    }

}
