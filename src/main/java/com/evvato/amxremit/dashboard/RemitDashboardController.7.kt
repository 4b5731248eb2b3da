package com.evvato.amxremit.dashboard

import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import androidx.databinding.ObservableField
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.interfaces.DynamicPricingItemSelectedListener
import com.evvato.amxremit.interfaces.ItemSelectionListener
import com.evvato.amxremit.interfaces.OnErrorScreenCallback
import com.evvato.amxremit.interfaces.PreFlexAmountListener
import com.evvato.amxremit.interfaces.TimeCompletionListener
import com.evvato.amxremit.model.BeneficiaryModel
import com.evvato.amxremit.model.DefaultRemitModel
import com.evvato.amxremit.model.DynamicPricingModel
import com.evvato.amxremit.model.purposerOfTransactionModel.PurposeOfTransactionModel
import com.google.gson.Gson
import com.modernexchnage.omn.R
import org.json.JSONArray
import utils.AppUtils
import utils.LoadingDialog

/**
 * Holds the remit dashboard state: the selected beneficiary, the chosen purpose, the amounts and
 * the pricing flags. The companion handlers act on a controller passed in, and every lateinit
 * field must be set before any of them runs.
 */
class RemitDashboardController : OnErrorScreenCallback,
    ItemSelectionListener, DynamicPricingItemSelectedListener, TimeCompletionListener,
    PreFlexAmountListener {
    private var betterRateLocked: Boolean = false
    private var purposeOfTransactionModel: PurposeOfTransactionModel? = null
    private var itemList2: ArrayList<PurposeOfTransactionModel>? = null
    private var allPurposes: ArrayList<PurposeOfTransactionModel>? = null
    private var loadingDialog: LoadingDialog? = null

    private var pendingMessage: String? = null
    private var isAgreed: Boolean = false
    private var isCouponApplied:Boolean=false
    private var firstLoad: Boolean = false
    private var accepted: Boolean = false

    private var dynamicPricing: DynamicPricingModel? = null
    private var defaultRemit: DefaultRemitModel? = null
    private var confirmedFlag: Boolean = false
    private var feeWaived: Boolean = false
    private var bonusSelected: Boolean = false
    private var priorityChecked: Boolean = false
    private var beneficiarySelected:Boolean=false;

    private var alertDialog: LoadingDialog? = null

    private lateinit var purposeField: ObservableField<String>
    private lateinit var domesticAmountField: ObservableField<String>
    private lateinit var beneDetailsField: ObservableField<String>

    private lateinit var foreignAmountField: ObservableField<String>
    private lateinit var forAmountField: ObservableField<String>
    private lateinit var transactionFeeField: ObservableField<String>

    private lateinit var buttonLabel: ObservableField<Boolean>
    private lateinit var tradeCheckEnabled: ObservableField<Boolean>

    private lateinit var beneCurrency: String
    private lateinit var amountHint: String

    private lateinit var accountField: ObservableField<String>
    private lateinit var bankRebateApplied: ObservableField<String>
    private lateinit var detailVisible: ObservableField<Boolean>
    private lateinit var errorVisible2: ObservableField<Boolean>

    private var beneId: String? = null
    private var currencyId: String? = null

    private lateinit var activity2: BaseActivity

    private val couponActive: ObservableField<Boolean> = ObservableField()

    private fun updateTradeButton() {
        if ("https://app-omn.remit.example".contains("omn")) {
            if (tradeCheckEnabled.get() == true) {
                // The purpose must be non-null whenever the trade check is enabled, or this
                // throws.
                val purpose = purposeField.get()!!
                // Only these three casings match, so a purpose such as "tRade" does not turn the
                // coupon on.
                val isTrade = purpose.contains("trade") || purpose.contains("Trade") || purpose.contains("TRADE")
                this.couponActive.set(isTrade)
            }
        }
    }

    private fun isPricingAvailable(): Boolean {
        // A pricing error makes pricing unavailable only while a coupon is applied. A null
        // dynamicPricing counts as available, because the safe call yields a null error.
        return if (dynamicPricing?.errorMessage != null) {
            !isCouponApplied
        } else {
            dynamicPricing?.errorMessage == null
        }
    }

    private fun maxDomXRate(list: java.util.ArrayList<DynamicPricingModel>):String {
        // The list must be non-empty, or indexing it throws. The rate is returned as text.
        val maxItem = list[0]
        var maxDomXRate = list[0].exRateBreakup.domXRate

        for (i in 0 until list.size) {
            if (list[i].exRateBreakup.domXRate >= maxDomXRate) {
                maxDomXRate = list[i].exRateBreakup.domXRate
            }
        }

        return maxDomXRate.toString()
    }
    private fun getFastestDeliveryDuration(list: java.util.ArrayList<DynamicPricingModel>): String {
        var minItem = list[0]
        var minCompletionTT = list[0].trnxRoutingPaths.estimatedDeliveryDetails.completionTT
        for (i in 0 until list.size) {
            // The strict < keeps the earliest item on ties. The list must be non-empty, and the
            // winning item's deliveryDuration must be non-null.
            if (list[i].trnxRoutingPaths.estimatedDeliveryDetails.completionTT < minCompletionTT) {
                minCompletionTT = list[i].trnxRoutingPaths.estimatedDeliveryDetails.completionTT
                minItem = list[i]
            }
        }

        return minItem.trnxRoutingPaths.estimatedDeliveryDetails.deliveryDuration!!
    }
    /**
     * Checks run in a fixed order. The first failure shows one alert and stops the rest.
     */
    private fun validateFields():Boolean {
        if (TextUtils.isEmpty(beneDetailsField.get())) {
            AppUtils.showAlert(activity2,activity2.getString(R.string.error_bene_details));

            return false;
        }
        // The source account and the purpose are required only after the user has agreed.
        if (isAgreed) {

            if (TextUtils.isEmpty(accountField.get())) {
                AppUtils.showAlert(activity2,activity2.getString(R.string.error_source));

                return false;
            }
            if (TextUtils.isEmpty(purposeField.get())) {
                AppUtils.showAlert(activity2,activity2.getString(R.string.error_purpose));
                return false;
            }
        }


        if (TextUtils.isEmpty(domesticAmountField.get())) {
            AppUtils.showAlert(activity2,activity2.getString(R.string.error_domestic));
            return false;
        }
        // Both values are parsed as Double, and non-numeric text throws. For example, "150"
        // against "100" fails this check.
        if (domesticAmountField.get()!!.toDouble() >  beneCurrency.toDouble()){
            AppUtils.showAlert(activity2,activity2.getString(R.string.error_dom_cur));
            return false;
        }
        if (TextUtils.isEmpty(foreignAmountField.get())) {
            AppUtils.showAlert(activity2,activity2.getString(R.string.error_domestic));
            return false;
        }


        if (TextUtils.isEmpty(transactionFeeField.get())) {
           AppUtils.showAlert(activity2,activity2.getString(R.string.error_transaction_fee));
            return false;
        }
        if (TextUtils.isEmpty(bankRebateApplied.get())) {
            AppUtils.showAlert(activity2,activity2.getString(R.string.error_loyalty));
            return false;
        }



        return true;
    }

    private fun loadPurposes(args: JSONArray?) {
        loadingDialog?.dismissDialog()
        LoadingDialog(activity2)
        purposeOfTransactionModel = null
        // Drops the previous list so that a stale purpose cannot be matched against new data.
        if(itemList2!=null && (itemList2)!!.size > 0){
            (itemList2)!!.clear()
            itemList2 = null
        }
        // A null array only dismisses the dialog, and purposeOfTransactionModel stays null.
        if (args!=null) {
            var gson = Gson()
            loadingDialog!!.showLoading(activity2.getString(R.string.label_loading))
            showPurposeOfTransactionDialog()
            itemList2 = ArrayList<PurposeOfTransactionModel>()
            // allPurposes must already be initialised, or this throws.
            if (allPurposes!!.size > 0) allPurposes!!.clear()
            try {
                // The first entry becomes the default purpose. If parsing fails, it stays null.
                purposeOfTransactionModel =
                    gson.fromJson(args.getJSONObject(0).toString(),PurposeOfTransactionModel::class.java)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // Malformed entries are skipped, so both lists can be shorter than the array.
            for (i in 0 until args.length()) {
                try {
                    val model =
                        gson.fromJson(args.getJSONObject(i).toString(), PurposeOfTransactionModel::class.java)
                    itemList2!!.add(model)
                    allPurposes!!.add(model)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            // The pending id is compared as text against each model id. Every match overwrites the
            // one before, so the last match wins.
            itemList2!!.forEach { model ->
                if(pendingMessage!=null && pendingMessage.equals(model.id.toString())){
                    purposeOfTransactionModel = model
                    if(model.displayName!=null){
                        purposeField.set(purposeOfTransactionModel!!.displayName)
                    }else{
                        purposeField.set(AppUtils.toDisplayText(purposeOfTransactionModel!!.purposeInfo.description))
                    }
                    updateTradeButton()
                }
            }


            // The loaded notice fires only when at least one entry parsed.
            if(itemList2!=null && (itemList2)!!.size > 0) {
                AppUtils.notifyDataLoaded(activity2)
            }
            loadingDialog!!.dismissDialog()
        } else {
            loadingDialog!!.dismissDialog()
        }
    }

    companion object {
        private fun onPriorityChanged(controller: RemitDashboardController, buttonView: CompoundButton?, isChecked: Boolean) {
            controller.priorityChecked = isChecked

            // The button label follows the toggle only after a beneficiary has been chosen.
            if (controller.beneficiarySelected) {
                controller.buttonLabel.set(isChecked)
            }

            // Rates are requested again only when both amounts are present.
            if (!TextUtils.isEmpty(controller.domesticAmountField.get()) &&
                !TextUtils.isEmpty(controller.foreignAmountField.get())) {

                controller.firstLoad = true
                controller.accepted = true

                controller.requestExchangeRate(
                    controller.betterRateLocked,
                    "MIN_TIME"
                )
            }
        }

        private fun onDialogOkClick(dails: LoadingDialog, view: View?) {
            dails.dismissDialog()
        }

        private fun onBeneficiarySelected(controller: RemitDashboardController, adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
            val obj = adapterView.getItemAtPosition(position)
            // The cast throws if the adapter holds anything other than a BeneficiaryModel.
            val newBene = obj as BeneficiaryModel

            controller.beneficiarySelected = true

            // Each name part carries a trailing space before the bank details. For example, names
            // "A" and "B" with bank "X" give "A B , X".
            val s = StringBuilder()
            if (newBene.firstName != null) {
                s.append(newBene.firstName)
                s.append(" ")
            }
            if (newBene.secondName != null) {
                s.append(newBene.secondName)
                s.append(" ")
            }
            if (newBene.thirdName != null) {
                s.append(newBene.thirdName)
                s.append(" ")
            }
            if (newBene.fourthName != null) {
                s.append(newBene.fourthName)
                s.append(" ")
            }
            if (newBene.fiftheName != null) {
                s.append(newBene.fiftheName)
            }

            newBene.relationShipName

            if (newBene.bankName != null) {
                s.append(", ")
                s.append(newBene.bankName)
            }
            if (newBene.bankAccountNumber != null) {
                s.append(", ")
                s.append(newBene.bankAccountNumber)
            }
            if (newBene.bankBranchName != null) {
                s.append(", ")
                s.append(newBene.bankBranchName)
            }

            if(newBene.isUpiBene){

                // A UPI beneficiary shows its account and bank on two lines. If either is missing,
                // the field keeps the previous beneficiary's text.
                if (newBene.bankName != null && newBene.bankAccountNumber != null) {
                    controller.beneDetailsField.set(
                        newBene.bankAccountNumber + "\n" + newBene.bankName
                    )
                }

            }else {
                controller.beneDetailsField.set(s.toString())
            }

            controller.beneId = newBene.idNo.toString()
            controller.amountHint = newBene.countryId
            controller.currencyId = newBene.currencyId

            controller.errorVisible2.set(false)
            controller.detailVisible.set(true)
            controller.loadSourceOfIncome()

            // ===== TIME CHECK LOGIC =====
            // A newly added beneficiary stays locked for the configured number of minutes (default 30)
            var aTradeValidity = "30"
            if (SessionManager.getInstance(controller.activity2).getUserProfile() != null &&
                SessionManager.getInstance(controller.activity2).getUserProfile()!!.config != null &&
                SessionManager.getInstance(controller.activity2).getUserProfile()!!.config.newBeneTransactionTimeLimit != null
            ) {
                aTradeValidity = SessionManager.getInstance(controller.activity2).getUserProfile()!!.config.newBeneTransactionTimeLimit
            }

            // The created date is read as epoch milliseconds, so it can be compared with
            // currentTimeMillis. With a limit of "30", expiry is created + 1,800,000 ms. The
            // multiplication is done in Int, so limits above 35,791 minutes overflow, and a
            // non-numeric limit throws.
            if (newBene.createdDate != null) {
                val createdAt = newBene.createdDate.toLong()
                val now = System.currentTimeMillis()
                val expiry = createdAt + aTradeValidity.toInt() * 60 * 1000

                // The alert appears only while the lock is still running, and its timer is given
                // the remaining milliseconds.
                if (now < expiry) {
                    val dails = LoadingDialog(controller.activity2)
                    dails.showTimerAlert(
                        "Alert",
                        expiry - now,
                        controller.activity2.getString(R.string.btn_ok),
                        { view2 -> onDialogOkClick(dails, view2) }
                    )
                }
            }
        }
        private fun onBonusChanged(controller: RemitDashboardController, buttonView: CompoundButton?, isChecked: Boolean) {
            controller.bonusSelected = isChecked

            val exchangeRate = controller.dynamicPricing?.exRateBreakup

            // Without pricing the toggle only records the flag. When pricing exists, defaultRemit
            // must be non-null.
            exchangeRate?.let { rateBreakup ->
                if (isChecked) {
                    controller.forAmountField.set(
                        AppUtils.formatAmount(controller.dynamicPricing!!.exRateBreakup.forAmountWithBonus) +
                                " " + controller.defaultRemit!!.forCurrencyModel.quoteName
                    )
                } else {
                    controller.forAmountField.set(
                        AppUtils.formatAmount(controller.dynamicPricing!!.exRateBreakup.forAmount) +
                                " " + controller.defaultRemit!!.forCurrencyModel.quoteName
                    )
                }
            }
        }
        private fun onFeeWaiverChanged(controller: RemitDashboardController, buttonView: CompoundButton?, isChecked: Boolean) {
            controller.feeWaived = isChecked
        }
        private fun onNavigationDone(controller: RemitDashboardController) {
            controller.confirmedFlag = false
        }
        private fun onConfirmClick(controller: RemitDashboardController, view: View?) {

            // The dialog reference is cleared after dismissal, so a later click cannot dismiss it
            // a second time. isPricingAvailable reads the coupon flag set here.
            controller.alertDialog?.dismissDialog()
            controller.isCouponApplied = true
            controller.alertDialog = null
        }
        private fun onDismissClick(controller: RemitDashboardController, view: View?) {

            controller.alertDialog?.dismissDialog()
            controller.isCouponApplied = false
            controller.alertDialog = null
        }


    }


}
