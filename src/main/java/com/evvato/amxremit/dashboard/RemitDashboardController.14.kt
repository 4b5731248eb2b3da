package com.evvato.amxremit.dashboard

import android.app.Activity
import android.os.Handler
import android.view.View

import androidx.databinding.j_2

import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.interfaces.DynamicPricingItemSelectedListener
import com.evvato.amxremit.interfaces.FlashbarButtonClickListener
import com.evvato.amxremit.interfaces.ItemSelectionListener
import com.evvato.amxremit.interfaces.OnErrorScreenCallback
import com.evvato.amxremit.interfaces.PreFlexAmountListener
import com.evvato.amxremit.interfaces.TimeCompletionListener
import com.evvato.amxremit.model.DynamicPricingModel
import com.evvato.amxremit.model.SourceIncomeModel
import com.evvato.amxremit.model.TransactionHistoryModel
import com.evvato.amxremit.model.purposerOfTransactionModel.PurposeOfTransactionModel
import com.modernexchnage.omn.R

import java.util.ArrayList

import org.json.JSONArray

import util.AppUtils
import util.LoadingDialog
import dialog.RateService
import errors.ErrorHandler

/**
 * Holds the dashboard's remittance state for one BaseActivity and receives its callbacks through
 * the listener interfaces it implements.
 */
class RemitDashboardController(private var activity: BaseActivity) : OnErrorScreenCallback, ItemSelectionListener,
    DynamicPricingItemSelectedListener, TimeCompletionListener, PreFlexAmountListener {
    private var dynamicPricingJsonArray: JSONArray? = null
    private var progressDialog: LoadingDialog? = null
    private var dynamicPricing: DynamicPricingModel? = null
    private var dynamicPricing2: DynamicPricingModel? = null
    private var canSearch: Boolean = false
    private var deliveryDuration: String? = null
    private var currencyCode: String? = null
    private var retryCount: Int = 0
    private var sourceCountry: String? = null
    private var destinationCountry: String? = null
    private var transactionType: String? = null
    private var flexAmountSelected: Boolean = false
    private var isDuplicate: Boolean = false
    private var inProgress: Boolean = false
    private var isLoading: Boolean = false
    private var deliveryModeData: ArrayList<*>? = null
    private var rateFetched: Boolean = false
    private var serviceSelected: Boolean = false
    private var purposeSelected: Boolean = false
    private var sourceSelected: Boolean = false
    private var selectedTransaction: TransactionHistoryModel? = null
    private var couponApplied: Boolean = false
    private var firstLoad: Boolean = false
    private var pinRequired: Boolean = false
    private var otpRequired: Boolean = false
    private var hasGoods: Boolean = false
    private var timerStarted: Boolean = false
    private var isAmountValid: Boolean = false
    private var errorDialog: LoadingDialog? = null
    private var retrying: Boolean = false
    private var selectedSourceIncome: SourceIncomeModel? = null
    private var selectedPurpose: PurposeOfTransactionModel? = null
    private var customerChoiceMode: Int = 0
    private var navigator: DashboardNavigator? = null
    private var amountField: j_2? = null
    private var sourceAmountField: j_2? = null
    private var destinationAmountField: j_2? = null
    /**
     * Starts empty rather than null, so getBlWords never returns null.
     */
    private var blWords: String = ""
    private var exchangeRateField: j_2? = null
    private var feeField: j_2? = null
    private var totalAmountField: j_2? = null
    private var minLimitField: j_2? = null
    private var maxLimitField: j_2? = null
    private var deliveryTimeField: j_2? = null
    private var serviceNameField: j_2? = null
    private var purposeField: j_2? = null
    private var sourceIncomeField: j_2? = null
    private var couponField: j_2? = null
    private var cardVisibleField: j_2? = null
    private var discountField: j_2? = null
    private var bonusField: j_2? = null
    private var currencyList: List<*>? = null
    private var countryField: j_2? = null
    private var currencyField: j_2? = null
    private var beneficiaryField: j_2? = null
    private var bankField: j_2? = null
    private var flexMode: Boolean = false
    private var errorMessageField: j_2? = null
    private var feeArray: ArrayList<*>? = null
    private var rateMargin: String? = null
    private var vpnDialog: RateService? = null
    private var countryChanged: Boolean = false
    private var bankSelected: Boolean = false
    private var popupShown: Boolean = false
    private var errorHandler: ErrorHandler? = null
    private var hostActivity: Activity? = null
    private var amxTxnRefNumber: String? = null

    // Shows the rate-changed dialog once when the timer runs out on the same offer
    override fun onTimeOver() {
        // Both dynamicPricing and dynamicPricing2 must be set before the timer fires. The
        // progressDialog null check stops a second alert from stacking on an open one.
        if (dynamicPricing2!!.getServiceProviderDto() != null
            && dynamicPricing!!.getServiceProviderDto() != null
            && dynamicPricing2!!.getServiceProviderDto().getOfferStartingDate() == dynamicPricing!!.getServiceProviderDto().getOfferStartingDate() && progressDialog == null) {
            progressDialog = LoadingDialog(activity)
            progressDialog!!.showAlert(activity.getString(R.string.label_info), activity.getString(
                R.string.exchange_rate_changed_error_msg),
                activity.getString(R.string.btn_ok),
                View.OnClickListener { _: View? ->
                    progressDialog!!.dismiss()
                    // Clearing the reference lets a later timeout show the alert again; otherwise
                    // the null check above would block it for good.
                    progressDialog = null
                    // After the user acknowledges, the timer restarts with "MAX_TIME".
                    proceedWithTimer(true, "MAX_TIME")
                })
        }
    }

    fun getAmountField(): j_2? {
        return amountField
    }

    fun getCurrencyField(): j_2? {
        return currencyField
    }

    val discount: j_2?
        get() = discountField

    /**
     * This writes hasGoods, not isLoading.
     */
    fun setLoading(u1: Boolean) {
        hasGoods = u1
    }

    fun getDestinationCountry(): String? {
        return destinationCountry
    }

    fun getRetryCount(): Int {
        return retryCount
    }

    fun isFlexMode(): Boolean {
        return flexMode
    }

    fun setDestinationCountry(s1: String?) {
        destinationCountry = s1
    }

    /**
     * Checks run in order: VPN, then field validation, then pricing availability, then delivery
     * duration. Only the first failing check acts.
     */
    fun proceedWithTransaction() {
        // A VPN blocks the flow, except on the Oman flavours
        if (AppUtils.isVpnActive(activity) && !ip.g_2.H("oman", "oman", false, 2, null)
            && !ip.g_2.H("oman", "oman_qemos", false, 2, null)) {
            // If vpnDialog is null, nothing is shown and the call ends quietly.
            vpnDialog?.show(activity.supportFragmentManager, "VPNBottomSheetDialog")
        } else if (validateFields()) {
            if (isPricingAvailable()) {
                val s1 = deliveryDuration
                // If the check on the stored deliveryDuration against the current pricing's
                // duration passes, the remittance is submitted at once. Otherwise the user must
                // confirm first.
                if (ip.g_2.q(s1, dynamicPricing!!.getTrnxRoutingPaths().getEstimatedDeliveryDetails().getDeliveryDuration(), false, 2, null)) {
                    // With no delivery mode data, nothing is submitted and no message is shown.
                    if (deliveryModeData != null) {
                        submitRemittance(true)
                    }
                } else {
                    // The message shows the duration from the current pricing, not the stored
                    // deliveryDuration.
                    val message = String.format(
                        activity.getString(R.string.remittance_proceed_msg),
                        dynamicPricing!!.getTrnxRoutingPaths().getEstimatedDeliveryDetails().getDeliveryDuration()
                    )
                    AppUtils.showFlashbarDialog(activity, activity.getString(R.string.label_alert), message,
                        activity.getString(R.string.btn_proceed),
                        activity.getString(R.string.btn_cancel),
                        object : FlashbarButtonClickListener {
                            override fun onNegativeBtnClicked() {
                                // Cancelling restarts the timer with "MIN_TIME" instead of
                                // submitting.
                                proceedWithTimer(true, "MIN_TIME")
                            }

                            override fun onPositiveBtnClicked() {
                                // Proceeding only sets the ready state; it does not submit here.
                                setReadyState(true)
                            }
                        })
                }
            } else {
                // dynamicPricing must be non-null here as well, or the call throws.
                showImpsDialog(dynamicPricing!!)
            }
        }
    }

    fun getSourceCountry(): String? {
        return sourceCountry
    }

    fun getSourceAmountField(): j_2? {
        return sourceAmountField
    }

    fun scheduleDelayedCheck() {
        // The check runs after 5000 ms (5 seconds). The no-argument Handler binds to the calling
        // thread's Looper, so call this from a thread that has one, such as the main thread.
        Handler().postDelayed({ proceedWithTimer(true, "MAX_TIME") }, 5000L)
    }

    fun setSourceCountry(s1: String?) {
        sourceCountry = s1
    }

    fun getBeneficiaryField(): j_2? {
        return beneficiaryField
    }

    fun getDestinationAmountField(): j_2? {
        return destinationAmountField
    }

    fun setDynamicPricingJsonArray(array: JSONArray?) {
        dynamicPricingJsonArray = array
    }

    fun getBankField(): j_2? {
        return bankField
    }

    fun getMinLimitField(): j_2? {
        return minLimitField
    }

    fun setBlWords(blWords: String) {
        this.blWords = blWords
    }

    fun getDynamicPricingJsonArray(): JSONArray? {
        return dynamicPricingJsonArray
    }

    fun getMaxLimit(): j_2? {
        return maxLimitField
    }

    fun refreshSourceOfIncome() {
        loadSourceOfIncome()
    }

    fun setValid(v1: Boolean) {
        isAmountValid = v1
    }

    fun getErrorMessageField(): j_2? {
        return errorMessageField
    }

    fun setTransactionType(s1: String?) {
        transactionType = s1
    }

    fun getErrorHandler(): ErrorHandler? {
        return errorHandler
    }

    fun getCountryField(): j_2? {
        return countryField
    }

    fun setCurrencyCode(s1: String?) {
        currencyCode = s1
    }

    fun getDeliveryTimeField(): j_2? {
        return deliveryTimeField
    }

    fun getServiceNameField(): j_2? {
        return serviceNameField
    }

    fun setFlexAmountSelected(g2: Boolean) {
        flexAmountSelected = g2
    }

    fun getBlWords(): String {
        return blWords
    }

    /**
     * Reports canSearch.
     */
    val isSubmitted: Boolean
        get() = canSearch

    fun setDuplicate(k1: Boolean) {
        isDuplicate = k1
    }

    fun getTotalAmountField(): j_2? {
        return totalAmountField
    }

    /**
     * Returns the inProgress flag only; it does not show anything.
     */
    fun showProgress(): Boolean {
        return inProgress
    }

    /**
     * Sets isLoading, which setLoading does not touch.
     */
    fun setRefreshing(m1: Boolean) {
        isLoading = m1
    }
}
