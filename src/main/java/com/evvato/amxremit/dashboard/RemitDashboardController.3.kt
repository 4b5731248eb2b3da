package com.evvato.amxremit.dashboard

import android.app.Dialog
import android.text.TextUtils
import androidx.databinding.ObservableField
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.couponCode.CouponCodeListModel
import com.evvato.amxremit.interfaces.DynamicPricingItemSelectedListener
import com.evvato.amxremit.interfaces.ItemSelectionListener
import com.evvato.amxremit.interfaces.OnErrorScreenCallback
import com.evvato.amxremit.interfaces.PreFlexAmountListener
import com.evvato.amxremit.interfaces.TimeCompletionListener
import com.evvato.amxremit.model.Dto
import com.evvato.amxremit.model.ExchangeRateRequest
import com.evvato.amxremit.model.purposerOfTransactionModel.PurposeOfTransactionModel
import com.google.gson.Gson
import com.modernexchnage.omn.R
import n2.ExchangeRateRequestCall
import org.json.JSONObject
import u5.LoadingDialog
import x5.ErrorHandler
import java.util.ArrayList

class RemitDashboardController : OnErrorScreenCallback, ItemSelectionListener,
    DynamicPricingItemSelectedListener, TimeCompletionListener, PreFlexAmountListener {

    private lateinit var errorInstance: ErrorHandler

    private lateinit var activity2: BaseActivity
    private var confirmDialog: LoadingDialog? = null
    private var isAgreed = false

    private var loadingDialog: LoadingDialog?  = null

    private var hasWarning: Boolean = false

    private var firstLoad: Boolean = false
    private var firstLoad2: Boolean = false

    // Data fields
    private lateinit var purposeField: ObservableField<String>
    private var purposeOfTransaction: PurposeOfTransactionModel? = null

    private var beneficiarySelected: Boolean = false
    private var beneId: String? = null
    private var beneficiaryText: String? = null
    private var dto: Dto? = null

    private lateinit var domesticAmountField: ObservableField<String>
    private lateinit var foreignAmountField: ObservableField<String>

    private lateinit var balance: ObservableField<String>
    private lateinit var bankField: ObservableField<String>
    private lateinit var forCurrencyName: ObservableField<String>
    private lateinit var accountText: ObservableField<String>

    private lateinit var domXRateDisplay: ObservableField<String>
    private lateinit var addressField: ObservableField<String>

    private var transactionReference: String? = null
    private var extraParams: JSONObject? = null

    private lateinit var bonusEnabled: ObservableField<Boolean>
    private lateinit var debitChecked: ObservableField<Boolean>
    private lateinit var bonusApplied: ObservableField<Boolean>

    private lateinit var bonusRowVisibility: ObservableField<Boolean>
    private lateinit var bonusEnabledVisibility: ObservableField<Boolean>
    private lateinit var bonusDetailText: ObservableField<String>
    private lateinit var amountWithBonusText: ObservableField<String>

    private var loyaltyPointsAvailable = false
    private var betterRateLocked = false

    private val cachedList = ArrayList<Any>()
    private val selectedItems = ArrayList<Any>()
    private val destinationList = ArrayList<Any>()
    private var currencyList = ArrayList<Any>()

    private lateinit var bucketLabel: ObservableField<Boolean>
    private lateinit var selectedCoupon: ObservableField<CouponCodeListModel>

    private var progressDialog2: Dialog? = null

    private fun requestExchangeRate(
        isLocalAmount: Boolean,
        callbackType: String
    ) {
        // The parameter is read-only, so the rewritten type goes into this copy. The original is
        // kept for the callback.
        var _callbackType = callbackType


        // Reset UI state

        debitChecked.set(false)
        bonusEnabledVisibility.set(false)
        bonusRowVisibility.set(false)
        bonusEnabled.set(false)
        currencyList.clear()
        selectedItems.clear()
        destinationList.clear()
        firstLoad2 = false

        // Only these four refresh-style types keep the chosen purpose of transaction. Any other
        // callback type clears it.
        if (callbackType != "COUPON_APPLY" &&
            callbackType != "BUCKET_CHANGE" &&
            callbackType != "AMOUNT_CHANGE" &&
            callbackType != "COUPON_REMOVE"
        ) {
            purposeOfTransaction = null
            purposeField.set("")
        }

        // A better rate is locked only when the domestic amount drives the quote.
        betterRateLocked = isLocalAmount

        val request = ExchangeRateRequest()
        val gson = Gson()

        if (beneId != null) {
            try {
                // Set additional bank rule field id
                dto?.let { request.setAdditionalBankRuleFiledId(it.getAdditionalBankRuleFiledId().toString()) }

                // Set beneficiary ID
                beneId?.let { request.setBeneId(it) }

                // Set local or foreign amount
                if (isLocalAmount) {
                    // An empty amount leaves the request field unset, so the check below fails and
                    // nothing is sent.
                    if (!TextUtils.isEmpty(domesticAmountField.get())) {
                        request.setLocalAmount(domesticAmountField.get())
                    }
                } else {
                    if (!TextUtils.isEmpty(foreignAmountField.get())) {
                        request.setForeignAmount(foreignAmountField.get())
                    }
                }

                // Loyalty points
                request.setAvailLoyalityPoints(loyaltyPointsAvailable)

                // Proceed only with an amount for the chosen side and a selected beneficiary
                if ((!TextUtils.isEmpty(request.getLocalAmount())
                            && isLocalAmount
                            || (!TextUtils.isEmpty(request.getForeignAmount())
                                    && !isLocalAmount))
                    && beneficiarySelected
                ) {
                    // Show loading dialog on first load
                    if (firstLoad) {
                        // The extra loading dialog appears only once, while firstLoad is still
                        // set.
                        loadingDialog = LoadingDialog(activity2).apply {
                            showLoading(activity2.getString(R.string.label_loading))
                        }
                        firstLoad = false
                    }
                    bucketLabel.set(true)

                    // Parse amounts
                    var localAmountValue = 0.0
                    var foreignAmountValue = 0.0

                    request.getForeignAmount()?.let {
                        foreignAmountValue = it.toDouble()
                    }
                    request.getLocalAmount()?.let {
                        localAmountValue = it.toDouble()
                    }

                    // Get coupon code
                    var couponCode = ""
                    // With no coupon, or a coupon without a code, an empty string is sent.
                    if (selectedCoupon.get() != null) {
                        if (selectedCoupon.get()?.getCouponCode() != null) {
                            couponCode = selectedCoupon.get()?.getCouponCode().toString()
                        }
                    }

                    // This dialog is shown on every request and handed to the callback, which
                    // takes over dismissing it.
                    val loadingDialog = LoadingDialog(activity2).apply {
                        showLoading(activity2.resources.getString(R.string.label_loading))
                    }

                    // The four refresh-style callback types are sent to the service as "MIN_TIME".
                    // ExchangeRateCallback still receives the original callbackType, so it can
                    // tell them apart.
                    when (callbackType) {
                        "BUCKET_CHANGE" -> _callbackType = "MIN_TIME"
                        "COUPON_REMOVE" -> _callbackType = "MIN_TIME"
                        "COUPON_APPLY" -> _callbackType = "MIN_TIME"
                        "AMOUNT_CHANGE" -> _callbackType = "MIN_TIME"
                    }

                    // beneficiaryText must hold a numeric string here. If it is null or not a
                    // number, the exception goes to the catch below and no request is sent.
                    val exchangeRateRequestCall = ExchangeRateRequestCall(
                        request.isAvailLoyalityPoints(),
                        beneficiaryText!!.toLong(),
                        foreignAmountValue,
                        true,
                        localAmountValue,
                        _callbackType,
                        extraParams,
                        couponCode
                    )

                    // Reset fields
                    addressField.set("")
                    domXRateDisplay.set("")
                    balance.set("")
                    bankField.set("")
                    bonusApplied.set(false)

                    // Clear the warning flag
                    if (hasWarning) {
                        hasWarning = false
                    }

                    exchangeRateRequestCall.execute(
                        ExchangeRateCallback(
                            loadingDialog, this,
                            localAmountValue, gson, callbackType, isLocalAmount
                        )
                    )
                }

            } catch (e: Exception) {
                e.printStackTrace()
                errorInstance.dismiss()
                progressDialog2?.dismiss()
            }
        } else {
            progressDialog2?.dismiss()
            errorInstance.dismiss()
        }

        // Runs on every path, including after the request has been handed to execute.
        errorInstance.dismiss()
    }

}
