package com.evvato.amxremit.dashboard

import android.app.Dialog
import android.text.TextUtils
import androidx.databinding.ObservableField

import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.interfaces.DynamicPricingItemSelectedListener
import com.evvato.amxremit.interfaces.ItemSelectionListener
import com.evvato.amxremit.interfaces.OnErrorScreenCallback
import com.evvato.amxremit.interfaces.PreFlexAmountListener
import com.evvato.amxremit.interfaces.TimeCompletionListener
import com.evvato.amxremit.model.Dto
import com.evvato.amxremit.model.DynamicPricingModel
import com.evvato.amxremit.model.ExchangeRateRequest
import com.evvato.amxremit.model.SourceIncomeModel
import com.evvato.amxremit.model.TransactionHistoryModel
import com.google.gson.Gson
import com.modernexchnage.omn.R

import java.util.ArrayList
import kotlin.jvm.internal.Ref
import org.json.JSONObject

import timer.CountdownTimer
import dialog.LoadingDialog
import handler.ErrorHandler
import beneficiary.BeneListRequest
import api.JsonApiRequest
import api.PricingBreakupRequest
import api.PricingRequest

class RemitDashboardController : OnErrorScreenCallback, ItemSelectionListener, DynamicPricingItemSelectedListener, TimeCompletionListener, PreFlexAmountListener {
    private var dynamicPricing: DynamicPricingModel? = null
    private var dto: Dto? = null
    private var beneId: String? = null
    private var beneficiaryText: String? = null
    private var beneAccountId: String? = null
    private var beneRelationSeqId: String? = null
    private var transactionReference: String? = null
    private var beneficiarySelected = false
    private var amountChanged = false
    private var progressDialog2: Dialog? = null
    private var loyaltyPointsAvailable = false
    private var transactionHistory: TransactionHistoryModel? = null
    private var somethingChanged = false
    private var firstLoad = false
    private var selectedIndex: Int? = null
    private var countDownTimer: CountdownTimer? = null
    private var loadingDialog: LoadingDialog? = null
    private var adapter2: CountdownTimer? = null
    private var sourceOfIncome: SourceIncomeModel? = null
    private lateinit var purposeField: ObservableField<String>
    private lateinit var domesticAmountField: ObservableField<String>
    private lateinit var foreignAmountField: ObservableField<String>
    private lateinit var balance: ObservableField<String>
    private lateinit var disp_bank_rebate: ObservableField<String>
    private lateinit var charges: ObservableField<String>
    private lateinit var domXRateDisplay: ObservableField<String>
    private lateinit var lblBankComm: ObservableField<String>
    private lateinit var lblTaxAmount: ObservableField<String>
    private lateinit var lblBonusDetail: ObservableField<String>
    private lateinit var lblAmountWithBonus: ObservableField<String>
    private val couponItems = ArrayList<Any>()
    private val couponCodeInput = ObservableField<String>()
    private lateinit var activity2: BaseActivity
    private lateinit var calculator: ErrorHandler
    private var loadingDialog2: LoadingDialog? = null
    private var additionalAmountsList: ArrayList<Any>? = null
    private var selectRouteList: ArrayList<Any>? = null
    private var routeOptions: ArrayList<Any>? = null

    private fun resetState() {
        // The list is cleared only if it exists and has items, so a null list is left as it is.
        additionalAmountsList?.let {
            if (it.size > 0) {
                it.clear()
            }
        }
        LoadingDialog(activity2)
        BeneListRequest(false)
    }

    private fun fetchPricingBreakup() {
        try {
            val dialog = LoadingDialog(activity2)
            dialog.showLoading(activity2.getString(R.string.label_loading))
            PricingBreakupRequest(
                purposeField.get(),
                beneRelationSeqId,
                beneAccountId,
                sourceOfIncome!!.sourceofIncomeId.toString(),
                dynamicPricing!!.exRateBreakup.netAmount.toString(),
                couponCodeInput.get(),
                transactionReference
            ).execute(dialog, activity2, PricingBreakupCallback(dialog, this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun submitJsonRequest(requestName: String, payload: JSONObject, extras: JSONObject, showError: Boolean) {
        try {
            // The callback gets the holder, not the dialog itself, so it reaches the dialog
            // through the shared reference.
            val holder = Ref.ObjectRef<LoadingDialog>()
            val dialog = LoadingDialog(activity2)
            holder.element = dialog
            dialog.showLoading(activity2.resources.getString(R.string.label_loading))
            JsonApiRequest(requestName, payload).execute(ExchangeRateCallback(holder, showError, this, requestName, extras))
        } catch (e: Exception) {
        }
    }

    private fun requestExchangeRate() {
        val request = ExchangeRateRequest()
        // Coupons are cleared on every call, even when no request ends up being sent.
        couponItems.clear()
        Gson()
        // With no beneficiary id, no request is built, and only the progress dialog and calculator
        // are finished.
        if (beneId != null) {
            try {
                if (dto != null) {
                    request.setAdditionalBankRuleFiledId(dto!!.additionalBankRuleFiledId.toString())
                }
                if (beneId != null) {
                    request.setBeneId(beneId!!)
                }
                if (!TextUtils.isEmpty(domesticAmountField.get())) {
                    request.localAmount = domesticAmountField.get()
                }
                if (!TextUtils.isEmpty(foreignAmountField.get())) {
                    request.foreignAmount = foreignAmountField.get()
                }
                request.isAvailLoyalityPoints = loyaltyPointsAvailable
                // Without a selected beneficiary, the request object is built but nothing is sent.
                if (beneficiarySelected) {
                    val tempLocalAmount: Double
                    // The extra loading dialog is shown only on the first load, and the flag is
                    // cleared so later requests skip it.
                    if (firstLoad) {
                        loadingDialog = LoadingDialog(activity2)
                        loadingDialog!!.showLoading(activity2.getString(R.string.label_loading))
                        firstLoad = false
                    }
                    // A blank amount field leaves its request value unset, so it is sent as 0.0.
                    // Text that does not parse as a number throws here and ends in the catch
                    // below.
                    val tempForeignAmount = if (request.foreignAmount != null) request.foreignAmount.toDouble() else 0.0
                    tempLocalAmount = if (request.localAmount != null) request.localAmount.toDouble() else 0.0
                    // Without a chosen source-of-income model, the selected index is sent instead.
                    // A null index becomes the text "null".
                    val source = if (sourceOfIncome == null) selectedIndex.toString() else sourceOfIncome!!.sourceofIncomeId.toString()

                    // Each pricing request gets its own loading dialog, passed to the callback
                    // through this holder.
                    val rv = Ref.ObjectRef<LoadingDialog>()
                    rv.element = LoadingDialog(activity2).apply { showLoading(activity2.resources.getString(R.string.label_loading)) }

                    PricingRequest(
                        request.isAvailLoyalityPoints,
                        beneficiaryText!!.toLong(),
                        tempForeignAmount,
                        true,
                        tempLocalAmount,
                        source,
                        dynamicPricing!!.trnxRoutingPaths.routingBankId,
                        dynamicPricing!!.trnxRoutingPaths.serviceMasterId,
                        dynamicPricing!!.trnxRoutingPaths.remittanceModeId,
                        dynamicPricing!!.trnxRoutingPaths.deliveryModeId
                    ).execute(PricingRequestCallback(rv, this))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                calculator.onFinished()
                progressDialog2?.dismiss()
            }
        } else {
            progressDialog2?.dismiss()
            calculator.onFinished()
        }
        calculator.onFinished()
    }

}
