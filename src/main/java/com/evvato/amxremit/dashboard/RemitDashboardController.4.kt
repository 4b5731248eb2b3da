package com.evvato.amxremit.dashboard

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.databinding.ObservableField
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiErrorKey
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.apiclient.ErrorType
import com.evvato.amxremit.couponCode.CouponCodeListModel
import com.evvato.amxremit.dashboard.flexfields.FlexActivity
import com.evvato.amxremit.interfaces.DynamicPricingItemSelectedListener
import com.evvato.amxremit.interfaces.ItemSelectionListener
import com.evvato.amxremit.interfaces.OnErrorScreenCallback
import com.evvato.amxremit.interfaces.PreFlexAmountListener
import com.evvato.amxremit.interfaces.TimeCompletionListener
import com.evvato.amxremit.model.DynamicPricingModel
import com.evvato.amxremit.model.MetaModel
import com.evvato.amxremit.model.SourceIncomeModel
import com.evvato.amxremit.model.bpi.BPIPackageModel
import com.evvato.amxremit.model.purposerOfTransactionModel.PurposeOfTransactionModel
import com.google.gson.Gson
import com.modernexchnage.omn.R
import helper.DialogHelper
import org.json.JSONObject
import request.PlaceOrderRequest
import utils.AppUtils
import utils.LoadingDialog

// Part of the dashboard controller that gathers the order inputs, sends the
// place-order request and handles its callback, including the flex-field and
// blacklist replies.
//
// Used here, declared in other parts of this class:
//   dataList, alertDialog, applyResponseArray(array), proceedWithTimer(flag, key),
//   setSelectedCode(code), setDirty(flag), domRateLabel, loyaltyChecked, beneIdValue,
//   foreignCurrency, domesticCurrency, rateDetailVisible, domesticCurrencyName,
//   destinationCountry, isDomestic, placeOrderId, isBeneDeductSelected,
//   isBeneDeductBucketAvailable, statusText, headerTitle
class RemitDashboardController(var activity: BaseActivity) : OnErrorScreenCallback, ItemSelectionListener,
    DynamicPricingItemSelectedListener, TimeCompletionListener, PreFlexAmountListener {

    private var loadingDialog: LoadingDialog? = null
    var dynamicPricing: DynamicPricingModel? = null
    private var itemList2: ArrayList<Any>? = null
    private var beneId: String? = null
    var bpiPackage: BPIPackageModel? = null
    private var selectedSourceIncome: SourceIncomeModel? = null
    var selectedIndex: Int? = null
    private var purposeOfTransaction: PurposeOfTransactionModel? = null
    var serviceJson: JSONObject? = null
    private var domesticXRate: String? = null
    private var deliveryDuration: String? = null
    private var customerChoiceMode = 0
    private var customerChoice: String? = null
    private var selectedPosition = 0
    private var betterRateLocked = false

    private var couponCodeModel = ObservableField<CouponCodeListModel>()
    private var isLoyaltySelected = ObservableField<Boolean>()
    private var domesticAmountField = ObservableField<String>()
    private var foreignAmountField = ObservableField<String>()
    private val couponCodeInput = ObservableField<String>()

    /**
     * Sends the place-order request and handles its reply. isRedirect decides whether the loading
     * dialog is shown and whether the reply may leave this screen. isFlex decides whether the
     * bank-rule field id is sent and whether the payment or flex screen can open.
     */
    private fun callPlaceOrderApi(isRedirect: Boolean, isFlex: Boolean) {
        // A new dialog is created on every call and passed to the request. The callbacks dismiss
        // it on every path, even when it was never shown because isRedirect was false.
        loadingDialog = LoadingDialog(activity)
        if (isRedirect) {
            loadingDialog!!.showDialog(activity.getString(R.string.label_loading))
        }

        var additionalBankRuleFiledId: String? = null
        var bankRuleFiledId: String? = null
        if (purposeOfTransaction != null) {
            if (purposeOfTransaction!!.bankRule != null) {
                additionalBankRuleFiledId = purposeOfTransaction!!.bankRule.additionalBankRuleFiledId.toString()
            }
        }
        if (purposeOfTransaction != null && purposeOfTransaction!!.bankRule != null) {
            if (purposeOfTransaction!!.bankRule.bankRuleFiledId.toString() != null) {
                bankRuleFiledId = purposeOfTransaction!!.bankRule.bankRuleFiledId.toString()
            }
        }

        if (dynamicPricing != null) {
            // The customer choice is forced to "N" when the quote still matches the stored
            // domestic rate and delivery duration, or when customerChoiceMode is 1. Otherwise the
            // stored customerChoice is sent, which may be null.
            if (domesticXRate != null && domesticXRate.equals(
                    dynamicPricing!!.getExRateBreakup().getDomXRate().toString()
                )
                && deliveryDuration != null && deliveryDuration == dynamicPricing!!.getTrnxRoutingPaths()
                    .getEstimatedDeliveryDetails().getDeliveryDuration()
            ) {
                dynamicPricing!!.setCustomerChoice("N")
            } else if (customerChoiceMode == 1) {
                dynamicPricing!!.setCustomerChoice("N")
            } else dynamicPricing!!.setCustomerChoice(customerChoice)
        }

        // itemList2 is emptied before each request, so nothing from a previous order is kept in
        // it.
        if (itemList2 != null) if (itemList2!!.size > 0) itemList2!!.clear()
        // When no source of income is selected, the selected index is sent in its place. If that
        // index is also null, Kotlin turns it into the text "null".
        val sourceofIncomeId =
            if (selectedSourceIncome == null) selectedIndex.toString() else selectedSourceIncome!!.sourceofIncomeId
                .toString()
        // An empty string is sent when there is no coupon model or it has no code. The typed
        // coupon input is sent separately.
        val CouponCode = if (couponCodeModel.get() != null) {
            if (couponCodeModel.get()?.couponCode != null) couponCodeModel.get()?.couponCode.toString() else ""
        } else ""
        // The bank-rule field id only goes out on flex calls. Because it stays null otherwise, the
        // flex-screen check further down can only pass when isFlex is true.
        if (!isFlex) bankRuleFiledId = null
        // Precondition: the loyalty flag must be set before this call, otherwise this line throws.
        val isLoyaltyChecked = isLoyaltySelected.get()!!
        var `object` =
            PlaceOrderRequest(
                additionalBankRuleFiledId, isLoyaltyChecked, beneId,
                foreignAmountField.get(), domesticAmountField.get(),
                sourceofIncomeId, bankRuleFiledId, dynamicPricing, selectedPosition, betterRateLocked,
                bpiPackage, serviceJson, CouponCode, couponCodeInput.get()
            )


        `object`.execute(loadingDialog, activity, object : ApiCallbacks.ApiCallback<JSONObject, ApiError> {
            override fun onResponse(`object`: JSONObject?, response: ApiResponse?) {
                response?.let {
                    // A customer counts as blacklisted if either the message or the message key
                    // equals one of the two blacklist codes. All such replies skip the normal
                    // handling and only show the alert.
                    if (!it.getmMessage().equals("BLACK_LISTED_CUSTOMER") && !it.getmMessageKey()
                            .equals("BLACK_LISTED_CUSTOMER")
                        && !it.getmMessage().equals("BLACK_LISTED_EXISTING_CIVIL_ID")
                        && !it.getmMessageKey().equals("BLACK_LISTED_EXISTING_CIVIL_ID")
                    ) {
                        // A successful reply only opens the payment screen when both isRedirect
                        // and isFlex are true. In every other case it only marks the screen dirty,
                        // and only when data is present.
                        if (it.getStatus().equals("SUCCESS")) {

                            loadingDialog!!.dismissDialog()
                            if (!TextUtils.isEmpty(it.getData())) {
                                setDirty(true)

                                if (isRedirect && isFlex) AppNavigator.navigateToPayment(
                                    activity,
                                    it.getData(),
                                    null
                                )

                            }
                        } else {
                            // An exchange-rate change is handled separately below. For any other
                            // failure, this block dismisses the dialog unless the server is asking
                            // for extra flex fields.
                            if (!it.getmMessage().equals(ErrorType.EXCHANGE_RATE_CHANGED.name) && !it.getmMessageKey()
                                    .equals(ErrorType.EXCHANGE_RATE_CHANGED.name)
                            ) {
                                if (!it.getmMessageKey().equals(ErrorType.ADDTIONAL_FLEX_FIELD_REQUIRED.name) && !it
                                        .getmMessage().equals(ErrorType.ADDTIONAL_FLEX_FIELD_REQUIRED.name)
                                ) {
                                    loadingDialog!!.dismissDialog()
                                } else if (it.getMeta() != null) {
                                    loadingDialog!!.dismissDialog()
                                    val gson = Gson()
                                    val array = it.getMeta()
                                    val metaModelArrayList = ArrayList<MetaModel>()
                                    if (array != null && array.length() > 0) {
                                        var label: String? = null
                                        // Each meta entry becomes a MetaModel. Its
                                        // additionalValidations object is then copied into a
                                        // string map, with every value read through getString.
                                        for (i in 0 until array.length()) {

                                            val metaModel = gson.fromJson(
                                                array.getJSONObject(i).toString(),
                                                MetaModel::class.java
                                            )
                                            AppUtils.printLog(
                                                "TAG",
                                                metaModel.field.name + "/" + metaModel.field.type
                                            )
                                            if (array.getJSONObject(i) != null && array.getJSONObject(
                                                    i
                                                ).getJSONObject("field") != null
                                                && array.getJSONObject(i).getJSONObject("field")
                                                    .getJSONObject("additionalValidations") != null
                                            ) {
                                                val jsonObject: JSONObject? =
                                                    array.getJSONObject(i).getJSONObject("field")
                                                        .getJSONObject("additionalValidations")
                                                if (array.getJSONObject(i).getJSONObject("field")
                                                        .getString("label") != null
                                                ) {
                                                    // label is overwritten on every entry that has
                                                    // additionalValidations, and it takes the field's
                                                    // name. So the check after the loop only sees the
                                                    // last such entry.
                                                    label =
                                                        array.getJSONObject(i).getJSONObject("field")
                                                            .getString("name")
                                                }
                                                if (array.getJSONObject(i) != null && array.getJSONObject(
                                                        i
                                                    ).getJSONObject("field") != null && !array.getJSONObject(
                                                        i
                                                    ).getJSONObject("field").isNull("possibleValues")
                                                ) {
                                                    // The INDIC1 field does not open the flex screen.
                                                    // Its possible values are applied on this screen
                                                    // instead: the domestic-rate label is cleared, and
                                                    // the default code, if any, is selected before the
                                                    // values are loaded.
                                                    if (label.equals("INDIC1")) {

                                                        val possibleValuesArray = array.getJSONObject(i)
                                                            .getJSONObject("field")
                                                            .getJSONArray("possibleValues")
                                                        domRateLabel.set("")
                                                        if (!array.getJSONObject(i).getJSONObject("field").isNull("defaultValue")) {
                                                            setSelectedCode(
                                                                array.getJSONObject(i)
                                                                    .getJSONObject("field")
                                                                    .getString("defaultValue")
                                                            )
                                                        }
                                                        applyResponseArray(possibleValuesArray)
                                                    }
                                                }
                                                if (jsonObject != null) {
                                                    val keysObj: Iterator<Any?> = jsonObject.keys()
                                                    val mapAttributes = HashMap<String, String>()
                                                    while (keysObj.hasNext()) {
                                                        val keyStringObj = keysObj.next() as String
                                                        val valueObj = jsonObject.getString(keyStringObj)
                                                        mapAttributes[keyStringObj] = valueObj
                                                    }
                                                    metaModel.field.additionalValidations =
                                                        mapAttributes
                                                }
                                            }
                                            metaModelArrayList.add(metaModel)
                                        }
                                        // The flex screen opens only when the last inspected field
                                        // is not INDIC1, a bank-rule field id was sent, and the
                                        // call was both a redirect and a flex call. This screen's
                                        // current order inputs go with it.
                                        if (!label.equals("INDIC1") && bankRuleFiledId != null && isRedirect && isFlex) {
                                            loadingDialog!!.dismissDialog()

                                            val intent = Intent(activity, FlexActivity::class.java)
                                            intent.putExtra("meta", "null")
                                            intent.putExtra(
                                                "additionalBankRuleFiledId",
                                                additionalBankRuleFiledId
                                            )
                                            intent.putExtra(
                                                "isLoyaltyChecked",
                                                loyaltyChecked.get()!!
                                            )
                                            intent.putExtra("beneId", beneIdValue)
                                            intent.putExtra("foreignCurrency", foreignCurrency.get())
                                            intent.putExtra("domesticCurrency", domesticCurrency.get())
                                            if (rateDetailVisible.get() != null) if (rateDetailVisible.get()?.couponCode != null) {
                                                intent.putExtra(
                                                    "couponCode",
                                                    rateDetailVisible.get()?.couponCode
                                                )
                                            }
                                            // Same fallback as the request: the selected index, as
                                            // text, stands in for a missing source of income.
                                            val sourceofIncomeId = if (selectedSourceIncome == null) selectedIndex.toString() else selectedSourceIncome!!.sourceofIncomeId.toString()
                                            intent.putExtra("sourceofIncomeId", sourceofIncomeId)
                                            intent.putExtra("srlId", bankRuleFiledId)
                                            intent.putExtra("exchangeRateResponse", dynamicPricing)
                                            intent.putExtra("domesticCurrencyName", domesticCurrencyName)
                                            intent.putExtra("foreignCurrencyName", destinationCountry)
                                            intent.putExtra("servicePackage", bpiPackage)
                                            intent.putExtra("isDom", isDomestic)
                                            intent.putExtra("placeOrderId", placeOrderId)
                                            intent.putExtra("isBeneDeductSelected", isBeneDeductSelected)
                                            // If serviceJson is null, this extra is the text
                                            // "null".
                                            intent.putExtra("flexFields", serviceJson.toString())
                                            intent.putExtra("isBeneDeductBucketAvailable", isBeneDeductBucketAvailable)
                                            // If the flex screen fails to start, the error is only
                                            // logged and the user stays on this screen.
                                            try {
                                                activity.startActivity(intent)
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                }
                            } else {
                                // On an exchange-rate change, the server message is shown and the
                                // timer restarts with MIN_TIME so that a fresh rate is fetched.
                                loadingDialog!!.dismissDialog()
                                AppUtils.showMessage(activity, it.getmMessage())
                                proceedWithTimer(true, "MIN_TIME")
                            }
                            // This runs for every non-success reply, after the branches above,
                            // including flex-field requests.
                            if (it.getmMessageKey()
                                    .equals(ErrorType.EXCHANGE_RATE_CHANGED.name) || it.getmMessage()
                                    .equals(ErrorType.EXCHANGE_RATE_CHANGED.name)
                            ) {
                                AppUtils.showMessage(activity, it.getmMessage())
                            } else if (it.getmMessageKey()
                                    .contains(ApiErrorKey.USER_LOGIN_ATTEMPT_EXCEEDED.name)
                            ) {
                                // Exceeding the login attempts clears the list and shows the
                                // helpline details. Confirming the dialog sends the user to login.
                                dataList.clear()
                                AppUtils.showActionDialog(
                                    activity,
                                    activity.getString(
                                        R.string.account_lock_dialog_message,
                                        SessionManager.getInstance(activity).getHelplineNumber(),
                                        SessionManager.getInstance(activity).getHelplineEmail()
                                    ), activity.getString(R.string.btn_ok)
                                ) { view: View? ->
                                    alertDialog!!.dismiss()
                                    AppNavigator.navigateToLogin(activity)
                                }
                            } else if (it.getmMessageKey()
                                    .contains(ApiErrorKey.TRANSACTION_MAX_ALLOWED_LIMIT_EXCEED_NEW_BENE.name)
                            ) {
                                // The limit dialog needs a domestic currency code. Without one,
                                // nothing is shown for this error.
                                val currencyCode = domesticCurrency.get()
                                if (currencyCode != null) DialogHelper.showTransactionLimitDialog(
                                    activity,
                                    statusText,
                                    headerTitle,
                                    currencyCode
                                )
                            }
                            // Flex-field and field-validation statuses show no message here,
                            // because those are handled by the flex flow. The transaction data
                            // validation failure is still shown. An empty message, or one equal to
                            // "null", falls back to the general error text.
                            if (!TextUtils.isEmpty(it.getmMessage()) && !it.getmMessage().equals("null")) {
                                if (response.getStatus()
                                        .equals("ADDTIONAL_FLEX_FIELD_REQUIRED") || it.getStatus()
                                        .equals("REMITTANCE_TRANSACTION_DATA_VALIDATION_FAIL") || it.getStatus()
                                        .equals("JAX_FIELD_VALIDATION_FAILURE")
                                ) {
                                    if (it.getStatus()
                                            .equals("REMITTANCE_TRANSACTION_DATA_VALIDATION_FAIL")
                                    ) AppUtils.showMessage(activity, it.getmMessage())
                                } else AppUtils.showMessage(activity, it.getmMessage())
                            } else {
                                AppUtils.showMessage(
                                    activity,
                                    activity.getString(R.string.error_general)
                                )
                            }
                        }
                    } else {
                        // The blacklist alert uses its own dialog instance, so dismissing it does
                        // not touch the request's loading dialog.
                        loadingDialog!!.dismissDialog()
                        var loadingDialog2: LoadingDialog? = LoadingDialog(activity)
                        val errorMsg =
                            activity.getString(R.string.label_blacklisted)
                        loadingDialog2!!.showAlertDialog(
                            activity.getString(
                                R.string.success
                            ), errorMsg, activity.getString(R.string.btn_ok),
                            { loadingDialog2!!.dismissDialog() }
                        )
                    }
                }
            }

            override fun onError(error: ApiError?) {
                // Network or parsing failures all end with the dialog dismissed and the general
                // error message.
                loadingDialog!!.dismissDialog()
                AppUtils.showMessage(
                    activity,
                    activity.getString(R.string.error_general)
                )
            }
        })
    }
}
