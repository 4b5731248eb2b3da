package com.evvato.amxremit.dashboard

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import androidx.databinding.ObservableField
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiErrorKey
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.apiclient.ErrorType
import com.evvato.amxremit.beneficiaryManagement.activity.AdditionalRemmitanceActivity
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
import com.evvato.amxremit.model.UserProfile
import com.evvato.amxremit.model.bpi.BPIPackageModel
import com.evvato.amxremit.model.purposerOfTransactionModel.PurposeOfTransactionModel
import com.google.gson.Gson
import com.modernexchnage.omn.R
import helpers.EventLogger
import helpers.EventName
import helpers.TransactionLimitHelper
import org.json.JSONArray
import org.json.JSONObject
import remit.RemitRequestTask
import utils.AppUtils
import utils.LoadingDialog

/**
 * Dashboard logic for submitting a remittance: the analytics events, the intents
 * to the next screen, and the callbacks of the remit request.
 */
class RemitDashboardController : OnErrorScreenCallback, ItemSelectionListener, DynamicPricingItemSelectedListener,
    TimeCompletionListener, PreFlexAmountListener {

    var activity: BaseActivity
    private var loadingDialog: LoadingDialog? = null
    private var accountLockDialog: Dialog? = null
    private var purposeOfTransactionModel: PurposeOfTransactionModel? = null
    private var sourceIncomeModel: SourceIncomeModel? = null
    /**
     * Null until the additional data has loaded. The direct path waits for it, and the response
     * paths assert that it is non-null.
     */
    private var additionalAmeicDataList: ArrayList<Parcelable>? = null
    /**
     * Chooses between opening the next screen directly and submitting RemitRequestTask first.
     */
    private var requiresRemitRequest = false
    /**
     * The user's bonus choice. It only takes effect while bonusApplicable is true.
     */
    private var bonusSelected = false

    var beneId: String? = null
    var beneAccountId: String? = null
    var beneRelationSeqId: String? = null
    var beneficiaryMasterSeqId: String? = null
    var srlId: String? = null
    var sourceOfIncomeId: Int? = null
    var dynamicPricingModel: DynamicPricingModel? = null
    var domesticCurrencyName: String? = null
    var foreignCurrencyName: String? = null
    var bpiPackage: BPIPackageModel? = null
    var isDom = false
    var placeOrderId = 0
    var isBeneDeductSelected = false
    var isBeneDeductBucketAvailable = false
    var flexFields: JSONObject? = null
    var dynamicPricingModelJsonArray: JSONArray? = null

    var beneDetails: ObservableField<String>
    var localAmount: ObservableField<String>
    var foreignAmount: ObservableField<String>
    var forCurrencyQuote: ObservableField<String>
    var youPay: ObservableField<String>
    var youPayCurrency: ObservableField<String>
    var receive: ObservableField<String>
    var receiveCurrency: ObservableField<String>
    var sourceSelected: ObservableField<String>
    var purposeOfTransaction: ObservableField<String>
    var transactionFee: ObservableField<String>
    var bonusApplicable: ObservableField<Boolean>
    var loyaltyChecked: ObservableField<Boolean>
    var selectedCoupon: ObservableField<CouponCodeListModel>
    var newBeneLimitTitle: ObservableField<String>
    val newBeneLimitMessage: ObservableField<String>
    private val remitRequestInput: ObservableField<String>

    /**
     * Submits the remittance. With navigateOnSuccess set, it moves to the next screen after a
     * successful or flex-field response; without it, only the request, progress update and error
     * messages run.
     */
    private fun submitRemittance(navigateOnSuccess: Boolean) {
        loadingDialog = LoadingDialog(activity)
        // The loading text is set only when the call will navigate on success.
        if (navigateOnSuccess) {
            loadingDialog!!.setMessage(activity.getString(R.string.label_loading))
        }
        // This is taken from the purpose info id and stays null when no purpose model or info is
        // set.
        var additionalBankRuleFieldId: String? = null
        if (purposeOfTransactionModel != null) {
            if (purposeOfTransactionModel!!.purposeInfo != null) {
                additionalBankRuleFieldId = purposeOfTransactionModel!!.purposeInfo.id.toString()
            }
        }
        // Whenever a purpose model exists, srlId is replaced by its purpose code, so any value
        // assigned from outside is overwritten.
        if (purposeOfTransactionModel != null) {
            if (purposeOfTransactionModel!!.purposeInfo.code.toString() != null) {
                srlId = purposeOfTransactionModel!!.purposeInfo.code.toString()
            }
        }
        // When requiresRemitRequest is false, no server call is made. The next screen opens
        // directly once the additional data list has arrived; otherwise the user is asked to wait.
        // When it is true, RemitRequestTask submits first and navigation happens in its callback.
        if (!requiresRemitRequest) {
            val eventParams = HashMap<String, Any?>()
            val extraParams = HashMap<String, Any?>()
            if (SessionManager.getInstance(activity).userProfile != null) {
                val profile: UserProfile = SessionManager.getInstance(activity).userProfile!!
                // customerId is logged only when the session holds a profile with a customer id.
                if (profile.customerId != null) {
                    eventParams["customerId"] = profile.customerId.toInt()
                }
            }
            // beneId must be a non-null numeric string, since toInt throws otherwise, before the
            // event is logged or any screen opens.
            eventParams["beneId"] = beneId!!.toInt()
            EventLogger.logEvent(activity, eventParams, extraParams, EventName.EVENT_REMIT_NEW_FIRST.name)
            // A non-null additionalAmeicDataList is what marks the data as loaded.
            if (additionalAmeicDataList != null) {
                val intent = Intent(activity, AdditionalRemmitanceActivity::class.java)
                // The FC bonus is applied only when the bonus is applicable and the user selected
                // it. A null or false bonusApplicable clears it. The flag is set before
                // dynamicPricingModel is added to the intent below.
                if (bonusApplicable.get() != null) {
                    if (bonusApplicable.get()!!) {
                        dynamicPricingModel!!.setFcBonusApplied(bonusSelected)
                    } else {
                        dynamicPricingModel!!.setFcBonusApplied(false)
                    }
                } else {
                    dynamicPricingModel!!.setFcBonusApplied(false)
                }
                val bundle = Bundle()
                // Extras are looked up by these exact string keys, including spellings such as
                // "recieve", "beneRelationseqId" and "beneficaryMasterSeqId". Renaming one here
                // without changing the reader breaks the lookup.
                bundle.putString("beneDetails", beneDetails.get())
                bundle.putString("beneAccountId", beneAccountId)
                bundle.putString("beneRelationseqId", beneRelationSeqId)
                bundle.putString("beneficaryMasterSeqId", beneficiaryMasterSeqId)
                bundle.putString("localAmount", localAmount.get())
                bundle.putString("foreignAmount", foreignAmount.get())
                bundle.putString("forCurrencyQuote", forCurrencyQuote.get())
                bundle.putString("youPay", youPay.get())
                bundle.putString("youPayCurrency", youPayCurrency.get())
                bundle.putString("recieve", receive.get())
                bundle.putString("recieveCurrency", receiveCurrency.get())
                bundle.putString("sourceSelected", sourceSelected.get())
                bundle.putString("purposeOfTransaction", purposeOfTransaction.get())
                bundle.putString("transactionFee", transactionFee.get())
                // This is null-asserted, so bonusApplicable and loyaltyChecked must hold a value
                // before submitting or this throws.
                bundle.putBoolean("isBonusApplicable", bonusApplicable.get()!!)
                try {
                    bundle.putParcelableArrayList("mListAdditionAmeicData", additionalAmeicDataList!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                bundle.putBoolean("isTransactionDone", true)
                intent.putExtra("screenDetailBundle", bundle)
                // meta is sent as the literal text "null", not left out as a missing extra.
                intent.putExtra("meta", "null")
                intent.putExtra("additionalBankRuleFiledId", additionalBankRuleFieldId)
                intent.putExtra("isLoyaltyChecked", loyaltyChecked.get()!!)
                intent.putExtra("beneId", beneId)
                // The coupon extra is added only when a coupon with a code is selected; otherwise
                // the reader finds no such extra.
                if (selectedCoupon.get() != null) {
                    if (selectedCoupon.get()?.couponCode != null) {
                        intent.putExtra("couponCode", selectedCoupon.get()?.couponCode)
                    }
                }
                intent.putExtra("foreignCurrency", foreignAmount.get())
                intent.putExtra("domesticCurrency", localAmount.get())
                // A chosen sourceIncomeModel takes precedence over sourceOfIncomeId. When both are
                // null, Kotlin's toString on a null value yields the text "null".
                val sourceOfIncome = if (sourceIncomeModel == null) {
                    sourceOfIncomeId.toString()
                } else {
                    sourceIncomeModel!!.sourceofIncomeId.toString()
                }
                intent.putExtra("sourceofIncomeId", sourceOfIncome)
                intent.putExtra("srlId", srlId)
                intent.putExtra("exchangeRateResponse", dynamicPricingModel)
                intent.putExtra("domesticCurrencyName", domesticCurrencyName)
                intent.putExtra("foreignCurrencyName", foreignCurrencyName)
                intent.putExtra("servicePackage", bpiPackage)
                intent.putExtra("isDom", isDom)
                intent.putExtra("placeOrderId", placeOrderId)
                intent.putExtra("isBeneDeductSelected", isBeneDeductSelected)
                intent.putExtra("isBeneDeductBucketAvailable", isBeneDeductBucketAvailable)
                // toString on a null JSONObject or JSONArray gives the text "null", so the
                // receiver gets a string in every case.
                intent.putExtra("flexFields", flexFields.toString())
                intent.putExtra("dynamicPricingModelJsonArray", dynamicPricingModelJsonArray.toString())
                try {
                    // The loader is hidden before the activity starts. A failure to start is only
                    // printed.
                    loadingDialog!!.hide()
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                AppUtils.showMessage(activity, "Please wait data is loading")
            }
        } else {
            val eventParams = HashMap<String, Any?>()
            val extraParams = HashMap<String, Any?>()
            if (SessionManager.getInstance(activity).userProfile != null) {
                val profile: UserProfile = SessionManager.getInstance(activity).userProfile!!
                if (profile.customerId != null) {
                    eventParams["customerId"] = profile.customerId.toInt()
                }
            }
            // Same beneId rule; this event also records the chosen source of funds and purpose
            // texts.
            eventParams["beneId"] = beneId!!.toInt()
            eventParams["sof"] = sourceSelected.get()
            eventParams["pot"] = purposeOfTransaction.get()
            EventLogger.logEvent(activity, eventParams, extraParams, EventName.EVENT_REMIT.name)
            // This follows the same bonus rule as the direct path and is set before the model is
            // passed to RemitRequestTask.
            if (bonusApplicable.get() != null) {
                if (bonusApplicable.get()!!) {
                    dynamicPricingModel!!.setFcBonusApplied(bonusSelected)
                } else {
                    dynamicPricingModel!!.setFcBonusApplied(false)
                }
            } else {
                dynamicPricingModel!!.setFcBonusApplied(false)
            }
            // Same precedence as the direct path; both null gives the text "null".
            val sourceOfIncome = if (sourceIncomeModel == null) {
                sourceOfIncomeId.toString()
            } else {
                sourceIncomeModel!!.sourceofIncomeId.toString()
            }
            // Unlike the intent path, the request always gets a coupon string, which is empty when
            // no coupon or code is selected.
            val couponCode = if (selectedCoupon.get() != null) {
                if (selectedCoupon.get()?.couponCode != null) {
                    selectedCoupon.get()?.couponCode.toString()
                } else {
                    ""
                }
            } else {
                ""
            }
            RemitRequestTask(
                additionalBankRuleFieldId, loyaltyChecked.get()!!, beneId, foreignAmount.get(), localAmount.get(),
                sourceOfIncome, srlId, dynamicPricingModel, placeOrderId, isDom, bpiPackage, flexFields, activity,
                dynamicPricingModelJsonArray, couponCode, remitRequestInput.get()
            ).execute(loadingDialog, activity, object : ApiCallbacks.ResponseCallback<JSONObject?, ApiError?> {

                // Any call error closes the loader and shows the generic message. The response
                // handling below does not run.
                override fun onError(error: ApiError?) {
                    loadingDialog!!.hide()
                    AppUtils.showMessage(activity, activity.getString(R.string.error_general))
                }

                override fun onResponse(json: JSONObject?, response: ApiResponse?) {
                    if (response != null) {
                        // Either the message or the message key may carry a blacklist code, so
                        // both are compared against both codes. A match skips all success and
                        // error handling and only shows the blacklisted dialog.
                        if (!response.getmMessage().equals("BLACK_LISTED_CUSTOMER")
                            && !response.getmMessageKey().equals("BLACK_LISTED_CUSTOMER")
                            && !response.getmMessage().equals("BLACK_LISTED_EXISTING_CIVIL_ID")
                            && !response.getmMessageKey().equals("BLACK_LISTED_EXISTING_CIVIL_ID")
                        ) {
                            // Only the exact status SUCCESS counts as success; any other status
                            // goes to the error handling.
                            if (response.status.equals("SUCCESS")) {
                                loadingDialog!!.hide()
                                // calculateProgress(true) runs whether or not navigateOnSuccess is
                                // set.
                                calculateProgress(true)
                                if (navigateOnSuccess) {
                                    // A locked payment sends the user into the remit flow with
                                    // fromActivity REMITTANCE instead of the details screen.
                                    if (isPaymentLocked()) {
                                        val bundle = Bundle()
                                        bundle.putString("fromActivity", "REMITTANCE")
                                        AppNavigator.navigateToRemitFlow(activity, bundle)
                                    } else {
                                        val intent = Intent(activity, AdditionalRemmitanceActivity::class.java)
                                        val bundle = Bundle()
                                        bundle.putString("beneDetails", beneDetails.get())
                                        bundle.putString("beneAccountId", beneAccountId)
                                        bundle.putString("beneRelationseqId", beneRelationSeqId)
                                        bundle.putString("beneficaryMasterSeqId", beneficiaryMasterSeqId)
                                        bundle.putString("localAmount", localAmount.get())
                                        bundle.putString("foreignAmount", foreignAmount.get())
                                        bundle.putString("forCurrencyQuote", forCurrencyQuote.get())
                                        bundle.putString("youPay", youPay.get())
                                        bundle.putString("youPayCurrency", youPayCurrency.get())
                                        bundle.putString("recieve", receive.get())
                                        bundle.putString("recieveCurrency", receiveCurrency.get())
                                        bundle.putString("sourceSelected", sourceSelected.get())
                                        bundle.putString("purposeOfTransaction", purposeOfTransaction.get())
                                        bundle.putString("transactionFee", transactionFee.get())
                                        // This is null-asserted outside any try, so
                                        // additionalAmeicDataList must be loaded before a
                                        // successful response is handled.
                                        bundle.putParcelableArrayList("mListAdditionAmeicData", additionalAmeicDataList!!)
                                        bundle.putBoolean("isTransactionDone", true)
                                        bundle.putBoolean("isBonusApplicable", bonusApplicable.get()!!)
                                        intent.putExtra("screenDetailBundle", bundle)
                                        intent.putExtra("meta", "null")
                                        intent.putExtra("additionalBankRuleFiledId", additionalBankRuleFieldId)
                                        intent.putExtra("isLoyaltyChecked", loyaltyChecked.get()!!)
                                        intent.putExtra("beneId", beneId)
                                        if (selectedCoupon.get() != null) {
                                            if (selectedCoupon.get()?.couponCode != null) {
                                                intent.putExtra("couponCode", selectedCoupon.get()?.couponCode)
                                            }
                                        }
                                        intent.putExtra("foreignCurrency", foreignAmount.get())
                                        intent.putExtra("domesticCurrency", localAmount.get())
                                        val selectedSourceOfIncome = if (sourceIncomeModel == null) {
                                            sourceOfIncomeId.toString()
                                        } else {
                                            sourceIncomeModel!!.sourceofIncomeId.toString()
                                        }
                                        intent.putExtra("sourceofIncomeId", selectedSourceOfIncome)
                                        intent.putExtra("srlId", srlId)
                                        intent.putExtra("exchangeRateResponse", dynamicPricingModel)
                                        intent.putExtra("domesticCurrencyName", domesticCurrencyName)
                                        intent.putExtra("foreignCurrencyName", foreignCurrencyName)
                                        intent.putExtra("servicePackage", bpiPackage)
                                        intent.putExtra("isDom", isDom)
                                        intent.putExtra("placeOrderId", placeOrderId)
                                        intent.putExtra("isBeneDeductSelected", isBeneDeductSelected)
                                        intent.putExtra("isBeneDeductBucketAvailable", isBeneDeductBucketAvailable)
                                        intent.putExtra("flexFields", flexFields.toString())
                                        intent.putExtra("dynamicPricingModelJsonArray", dynamicPricingModelJsonArray.toString())
                                        try {
                                            activity.startActivity(intent)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            } else {
                                val message = response.getmMessage()
                                val exchangeRateChanged = ErrorType.EXCHANGE_RATE_CHANGED
                                if (!message.equals(exchangeRateChanged.name) && !response.getmMessageKey().equals(exchangeRateChanged.name)) {
                                    val messageKey = response.getmMessageKey()
                                    val flexFieldRequired = ErrorType.ADDTIONAL_FLEX_FIELD_REQUIRED
                                    if (!messageKey.equals(flexFieldRequired.name) && !response.getmMessage().equals(flexFieldRequired.name)) {
                                        // Other non-success keys only close the loader here; their
                                        // message is handled in the block further down.
                                        loadingDialog!!.hide()
                                    } else if (response.meta != null) {
                                        loadingDialog!!.hide()
                                        val gson = Gson()
                                        val metaArray = response.meta
                                        val metaList = ArrayList<MetaModel>()
                                        if (metaArray != null && metaArray.length() > 0) {
                                            var fieldName: String? = null
                                            for (i in 0 until metaArray.length()) {
                                                val metaModel = gson.fromJson(metaArray.getJSONObject(i).toString(), MetaModel::class.java)
                                                AppUtils.printLog("TAG", metaModel.field.name + "/" + metaModel.field.type)
                                                // org.json getJSONObject and getString throw
                                                // JSONException for a missing key, so each meta
                                                // entry must carry field with additionalValidations,
                                                // label and name for parsing to get through.
                                                if (metaArray.getJSONObject(i) != null
                                                    && metaArray.getJSONObject(i).getJSONObject("field") != null
                                                    && metaArray.getJSONObject(i).getJSONObject("field").getJSONObject("additionalValidations") != null
                                                ) {
                                                    val validations = metaArray.getJSONObject(i).getJSONObject("field")
                                                        .getJSONObject("additionalValidations")
                                                    if (metaArray.getJSONObject(i).getJSONObject("field").getString("label") != null) {
                                                        fieldName = metaArray.getJSONObject(i).getJSONObject("field").getString("name")
                                                    }
                                                    // A null defaultValue leaves flexDefaultValue
                                                    // unchanged, so the last non-null default in the
                                                    // list wins.
                                                    if (!metaArray.getJSONObject(i).getJSONObject("field").isNull("defaultValue")) {
                                                        flexDefaultValue = metaArray.getJSONObject(i).getJSONObject("field")
                                                            .getString("defaultValue")
                                                    }
                                                    if (metaArray.getJSONObject(i) != null
                                                        && metaArray.getJSONObject(i).getJSONObject("field") != null
                                                        && !metaArray.getJSONObject(i).getJSONObject("field").isNull("possibleValues")
                                                        && fieldName.equals("INDIC1")
                                                    ) {
                                                        val possibleValues = metaArray.getJSONObject(i).getJSONObject("field")
                                                            .getJSONArray("possibleValues")
                                                        // Possible values are kept only for the INDIC1 field
                                                        // and replace any earlier ones.
                                                        indicatorPossibleValues = possibleValues
                                                    }
                                                    // Each validation value is read as a string and
                                                    // stored under its own key on the parsed field.
                                                    if (validations != null) {
                                                        // Copy the additional validations into the parsed field
                                                        val iterator: Iterator<String> = validations.keys()
                                                        val validationMap = HashMap<String, String>()
                                                        while (iterator.hasNext()) {
                                                            val key = iterator.next()
                                                            validationMap[key] = validations.getString(key)
                                                        }
                                                        metaModel.field.setAdditionalValidations(validationMap)
                                                    }
                                                }
                                                metaList.add(metaModel)
                                            }
                                            // fieldName keeps the name of the last meta entry that
                                            // passed the label check, so only that last field
                                            // decides navigation. When it is INDIC1, the parsed
                                            // values stay on this screen and no activity starts.
                                            if (!fieldName.equals("INDIC1") && navigateOnSuccess) {
                                                loadingDialog!!.hide()
                                                AppUtils.printLog("TAG", metaList.size.toString())
                                                // The same lock rule applies to flex fields: a
                                                // locked payment opens FlexActivity, otherwise
                                                // AdditionalRemmitanceActivity opens, and both get
                                                // the same extras.
                                                val intent = if (isPaymentLocked()) {
                                                    Intent(activity, FlexActivity::class.java)
                                                } else {
                                                    Intent(activity, AdditionalRemmitanceActivity::class.java)
                                                }
                                                val bundle = Bundle()
                                                bundle.putString("beneDetails", beneDetails.get())
                                                bundle.putString("beneAccountId", beneAccountId)
                                                bundle.putString("beneRelationseqId", beneRelationSeqId)
                                                bundle.putString("beneficaryMasterSeqId", beneficiaryMasterSeqId)
                                                bundle.putString("localAmount", localAmount.get())
                                                bundle.putString("foreignAmount", foreignAmount.get())
                                                bundle.putString("forCurrencyQuote", forCurrencyQuote.get())
                                                bundle.putString("youPay", youPay.get())
                                                bundle.putString("youPayCurrency", youPayCurrency.get())
                                                bundle.putString("recieve", receive.get())
                                                bundle.putString("recieveCurrency", receiveCurrency.get())
                                                bundle.putString("sourceSelected", sourceSelected.get())
                                                bundle.putString("purposeOfTransaction", purposeOfTransaction.get())
                                                bundle.putString("transactionFee", transactionFee.get())
                                                bundle.putBoolean("isBonusApplicable", bonusApplicable.get()!!)
                                                bundle.putParcelableArrayList("mListAdditionAmeicData", additionalAmeicDataList!!)
                                                intent.putExtra("screenDetailBundle", bundle)
                                                intent.putExtra("meta", "null")
                                                // Only this flex path passes totalRateBucket.
                                                intent.putExtra("totalRateBucket", totalRateBucket)
                                                intent.putExtra("additionalBankRuleFiledId", additionalBankRuleFieldId)
                                                intent.putExtra("isLoyaltyChecked", loyaltyChecked.get()!!)
                                                intent.putExtra("beneId", beneId)
                                                if (selectedCoupon.get() != null) {
                                                    if (selectedCoupon.get()?.couponCode != null) {
                                                        intent.putExtra("couponCode", selectedCoupon.get()?.couponCode)
                                                    }
                                                }
                                                intent.putExtra("foreignCurrency", foreignAmount.get())
                                                intent.putExtra("domesticCurrency", localAmount.get())
                                                val selectedSourceOfIncome = if (sourceIncomeModel == null) {
                                                    sourceOfIncomeId.toString()
                                                } else {
                                                    sourceIncomeModel!!.sourceofIncomeId.toString()
                                                }
                                                intent.putExtra("sourceofIncomeId", selectedSourceOfIncome)
                                                intent.putExtra("srlId", srlId)
                                                intent.putExtra("exchangeRateResponse", dynamicPricingModel)
                                                intent.putExtra("domesticCurrencyName", domesticCurrencyName)
                                                intent.putExtra("foreignCurrencyName", foreignCurrencyName)
                                                intent.putExtra("servicePackage", bpiPackage)
                                                intent.putExtra("isDom", isDom)
                                                intent.putExtra("placeOrderId", placeOrderId)
                                                intent.putExtra("isBeneDeductSelected", isBeneDeductSelected)
                                                intent.putExtra("isBeneDeductBucketAvailable", isBeneDeductBucketAvailable)
                                                intent.putExtra("flexFields", flexFields.toString())
                                                intent.putExtra("dynamicPricingModelJsonArray", dynamicPricingModelJsonArray.toString())
                                                try {
                                                    activity.startActivity(intent)
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // On a rate change the loader closes, the server message is
                                    // shown, and proceedWithTimer runs with "MIN_TIME".
                                    loadingDialog!!.hide()
                                    AppUtils.showMessage(activity, response.getmMessage())
                                    proceedWithTimer(true, "MIN_TIME")
                                }
                                // This check runs after the branch above for every non-success
                                // response. A single failed response can therefore close the
                                // loader there and still raise a dialog or message here.
                                val messageKey = response.getmMessageKey()
                                val rateChanged = ErrorType.EXCHANGE_RATE_CHANGED
                                if (!messageKey.equals(rateChanged.name) && !response.getmMessage().equals(rateChanged.name)) {
                                    // Keys are matched by prefix, so a key that extends
                                    // USER_LOGIN_ATTEMPT_EXCEEDED with a suffix still locks the
                                    // account. Stored preferences are cleared before the dialog
                                    // appears, and OK leads to the home screen.
                                    if (response.getmMessageKey().startsWith(ApiErrorKey.USER_LOGIN_ATTEMPT_EXCEEDED.name)) {
                                        userPreferences.clear()
                                        AppUtils.showAlertDialog(
                                            activity,
                                            activity.getString(R.string.account_lock_dialog_message),
                                            activity.getString(R.string.btn_ok)
                                        ) { _ ->
                                            accountLockDialog!!.dismiss()
                                            AppNavigator.navigateToHome(activity)
                                        }
                                    } else {
                                        // This is a prefix match, as above. The new-beneficiary
                                        // limit notice needs the local amount and is skipped when
                                        // that is null. The server message is still shown below.
                                        if (response.getmMessageKey().startsWith(ApiErrorKey.TRANSACTION_MAX_ALLOWED_LIMIT_EXCEED_NEW_BENE.name)) {
                                            val amount = localAmount.get()
                                            if (amount != null) {
                                                TransactionLimitHelper.showNewBeneLimitExceeded(activity, newBeneLimitTitle, newBeneLimitMessage, amount)
                                            }
                                        }
                                        // An empty message or the literal text "null" falls back
                                        // to the generic error. Responses whose status is
                                        // ADDTIONAL_FLEX_FIELD_REQUIRED show no message here.
                                        if (!TextUtils.isEmpty(response.getmMessage()) && !response.getmMessage().equals("null")) {
                                            if (!response.status.equals("ADDTIONAL_FLEX_FIELD_REQUIRED")) {
                                                AppUtils.showMessage(activity, response.getmMessage())
                                            }
                                        } else {
                                            AppUtils.showMessage(activity, activity.getString(R.string.error_general))
                                        }
                                    }
                                } else {
                                    AppUtils.showMessage(activity, response.getmMessage())
                                }
                            }
                        } else {
                            // Blacklisted customers only get an information dialog
                            loadingDialog!!.hide()
                            // This is a separate dialog instance, so hiding it does not affect
                            // loadingDialog.
                            var blacklistDialog: LoadingDialog? = LoadingDialog(activity)
                            val message = activity.getString(R.string.label_blacklisted)
                            blacklistDialog!!.showMessageDialog(
                                activity.getString(R.string.success),
                                message,
                                activity.getString(R.string.btn_ok)
                            ) { _ -> blacklistDialog!!.hide() }
                        }
                    }
                }
            })
        }
    }
}
