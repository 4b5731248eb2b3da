/*
 * Runs the screen that shows the outcome of a payment. It picks one of several flows from the
 * launching intent and the constructor flags, then writes the result into observable fields that a
 * data-bound layout reads. Construction alone starts the work: the init block either fills the
 * fields straight from intent extras (pgCode PB or WT) or sends one of three status requests, and
 * each request's callback parses the JSON and sets texts, colors, icons and reference numbers. A
 * parsed success also starts a promotion lookup and purchase logging, which read promoPrize,
 * receiptNumberText, pgReferenceText and pgTransIdText, so the callback must set those first. The
 * click handlers reuse the same state: download and share read transactionModel or receiptNo,
 * which only the status callbacks fill, and shareMode is a one-shot switch consumed by the next
 * PDF open.
 */
package app.remit.status

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.databinding.ObservableField
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsLogger
import app.analytics.AppStorage
import app.remit.pricing.TransactionStatusUtils
import com.evvato.amxremit.AppController
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.apiclient.ErrorType
import com.evvato.amxremit.apiclient.PaymentStatusRequest
import com.evvato.amxremit.interfaces.OnErrorScreenCallback
import com.evvato.amxremit.model.BeneListShareModel
import com.evvato.amxremit.model.EventModel
import com.evvato.amxremit.model.TransactionHistoryDTOModel
import com.google.gson.Gson
import com.modernexchnage.omn.R
import document.CollectionDocumentRequest
import document.DuplicateDocumentRequest
import document.ReceiptPdfRequest
import errorscreen.ErrorHandler
import fxorder.FxOrderReceiptRequest
import fxorder.FxOrderStatusRequest
import localization.LocaleHelper
import org.json.JSONObject
import remittance.NewApplicationStatusRequest
import remittance.RemittanceStatusRequest
import utils.AnalyticsManager
import utils.AppUtils
import utils.LoadingDialog
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * Implements OnErrorScreenCallback for retries and ShareDocumentsDialog.Listener for sharing
 * several documents. The constructor parameters are nullable, but the fields below assert them
 * with !!, so passing null for sourceId, sourceType, isReceipt or isRemittance throws
 * NullPointerException during construction, before any request is sent. The bundle is kept for the
 * purchase-logging methods, which read amounts and identifiers from it and fall back to defaults
 * for missing keys.
 */
class TransactionStatusPresenter(
    baseActivity: BaseActivity,
    sourceId: String?,
    sourceType: String?,
    isReceipt: Boolean?,
    isRemittance: Boolean?,
    private val bundle: Bundle
) : OnErrorScreenCallback, ShareDocumentsDialog.Listener {

    /**
     * Every request, dialog, resource lookup and navigation in this class goes through this
     * activity, and the init block reads its intent extras.
     */
    val activity: BaseActivity = baseActivity
    /**
     * Sent as the identifier in all three status requests; the FX order request uses it without
     * sourceType.
     */
    private val sourceId: String = sourceId!!
    private val sourceType: String = sourceType!!
    /**
     * When both isReceipt and isRemittance are true, isReceipt wins, because init and
     * errorScreenCallback test it first and choose the FX order flow.
     */
    private val isReceipt: Boolean = isReceipt!!
    private val isRemittance: Boolean = isRemittance!!
    /**
     * Shared by the promotion lookup and the PDF downloads, which show it before a request and
     * dismiss it in both callbacks; downloadCollectionDocument builds its own dialog instead.
     */
    private val loadingDialog = LoadingDialog(activity)
    /**
     * Shows full-screen states (loading, no connection, server error, message) for the three
     * status requests; init registers this presenter as its retry callback.
     */
    val errorHandler = ErrorHandler(activity)
    private val pendingEvents = arrayListOf<EventModel>()
    /**
     * Reused as a buffer for analytics events: every use clears it before adding, so it holds one
     * event at a time.
     */
    private val eventList = arrayListOf<EventModel>()
    /**
     * Set to true only by onSendReceiptClicked in the receipt case. The PDF openers read it to
     * choose ACTION_SEND over ACTION_VIEW and reset it to false once a file has been written or
     * found and an open attempted; an error callback leaves it unchanged.
     */
    private var shareMode = false
    /**
     * Set only in the FX order status callback, from the receiptNo field of the response.
     * openReceiptPdfFromNumber expects the form "year/number"; reading it before a response has
     * set it throws UninitializedPropertyAccessException.
     */
    private lateinit var receiptNo: String
    /**
     * Filled by Gson from the transactionHistroyDTO object of a status response. The non-receipt
     * download and send handlers dereference it with !!, so they throw if no response has filled
     * it.
     */
    var transactionModel: TransactionHistoryDTOModel? = null
    /**
     * Taken from promotionDto.prize before loadPromotionInfo is called; that callback reads it to
     * build its configuration keys, and a null value makes it show no promotion.
     */
    var promoPrize: String? = null
    var promoPrizeMessage: String? = null

    // UI fields
    val amountText = ObservableField<String>()
    val titleText = ObservableField<String>()
    val beneName = ObservableField<String>()
    val pgReferenceText = ObservableField<String>()
    val pgTransIdText = ObservableField<String>()
    val phoneText = ObservableField<String>()
    val receiptNumberText = ObservableField<String>()
    /**
     * textColor and statusColor hold color resource ids, not resolved color values, and statusIcon
     * holds a drawable id; the layout resolves them.
     */
    val textColor = ObservableField<Int>()
    val statusColor = ObservableField<Int>()

    /**
     * Starts unset (null). The success branches set it to true, and the pending, failed and
     * new-application branches set it to false.
     */
    val loadingVisible = ObservableField<Boolean>()
    /**
     * These flags start with fixed defaults; failedVisible and infoVisible start true, and each
     * flow switches off what it does not show.
     */
    val refLabelVisible = ObservableField(false)
    /**
     * Starts true and is set to false only when the promotion configuration reports the mobile
     * flag as "true".
     */
    val mobileFlag = ObservableField(true)
    val successVisible = ObservableField(false)
    val pendingVisible = ObservableField(false)
    val showSuccessFlag = ObservableField(false)
    val branchMessage = ObservableField(false)
    val successBannerVisible = ObservableField(false)
    val failedVisible = ObservableField(true)
    val infoVisible = ObservableField(true)
    /**
     * Set to true by the pending and failed branches of every status flow.
     */
    val highValueVisible = ObservableField(false)
    /**
     * Set to true when any entry of additionalMessage has a key other than TRNX_SUCCESS or
     * TRNX_PAID; nothing resets it to false.
     */
    val alertFlag = ObservableField(false)

    /**
     * Starts unset; loadPromotionInfo sets it to true only when the configuration yields a
     * promotion to show.
     */
    val promoVisible = ObservableField<Boolean>()
    val promoMessage = ObservableField<String>()
    val wuMessage = ObservableField<String>()
    val additionalMessages = ObservableField<String>()
    val deliveryMessage = ObservableField<String>()
    val promoImageUrl = ObservableField<String>()
    val statusIcon = ObservableField<Int>()
    val statusMessage = ObservableField<String>()
    val errorMessage = ObservableField<String>()
    /**
     * Holds the label shown beside the reference number: the transaction reference label by
     * default, or the application id label in the PB and WT flows.
     */
    val refLabel = ObservableField<String>()
    val highValueMessage = ObservableField<String>()

    /**
     * Registers the retry callback before any request is sent, so an error state shown by the
     * first request can already reload through errorScreenCallback.
     */
    init {
        errorHandler.errorScreen.setOnErrorScreenCallback(this)
        refLabel.set(activity.resources.getString(R.string.label_trans_ref_no))
        // The care number is read twice. The phone text is set only when it is non-null, and is
        // prefixed with a telephone symbol.
        if (SessionManager.getInstance(activity).getCustomerCareNumber() != null) {
            phoneText.set("\u2706 " + SessionManager.getInstance(activity).getCustomerCareNumber())
        }

        // The intent must carry extras, or the !! throws. The presence of a pgCode key overrides
        // both flags: PB and WT are drawn locally with no request, and any other pgCode value
        // leaves the screen at its defaults, with no request and no error state.
        if (activity.intent.extras!!.containsKey("pgCode")) {
            if (activity.intent.extras!!.getString("pgCode") == "PB") {
                initPaymentBankView()
            } else if (activity.intent.extras!!.getString("pgCode") == "WT") {
                initTransferView()
            }
        } else if (this.isReceipt) {
            loadFxOrderStatus()
        } else if (this.isRemittance) {
            loadNewApplicationStatus()
        } else {
            loadRemittanceStatus()
        }
    }

    /**
     * Draws a successful application for the PB payment code entirely from intent extras, with no
     * network call. A missing netPayableAmount extra yields the text "null" after the currency,
     * because Kotlin string concatenation turns a null into "null".
     */
    private fun initPaymentBankView() {
        refLabel.set(activity.resources.getString(R.string.label_application_id))

        // infoVisible is switched off here and back on further down, so its final value is true.
        infoVisible.set(false)
        successVisible.set(false)
        branchMessage.set(true)
        loadingVisible.set(false)
        failedVisible.set(false)
        pendingVisible.set(false)
        showSuccessFlag.set(true)
        refLabelVisible.set(false)
        successBannerVisible.set(true)
        // The amount is the dom_cur string resource, a space, then the extra; for example, an
        // extra of 12.500 shows the currency text followed by " 12.500".
        amountText.set(activity.getString(R.string.dom_cur) + " " + activity.intent.extras!!.getString("netPayableAmount"))
        statusMessage.set(activity.getString(R.string.transaction_request_success))
        statusColor.set(R.color.warm_grey_three)
        statusIcon.set(R.drawable.ic_success)
        textColor.set(R.color.colorPrimary)
        // The application id extra is shown where other flows show a receipt or transaction
        // reference, matching the label switch at the top of this method.
        receiptNumberText.set(activity.intent.extras!!.getString("remittanceAppId"))

        infoVisible.set(true)
        when {
            // The branch-payment hint depends on the app_country string resource: one exact match
            // selects the alternative text, and any other value uses the default hint.
            activity.resources.getString(R.string.app_country) == "OMAN" -> deliveryMessage.set(
                activity.resources.getString(R.string.pay_at_near_branch_omn)
            )
            else -> deliveryMessage.set(activity.resources.getString(R.string.pay_at_near_branch))
        }
    }

    /**
     * Same layout as the PB view, except that branchMessage stays off and the delivery text tells
     * the user which application id to quote in a bank transfer. The id and the bank name come
     * from the remittanceAppId and bankName extras.
     */
    private fun initTransferView() {
        refLabel.set(activity.resources.getString(R.string.label_application_id))

        infoVisible.set(false)
        successVisible.set(false)
        branchMessage.set(false)
        loadingVisible.set(false)
        failedVisible.set(false)
        pendingVisible.set(false)
        showSuccessFlag.set(true)
        refLabelVisible.set(false)
        successBannerVisible.set(true)
        amountText.set(activity.getString(R.string.dom_cur) + " " + activity.intent.extras!!.getString("netPayableAmount"))
        statusMessage.set(activity.getString(R.string.transaction_request_success))
        statusColor.set(R.color.warm_grey_three)
        statusIcon.set(R.drawable.ic_success)
        textColor.set(R.color.colorPrimary)
        receiptNumberText.set(activity.intent.extras!!.getString("remittanceAppId"))
        infoVisible.set(true)

        // The text is built from literal English fragments and two extras; a missing extra appears
        // as "null" inside the sentence.
        deliveryMessage.set("Please mention Application ID " + activity.intent.extras!!.getString("remittanceAppId") +
                " in your transaction Description / Remarks field while making payment from your bank account to Sample Remit Account of " +
                activity.intent.extras!!.getString("bankName"))
    }

    /**
     * Asks the server for the status of a new application, identified by sourceId and sourceType,
     * and renders one of four outcomes. NEW_APPLICATION_SUCCESS is checked first, then the
     * SUCCESS, PENDING and FAILED status taken from responseCodeDetail.category.
     */
    private fun loadNewApplicationStatus() {
        val request = NewApplicationStatusRequest(sourceId, sourceType)
        // The full-screen loading state stays up until either callback calls hide.
        errorHandler.showState(ErrorHandler.STATE_LOADING)
        request.execute(object : ApiCallbacks.ApiCallback {
            override fun onError(error: Any?) {
                // The error is cast to ApiError without a check, so any other object throws
                // ClassCastException inside the callback.
                val errorResponse = error as ApiError
                errorHandler.hide()
                // Order of checks: a lost connection always shows the no-connection state;
                // otherwise a server error shows the server-error state even when it carries a
                // message; any other error with a message shows that message; an error with an
                // empty message falls back to the server-error state.
                when {
                    errorResponse.errorType == ErrorType.NO_CONNECTION_ERROR -> errorHandler.showState(ErrorHandler.STATE_NO_CONNECTION)
                    !TextUtils.isEmpty(errorResponse.message) -> {
                        when {
                            errorResponse.errorType == ErrorType.SERVER_ERROR -> errorHandler.showState(ErrorHandler.STATE_SERVER_ERROR)
                            else -> errorHandler.showMessage(errorResponse.message, true)
                        }
                    }
                    else -> errorHandler.showState(ErrorHandler.STATE_SERVER_ERROR)
                }
            }

            override fun onResponse(result: Any?, response: ApiResponse?) {
                // Nullable cast; a null result only fails later at json!!, where the outer or
                // inner catch takes over.
                val json = result as JSONObject?
                errorHandler.hide()
                // These stay empty when responseCodeDetail is missing or unreadable, so the status
                // branches below then match nothing and only successVisible changes.
                var errorCode = ""
                var remitStatus = ""
                var errorMsg = ""

                try {
                    val gson = Gson()
                    // Only a response whose status is SUCCESS is parsed. Any other response shows
                    // the general error only when its message is empty, and a null response shows
                    // nothing.
                    if (response != null && response.status == "SUCCESS") {
                        // Set before branching; the new-application branch turns it off again.
                        successVisible.set(true)
                        try {
                            // getJSONObject and getString throw JSONException for a missing key
                            // instead of returning null, so this inner catch is what keeps a
                            // response without responseCodeDetail or category from ending the
                            // whole parse.
                            if (json!!.getJSONObject("responseCodeDetail") != null && json.getJSONObject("responseCodeDetail").getString("category") != null) {
                                val statusCode = json.getJSONObject("responseCodeDetail").getString("category")
                                // The category is mapped by TransactionStatusUtils; the branches
                                // below compare the result against the literals SUCCESS, PENDING
                                // and FAILED.
                                remitStatus = TransactionStatusUtils.getTransactionStatus(statusCode)
                                errorCode = json.getJSONObject("responseCodeDetail").getString("almullaErrorCode")
                                errorMsg = TransactionStatusUtils.getTransactionErrorMessage(statusCode)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Tested before remitStatus, so a top-level status of
                        // NEW_APPLICATION_SUCCESS takes this branch whatever the category says;
                        // optString returns an empty string when the key is missing.
                        if (json!!.optString("status") == "NEW_APPLICATION_SUCCESS") {
                            successVisible.set(false)
                            branchMessage.set(true)
                            loadingVisible.set(false)
                            failedVisible.set(false)
                            pendingVisible.set(false)
                            showSuccessFlag.set(true)
                            refLabelVisible.set(false)
                            successBannerVisible.set(true)
                            // getString throws when netAmount or receiptNumber is missing, which
                            // lands in the outer catch: an error dialog and a jump to the
                            // dashboard.
                            amountText.set(activity.resources.getString(R.string.dom_cur) + " " + json.getString("netAmount"))
                            receiptNumberText.set(json.getString("receiptNumber"))
                            statusMessage.set(activity.resources.getString(R.string.transaction_request_success))
                            statusColor.set(R.color.colorPrimary)
                            statusIcon.set(R.drawable.ic_success)
                            try {
                                // A Gson failure is only logged here, so transactionModel can stay
                                // null while the rest of the screen is drawn.
                                transactionModel = gson.fromJson(json.getJSONObject("transactionHistroyDTO").toString(), TransactionHistoryDTOModel::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            textColor.set(R.color.colorPrimary)
                        } else if (remitStatus == "SUCCESS") {
                            // The analytics block has its own catch, so a failure while logging
                            // (for example a pgTransId that getInt cannot read) drops the event
                            // but still lets the screen render.
                            try {
                                val propertiesMap: MutableMap<String, Any?> = HashMap()
                                val contextDataMap: MutableMap<String, Any?> = HashMap()
                                val profile = SessionManager.getInstance(activity).getUserProfile()
                                if (profile != null && profile.getCustomerId() != null) {
                                    propertiesMap["customerId"] = profile.getCustomerId().toInt()
                                }
                                propertiesMap["status"] = "SUCCESS"
                                propertiesMap["transaction_id"] = json.getJSONObject("responseCodeDetail").getInt("pgTransId")
                                AnalyticsLogger.logEvent(activity, propertiesMap, contextDataMap, AnalyticsEvent.EVENT_REMIT_STATUS.name)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // The prize fields must be stored before loadPromotionInfo runs,
                            // because its callback reads promoPrize to build the configuration
                            // keys.
                            if (json.has("promotionDto") && !json.isNull("promotionDto")) {
                                val promoObj = json.getJSONObject("promotionDto")
                                if (promoObj.has("prize") && !promoObj.isNull("prize")) {
                                    promoPrize = promoObj.getString("prize")
                                }
                                if (promoObj.has("prizeMessage") && !promoObj.isNull("prizeMessage")) {
                                    promoPrizeMessage = promoObj.getString("prizeMessage")
                                }
                            }

                            // Sends a separate request; its result arrives later and only changes
                            // the promotion fields.
                            loadPromotionInfo()
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                // A JSON null read through getString comes back as the text
                                // "null", so both checks are needed. {"pgReferenceId": null}
                                // therefore shows NA, and a missing key throws to the outer catch.
                                if (json.getJSONObject("responseCodeDetail").getString("pgReferenceId") != null && json.getJSONObject("responseCodeDetail").getString("pgReferenceId") != "null") {
                                    pgReferenceText.set(json.getJSONObject("responseCodeDetail").getString("pgReferenceId"))
                                } else {
                                    pgReferenceText.set("NA")
                                }
                            }
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                if (json.getJSONObject("responseCodeDetail").getString("pgTransId") != null && json.getJSONObject("responseCodeDetail").getString("pgTransId") != "null") {
                                    pgTransIdText.set(json.getJSONObject("responseCodeDetail").getString("pgTransId"))
                                } else {
                                    pgTransIdText.set("NA")
                                }
                            }

                            // The session is marked as completed before netAmount is read, so a
                            // response missing netAmount still marks it before the outer catch
                            // sends the user to the dashboard.
                            SessionManager.getInstance(activity).onTransactionCompleted()
                            amountText.set(activity.resources.getString(R.string.dom_cur) + " " + json.getString("netAmount"))
                            // When trnxIdNumber is absent, receiptNumberText keeps its earlier
                            // value, which on a first load is null; trackTransaction then logs the
                            // text "null".
                            if (json.getJSONObject("transactionHistroyDTO").has("trnxIdNumber")) {
                                receiptNumberText.set(json.getJSONObject("transactionHistroyDTO").getString("trnxIdNumber"))
                            }
                            statusMessage.set(activity.resources.getString(R.string.transaction_success_msg))
                            statusColor.set(R.color.colorPrimary)
                            statusIcon.set(R.drawable.ic_success)
                            try {
                                transactionModel = gson.fromJson(json.getJSONObject("transactionHistroyDTO").toString(), TransactionHistoryDTOModel::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                // The MTCN message is built only when the booWesternUnion flag is
                                // true and transactionHistroyDTO has a non-null mtcnNumber;
                                // getBoolean throws for a value that is not a boolean, which this
                                // local catch absorbs.
                                if (json.has("booWesternUnion") && json.getBoolean("booWesternUnion") && json.getJSONObject("transactionHistroyDTO").has("mtcnNumber") && json.getJSONObject("transactionHistroyDTO").getString("mtcnNumber") != null && json.getJSONObject("transactionHistroyDTO").getString("mtcnNumber") != "null") {
                                    val format = activity.resources.getString(R.string.wu_trans_msg)
                                    wuMessage.set(String.format(format, json.getJSONObject("transactionHistroyDTO").getString("mtcnNumber")))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                val builder = StringBuilder()
                                // Every description is appended with a trailing newline. For
                                // example, entries with keys TRNX_SUCCESS and X and descriptions
                                // "A" and "B" give "A\nB\n" and set alertFlag because of X.
                                if (json.has("additionalMessage") && json.getJSONArray("additionalMessage").length() != 0) {
                                    for (i in 0..(json.getJSONArray("additionalMessage").length() - 1)) {
                                        if (json.getJSONArray("additionalMessage").getJSONObject(i).getString("key") != "TRNX_SUCCESS"
                                            && json.getJSONArray("additionalMessage").getJSONObject(i).getString("key") != "TRNX_PAID"
                                        ) {
                                            alertFlag.set(true)
                                        }
                                        builder.append(json.getJSONArray("additionalMessage").getJSONObject(i).getString("description") + "\n")
                                    }
                                }
                                // Assigned even when nothing was appended, so the field becomes an
                                // empty string rather than staying null.
                                additionalMessages.set(builder.toString())
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            textColor.set(R.color.colorPrimary)
                            loadingVisible.set(true)
                            // isNull is true both for a missing key and for a JSON null, which
                            // keeps getString from throwing on an absent message.
                            if (!json.isNull("highValueTrnxMessage") && json.getString("highValueTrnxMessage") != null && json.getString("highValueTrnxMessage") != "null") {
                                refLabelVisible.set(true)
                                highValueMessage.set(json.getString("highValueTrnxMessage"))
                            }
                            // Must come after the receipt, reference and transaction-id fields are
                            // set, because trackTransaction reads all three.
                            trackTransaction()
                        } else if (remitStatus == "PENDING") {
                            // paymentMode comes from the pgCode extra; init reaches this flow only
                            // when that key is absent, in which case getString returns null and
                            // null is stored. This catch is empty, so a failed event is dropped
                            // without a trace.
                            try {
                                val propertiesMap: MutableMap<String, Any?> = HashMap()
                                val contextDataMap: MutableMap<String, Any?> = HashMap()
                                val profile = SessionManager.getInstance(activity).getUserProfile()
                                if (profile != null && profile.getCustomerId() != null) {
                                    propertiesMap["customerId"] = profile.getCustomerId().toInt()
                                }
                                val paymentMode = activity.intent.extras!!.getString("pgCode")
                                propertiesMap["paymentMode"] = paymentMode
                                propertiesMap["status"] = "PENDING"
                                propertiesMap["transaction_id"] = json.getJSONObject("responseCodeDetail").getInt("pgTransId")
                                propertiesMap["error_message"] = errorMsg
                                AnalyticsLogger.logEvent(activity, propertiesMap, contextDataMap, AnalyticsEvent.EVENT_REMIT_STATUS.name)
                            } catch (e: Exception) {
                            }
                            // The pending and failed branches show the high-value area and leave
                            // loadingVisible false.
                            highValueVisible.set(true)
                            if (json.has("netAmount") && !TextUtils.isEmpty(json.getString("netAmount"))) {
                                amountText.set(activity.resources.getString(R.string.dom_cur) + " " + json.getString("netAmount"))
                            }
                            // getJSONObject and getString throw here when transactionHistroyDTO or
                            // receiptNumber is missing, sending the whole response to the outer
                            // catch; an empty string shows NA.
                            if (!TextUtils.isEmpty(json.getJSONObject("transactionHistroyDTO").getString("receiptNumber"))) {
                                receiptNumberText.set(json.getJSONObject("transactionHistroyDTO").getString("receiptNumber"))
                            } else {
                                receiptNumberText.set("NA")
                            }
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                if (json.getJSONObject("responseCodeDetail").getString("pgReferenceId") != null && json.getJSONObject("responseCodeDetail").getString("pgReferenceId") != "null") {
                                    pgReferenceText.set(json.getJSONObject("responseCodeDetail").getString("pgReferenceId"))
                                } else {
                                    pgReferenceText.set("NA")
                                }
                            }
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                if (json.getJSONObject("responseCodeDetail").getString("pgTransId") != null && json.getJSONObject("responseCodeDetail").getString("pgTransId") != "null") {
                                    pgTransIdText.set(json.getJSONObject("responseCodeDetail").getString("pgTransId"))
                                } else {
                                    pgTransIdText.set("NA")
                                }
                            }
                            // optJSONObject returns null for a missing key or a non-object value,
                            // so the model is parsed only when the object is present; a Gson
                            // failure here is not caught locally.
                            if (json.optJSONObject("transactionHistroyDTO") != null) {
                                transactionModel = gson.fromJson(json.getJSONObject("transactionHistroyDTO").toString(), TransactionHistoryDTOModel::class.java)
                            }
                            // Joins code and message with " : "; when responseCodeDetail could not
                            // be read, both are empty and the text is just " : ".
                            errorMessage.set(errorCode + " : " + errorMsg)
                            titleText.set("Transaction in process")
                            statusMessage.set(activity.resources.getString(R.string.transaction_process_msg))
                            statusColor.set(R.color.ocher)
                            statusIcon.set(R.drawable.ic_transaction_pending)
                            textColor.set(R.color.ocher)
                            loadingVisible.set(false)
                        } else if (remitStatus == "FAILED") {
                            // Same event as the pending branch, with status FAILED; the empty
                            // catch drops any failure while logging.
                            try {
                                val propertiesMap: MutableMap<String, Any?> = HashMap()
                                val contextDataMap: MutableMap<String, Any?> = HashMap()
                                val profile = SessionManager.getInstance(activity).getUserProfile()
                                if (profile != null && profile.getCustomerId() != null) {
                                    propertiesMap["customerId"] = profile.getCustomerId().toInt()
                                }
                                val paymentMode = activity.intent.extras!!.getString("pgCode")
                                propertiesMap["paymentMode"] = paymentMode
                                propertiesMap["status"] = "FAILED"
                                propertiesMap["transaction_id"] = json.getJSONObject("responseCodeDetail").getInt("pgTransId")
                                propertiesMap["error_message"] = errorMsg
                                AnalyticsLogger.logEvent(activity, propertiesMap, contextDataMap, AnalyticsEvent.EVENT_REMIT_STATUS.name)
                            } catch (e: Exception) {
                            }
                            highValueVisible.set(true)
                            if (json.has("netAmount") && !TextUtils.isEmpty(json.getString("netAmount"))) {
                                amountText.set(activity.resources.getString(R.string.dom_cur) + " " + json.getString("netAmount"))
                            }
                            // A missing or null transactionHistroyDTO and an empty receiptNumber
                            // are handled the same way: the receipt shows NA and the info area is
                            // hidden.
                            if (!json.isNull("transactionHistroyDTO")) {
                                if (!TextUtils.isEmpty(json.getJSONObject("transactionHistroyDTO").getString("receiptNumber"))) {
                                    receiptNumberText.set(json.getJSONObject("transactionHistroyDTO").getString("receiptNumber"))
                                } else {
                                    receiptNumberText.set("NA")
                                    infoVisible.set(false)
                                }
                            } else {
                                receiptNumberText.set("NA")
                                infoVisible.set(false)
                            }
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                if (json.getJSONObject("responseCodeDetail").getString("pgReferenceId") != null && json.getJSONObject("responseCodeDetail").getString("pgReferenceId") != "null") {
                                    pgReferenceText.set(json.getJSONObject("responseCodeDetail").getString("pgReferenceId"))
                                } else {
                                    pgReferenceText.set("NA")
                                }
                            }
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                if (json.getJSONObject("responseCodeDetail").getString("pgTransId") != null && json.getJSONObject("responseCodeDetail").getString("pgTransId") != "null") {
                                    pgTransIdText.set(json.getJSONObject("responseCodeDetail").getString("pgTransId"))
                                } else {
                                    pgTransIdText.set("NA")
                                }
                            }
                            titleText.set(activity.resources.getString(R.string.label_could_not_paid))
                            errorMessage.set(errorCode + " : " + errorMsg)
                            // After the branches above, this holds either the receipt number or
                            // NA, so the failure is recorded under one of those two.
                            val trnsNumber = receiptNumberText.get()
                            if (trnsNumber != null) {
                                AppStorage.logTransactionFailure(activity, errorCode + " : " + errorMsg, trnsNumber)
                            }
                            statusMessage.set(activity.resources.getString(R.string.transaction_failed_msg))
                            statusColor.set(R.color.red)
                            statusIcon.set(R.drawable.ic_transaction_failed)
                            textColor.set(R.color.red)
                            loadingVisible.set(false)
                        }
                    } else if (response != null && TextUtils.isEmpty(response.message)) {
                        // Reached when the response status is not SUCCESS and its message is
                        // empty. A non-SUCCESS response with a message, or a null response, ends
                        // the callback with nothing shown, since the loading state was already
                        // hidden.
                        AppUtils.showError(activity, activity.getString(R.string.error_general))
                    }
                } catch (exp: Exception) {
                    // Any exception that escapes the branches above, including a missing required
                    // key, shows the transaction error dialog and moves to the dashboard.
                    AppUtils.showErrorDialog(activity, activity.getString(R.string.error_transaction), false)
                    AppNavigator.openDashboard(activity)
                }
            }
        })
    }

    /**
     * Uses a fresh LoadingDialog instead of the shared one and hands it, together with this
     * presenter, to CollectionDocumentCallback, which receives the response. The document code,
     * number and financial year all come from the model.
     */
    private fun downloadCollectionDocument(model: TransactionHistoryDTOModel) {
        val loadingDialog = LoadingDialog(activity)
        loadingDialog.showLoading(activity.getString(R.string.label_loading))
        CollectionDocumentRequest(model.getCollectionDocumentCode(), model.getCollectionDocumentNo(), model.getCollectionDocumentFinYear()).execute(
            CollectionDocumentCallback(loadingDialog, this)
        )
    }

    /**
     * Asks for the status of an FX order by sourceId alone and renders SUCCESS through
     * fxSuccessPath, or the PENDING or FAILED layout inline.
     */
    private fun loadFxOrderStatus() {
        val request = FxOrderStatusRequest(sourceId)
        errorHandler.showState(ErrorHandler.STATE_LOADING)
        request.execute(object : ApiCallbacks.ApiCallback {

            // Same error handling as the other status requests: no connection first, then a server
            // error, then a non-empty message, then the server-error state.
            override fun onError(error: Any?) {
                val errorResponse = error as ApiError
                errorHandler.hide()
                when {
                    errorResponse.errorType == ErrorType.NO_CONNECTION_ERROR -> errorHandler.showState(ErrorHandler.STATE_NO_CONNECTION)
                    !TextUtils.isEmpty(errorResponse.message) -> {
                        when {
                            errorResponse.errorType == ErrorType.SERVER_ERROR -> errorHandler.showState(ErrorHandler.STATE_SERVER_ERROR)
                            else -> errorHandler.showMessage(errorResponse.message, true)
                        }
                    }
                    else -> errorHandler.showState(ErrorHandler.STATE_SERVER_ERROR)
                }
            }

            override fun onResponse(result: Any?, response: ApiResponse?) {
                val json = result as JSONObject?
                errorHandler.hide()
                var errorCode = ""
                var remitStatus = ""
                var errorMsg = ""
                try {
                    Gson()
                    if (response != null && response.status == "SUCCESS") {
                        // receiptNo is stored before any status branch runs, so the PDF actions
                        // can use it even when the order is pending or failed. A missing receiptNo
                        // throws to the outer catch and nothing is rendered.
                        receiptNo = json!!.getString("receiptNo")
                        successVisible.set(true)
                        // Unlike the remittance flows, this lookup has no inner try, so a response
                        // without responseCodeDetail or category goes straight to the outer catch:
                        // an error dialog and the dashboard.
                        if (json.getJSONObject("responseCodeDetail") != null && json.getJSONObject("responseCodeDetail").getString("category") != null) {
                            val statusCode = json.getJSONObject("responseCodeDetail").getString("category")
                            remitStatus = TransactionStatusUtils.getTransactionStatus(statusCode)
                            errorCode = json.getJSONObject("responseCodeDetail").getString("almullaErrorCode")
                            errorMsg = TransactionStatusUtils.getTransactionErrorMessage(statusCode)
                        }

                        if (remitStatus == "SUCCESS") {
                            // The success layout is delegated so that it can catch its own
                            // exceptions and still report its analytics event first.
                            fxSuccessPath(json)
                        } else if (remitStatus == "PENDING") {
                            // The nested catches let the event be logged even when pgTransId
                            // cannot be read, and keep a logging failure from stopping the layout
                            // below.
                            try {
                                val propertiesMap: MutableMap<String, Any?> = HashMap()
                                val contextDataMap: MutableMap<String, Any?> = HashMap()
                                val profile = SessionManager.getInstance(activity).getUserProfile()
                                if (profile != null && profile.getCustomerId() != null) {
                                    propertiesMap["customerId"] = profile.getCustomerId().toInt()
                                }
                                propertiesMap["status"] = "PENDING"
                                try {
                                    propertiesMap["error_message"] = errorMsg
                                    propertiesMap["transaction_id"] = json.getJSONObject("responseCodeDetail").getInt("pgTransId")
                                } catch (e: Exception) {
                                }
                                try {
                                    AnalyticsLogger.logEvent(activity, propertiesMap, contextDataMap, AnalyticsEvent.EVENT_FX_ORDER_TRANSACTION_STATUS.name)
                                } catch (e: Exception) {
                                }
                            } catch (e: Exception) {
                            }
                            highValueVisible.set(true)
                            if (json.has("netAmount") && !TextUtils.isEmpty(json.getString("netAmount"))) {
                                amountText.set(activity.resources.getString(R.string.dom_cur) + " " + json.getString("netAmount"))
                            }
                            // The pending branch takes its reference from transactionReference;
                            // getString throws when the key is missing, which ends in the outer
                            // catch.
                            if (json.getString("transactionReference") != null) {
                                receiptNumberText.set(json.getString("transactionReference"))
                            } else {
                                receiptNumberText.set("NA")
                            }
                            // Unlike the remittance flows, the FX order branches copy
                            // pgReferenceId and pgTransId as they are, so a JSON null shows as the
                            // text "null" instead of NA.
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                if (json.getJSONObject("responseCodeDetail").getString("pgReferenceId") != null) {
                                    pgReferenceText.set(json.getJSONObject("responseCodeDetail").getString("pgReferenceId"))
                                }
                            }
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                if (json.getJSONObject("responseCodeDetail").getString("pgTransId") != null) {
                                    pgTransIdText.set(json.getJSONObject("responseCodeDetail").getString("pgTransId"))
                                }
                            }
                            errorMessage.set(errorCode + " : " + errorMsg)
                            // All three FX order outcomes set pendingVisible true and
                            // failedVisible false, whatever the status.
                            pendingVisible.set(true)
                            failedVisible.set(false)
                            titleText.set(activity.resources.getString(R.string.fx_trx_pending))
                            statusIcon.set(R.drawable.ic_transaction_pending)
                            statusMessage.set(activity.resources.getString(R.string.transaction_process_msg))
                            statusColor.set(R.color.ocher)
                            textColor.set(R.color.ocher)
                            loadingVisible.set(false)
                        } else if (remitStatus == "FAILED") {
                            try {
                                val propertiesMap: MutableMap<String, Any?> = HashMap()
                                val contextDataMap: MutableMap<String, Any?> = HashMap()
                                val profile = SessionManager.getInstance(activity).getUserProfile()
                                if (profile != null && profile.getCustomerId() != null) {
                                    propertiesMap["customerId"] = profile.getCustomerId().toInt()
                                }
                                propertiesMap["status"] = "FAILED"
                                try {
                                    propertiesMap["error_message"] = errorMsg
                                    propertiesMap["transaction_id"] = json.getJSONObject("responseCodeDetail").getInt("pgTransId")
                                } catch (e: Exception) {
                                }

                                AnalyticsLogger.logEvent(activity, propertiesMap, contextDataMap, AnalyticsEvent.EVENT_FX_ORDER_TRANSACTION_STATUS.name)
                            } catch (e: Exception) {
                            }
                            highValueVisible.set(true)
                            // The failed branch hides the info area unconditionally, while the
                            // pending branch leaves it as it was.
                            infoVisible.set(false)
                            if (json.has("netAmount") && !TextUtils.isEmpty(json.getString("netAmount"))) {
                                amountText.set(activity.resources.getString(R.string.dom_cur) + " " + json.getString("netAmount"))
                            }
                            // No empty-value fallback here: the reference is copied as it is, and
                            // a missing key throws to the outer catch.
                            receiptNumberText.set(json.getString("transactionReference"))
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                if (json.getJSONObject("responseCodeDetail").getString("pgReferenceId") != null) {
                                    pgReferenceText.set(json.getJSONObject("responseCodeDetail").getString("pgReferenceId"))
                                }
                            }
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                if (json.getJSONObject("responseCodeDetail").getString("pgTransId") != null) {
                                    pgTransIdText.set(json.getJSONObject("responseCodeDetail").getString("pgTransId"))
                                }
                            }
                            errorMessage.set(errorCode + " : " + errorMsg)
                            // Holds the transactionReference copied above, so the failure is
                            // recorded under it.
                            val trnsNumber = receiptNumberText.get()
                            if (trnsNumber != null) {
                                AppStorage.logTransactionFailure(activity, errorCode + " : " + errorMsg, trnsNumber)
                            }
                            statusMessage.set(activity.resources.getString(R.string.transaction_failed_msg))
                            statusColor.set(R.color.red)
                            pendingVisible.set(true)
                            failedVisible.set(false)
                            titleText.set(activity.resources.getString(R.string.fail_fx_trx))
                            // In the FX order failure the beneficiary name field shows the
                            // app_name string resource rather than a value from the response.
                            beneName.set(activity.resources.getString(R.string.app_name))
                            statusIcon.set(R.drawable.ic_transaction_failed)
                            textColor.set(R.color.red)
                            loadingVisible.set(false)
                        }
                    } else if (response != null && TextUtils.isEmpty(response.message)) {
                        AppUtils.showError(activity, activity.getString(R.string.error_general))
                    }
                } catch (exp: Exception) {
                    AppUtils.showErrorDialog(activity, activity.getString(R.string.error_transaction), false)
                    AppNavigator.openDashboard(activity)
                }
            }
        })
    }

    /**
     * Renders a successful FX order. The analytics event is sent first, in its own catch. The
     * layout block has a separate catch that shows the transaction error dialog and returns to the
     * dashboard when any required key is missing.
     */
    private fun fxSuccessPath(json: JSONObject) {
        try {
            val propertiesMap: MutableMap<String, Any?> = HashMap()
            val contextDataMap: MutableMap<String, Any?> = HashMap()
            val profile = SessionManager.getInstance(activity).getUserProfile()
            if (profile != null && profile.getCustomerId() != null) {
                propertiesMap["customerId"] = profile.getCustomerId().toInt()
            }
            // The event carries customerId when the profile has one, and transaction_id only when
            // pgTransId reads as an int.
            propertiesMap["status"] = "SUCCESS"
            try {
                propertiesMap["transaction_id"] = json.getJSONObject("responseCodeDetail").getInt("pgTransId")
            } catch (e: Exception) {
            }

            AnalyticsLogger.logEvent(activity, propertiesMap, contextDataMap, AnalyticsEvent.EVENT_FX_ORDER_TRANSACTION_STATUS.name)
        } catch (e: Exception) {
        }
        try {
            // The prize must be stored before loadPromotionInfo is called, because that callback
            // builds its keys from promoPrize.
            if (json.has("promotionDto") && !json.isNull("promotionDto")) {
                val promoObj = json.getJSONObject("promotionDto")
                if (promoObj.has("prize") && !promoObj.isNull("prize")) {
                    promoPrize = promoObj.getString("prize")
                }
                if (promoObj.has("prizeMessage") && !promoObj.isNull("prizeMessage")) {
                    promoPrizeMessage = promoObj.getString("prizeMessage")
                }
            }
            loadPromotionInfo()
            // Only the first element of fxOrderTrnxHistroyDTO is read; an empty array throws here
            // and ends in the catch below.
            var msg = json.getJSONArray("fxOrderTrnxHistroyDTO").getJSONObject(0).getString("deliveryDate")
            // Keeps the text before the first space of deliveryDate; for example "X Y" becomes
            // "X", and a value without spaces is kept whole.
            msg = Regex(" ").split(msg, 0)[0]
            val deliveryTime = json.getJSONArray("fxOrderTrnxHistroyDTO").getJSONObject(0).getString("deliveryTime")
            val foreignCurrency = json.getJSONArray("fxOrderTrnxHistroyDTO").getJSONObject(0).getString("currencyQuoteName")
            val localAmount = json.getJSONArray("fxOrderTrnxHistroyDTO").getJSONObject(0).getString("localTrnxAmount")
            // The delivery_msg resource is filled with the trimmed date first and the delivery
            // time second.
            msg = String.format(activity.resources.getString(R.string.delivery_msg), msg, deliveryTime)
            deliveryMessage.set(msg)
            // getString throws when receiptNo is missing instead of returning null, so the NA
            // branch is reached only through a value that is present.
            if (json.getString("receiptNo") != null) {
                receiptNumberText.set(json.getString("receiptNo"))
            } else {
                receiptNumberText.set("NA")
            }
            if (json.getJSONObject("responseCodeDetail") != null) {
                if (json.getJSONObject("responseCodeDetail").getString("pgReferenceId") != null) {
                    pgReferenceText.set(json.getJSONObject("responseCodeDetail").getString("pgReferenceId"))
                }
            }
            if (json.getJSONObject("responseCodeDetail") != null) {
                if (json.getJSONObject("responseCodeDetail").getString("pgTransId") != null) {
                    pgTransIdText.set(json.getJSONObject("responseCodeDetail").getString("pgTransId"))
                }
            }
            pendingVisible.set(true)
            failedVisible.set(false)
            // The session is marked as completed before netAmount is read; a missing netAmount
            // still reaches the catch afterwards.
            SessionManager.getInstance(activity).onTransactionCompleted()
            amountText.set(activity.resources.getString(R.string.dom_cur) + " " + json.getString("netAmount"))
            titleText.set(activity.resources.getString(R.string.succ_fx_trx))
            statusMessage.set(activity.resources.getString(R.string.transaction_success_msg))
            statusColor.set(R.color.colorPrimary)
            statusIcon.set(R.drawable.ic_success)
            textColor.set(R.color.colorPrimary)
            // Set true here as in the other success paths; refLabelVisible is forced off because
            // this flow has no high-value message.
            loadingVisible.set(true)
            refLabelVisible.set(false)
            // Passes the order's local amount and currency quote name, which
            // trackForeignTransaction uses as fallbacks when the bundle lacks them.
            trackForeignTransaction(localAmount, foreignCurrency)
        } catch (exp: Exception) {
            AppUtils.showErrorDialog(activity, activity.getString(R.string.error_transaction), false)
            AppNavigator.openDashboard(activity)
        }
    }

    /**
     * Asks for the status of a remittance by sourceId and sourceType and renders one of four
     * outcomes. It mirrors the new-application flow, but reads the receipt from
     * transactionReference and also fills the beneficiary name.
     */
    private fun loadRemittanceStatus() {
        val request = RemittanceStatusRequest(sourceId, sourceType)
        errorHandler.showState(ErrorHandler.STATE_LOADING)
        request.execute(object : ApiCallbacks.ApiCallback {
            // Same four-way choice of error state as the other status requests.
            override fun onError(error: Any?) {
                val errorResponse = error as ApiError
                errorHandler.hide()
                when {
                    errorResponse.errorType == ErrorType.NO_CONNECTION_ERROR -> errorHandler.showState(ErrorHandler.STATE_NO_CONNECTION)
                    !TextUtils.isEmpty(errorResponse.message) -> {
                        when {
                            errorResponse.errorType == ErrorType.SERVER_ERROR -> errorHandler.showState(ErrorHandler.STATE_SERVER_ERROR)
                            else -> errorHandler.showMessage(errorResponse.message, true)
                        }
                    }
                    else -> errorHandler.showState(ErrorHandler.STATE_SERVER_ERROR)
                }
            }

            override fun onResponse(result: Any?, response: ApiResponse?) {
                val json = result as JSONObject?
                errorHandler.hide()
                try {
                    val gson = Gson()
                    if (response != null && response.status == "SUCCESS") {
                        successVisible.set(true)
                        // These stay empty when responseCodeDetail or its category is missing, so
                        // only the NEW_APPLICATION_SUCCESS branch can still match.
                        var errorMsg = ""
                        var remitStatus = ""
                        var errorCode = ""
                        try {
                            if (json!!.getJSONObject("responseCodeDetail") != null && json.getJSONObject("responseCodeDetail").getString("category") != null) {
                                val statusCode = json.getJSONObject("responseCodeDetail").getString("category")
                                remitStatus = TransactionStatusUtils.getTransactionStatus(statusCode)
                                errorCode = json.getJSONObject("responseCodeDetail").getString("almullaErrorCode")
                                errorMsg = TransactionStatusUtils.getTransactionErrorMessage(statusCode)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Tested before remitStatus, so this top-level status takes precedence
                        // over the category mapping.
                        if (json!!.optString("status") == "NEW_APPLICATION_SUCCESS") {
                            successVisible.set(false)
                            branchMessage.set(true)
                            loadingVisible.set(false)
                            failedVisible.set(false)
                            pendingVisible.set(false)
                            showSuccessFlag.set(true)
                            refLabelVisible.set(false)
                            successBannerVisible.set(true)
                            amountText.set(activity.resources.getString(R.string.dom_cur) + " " + json.getString("netAmount"))
                            // This flow reads transactionReference, whereas the new-application
                            // flow reads receiptNumber for the same field.
                            receiptNumberText.set(json.getString("transactionReference"))
                            titleText.set("Paid To")
                            statusMessage.set(activity.resources.getString(R.string.transaction_request_success))
                            statusColor.set(R.color.colorPrimary)
                            statusIcon.set(R.drawable.ic_success)
                            try {
                                transactionModel = gson.fromJson(json.getJSONObject("transactionHistroyDTO").toString(), TransactionHistoryDTOModel::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // beneName is required in this branch; a missing key throws to the
                            // outer catch after most fields are already set.
                            beneName.set(json.getString("beneName"))
                            textColor.set(R.color.colorPrimary)
                        } else if (remitStatus == "SUCCESS") {
                            // The prize must be stored before loadPromotionInfo runs, since that
                            // callback reads promoPrize.
                            if (json.has("promotionDto") && !json.isNull("promotionDto")) {
                                val promoObj = json.getJSONObject("promotionDto")
                                if (promoObj.has("prize") && !promoObj.isNull("prize")) {
                                    promoPrize = promoObj.getString("prize")
                                }
                                if (promoObj.has("prizeMessage") && !promoObj.isNull("prizeMessage")) {
                                    promoPrizeMessage = promoObj.getString("prizeMessage")
                                }
                            }

                            loadPromotionInfo()
                            // In this success branch a JSON null pgReferenceId or pgTransId is
                            // copied as the text "null"; only the new-application flow turns it
                            // into NA.
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                if (json.getJSONObject("responseCodeDetail").getString("pgReferenceId") != null) {
                                    pgReferenceText.set(json.getJSONObject("responseCodeDetail").getString("pgReferenceId"))
                                }
                            }
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                if (json.getJSONObject("responseCodeDetail").getString("pgTransId") != null) {
                                    pgTransIdText.set(json.getJSONObject("responseCodeDetail").getString("pgTransId"))
                                }
                            }
                            // The session is marked as completed before the required keys below
                            // are read, so a later failure still leaves it marked.
                            SessionManager.getInstance(activity).onTransactionCompleted()
                            amountText.set(activity.resources.getString(R.string.dom_cur) + " " + json.getString("netAmount"))
                            receiptNumberText.set(json.getString("transactionReference"))
                            titleText.set("Paid To")
                            statusMessage.set(activity.resources.getString(R.string.transaction_success_msg))
                            statusColor.set(R.color.colorPrimary)
                            statusIcon.set(R.drawable.ic_success)
                            // Not wrapped locally: a Gson failure or a missing
                            // transactionHistroyDTO here goes to the outer catch, unlike the
                            // new-application branch.
                            transactionModel = gson.fromJson(json.getJSONObject("transactionHistroyDTO").toString(), TransactionHistoryDTOModel::class.java)
                            beneName.set(json.getJSONObject("transactionHistroyDTO").getString("beneficaryName"))
                            textColor.set(R.color.colorPrimary)
                            loadingVisible.set(true)
                            if (!json.isNull("highValueTrnxMessage") && json.getString("highValueTrnxMessage") != null && json.getString("highValueTrnxMessage") != "null") {
                                refLabelVisible.set(true)
                                highValueMessage.set(json.getString("highValueTrnxMessage"))
                            }
                            // Builds one PAYMENT_SUCCESS event. For example, identifier u1,
                            // netAmount 10.5 and idno 77 give "u1 : true Amount:10.5
                            // TransactionID77". A missing transactionHistroyDTO throws
                            // NullPointerException here, and the empty catch then skips
                            // trackTransaction as well.
                            try {
                                eventList.clear()
                                eventList.add(EventModel("PAYMENT_SUCCESS", SessionManager.getInstance(activity).getUserIdentifier() + " : true Amount:" + json.optString("netAmount") + " TransactionID" + json.optJSONObject("transactionHistroyDTO").optString("idno")))
                                trackTransaction()
                            } catch (e: Exception) {
                            }
                        } else if (remitStatus == "PENDING") {
                            // Unlike the new-application flow, the remittance pending and failed
                            // branches send no analytics event.
                            highValueVisible.set(true)
                            if (json.has("netAmount") && !TextUtils.isEmpty(json.getString("netAmount"))) {
                                amountText.set(activity.resources.getString(R.string.dom_cur) + " " + json.getString("netAmount"))
                            }
                            // An empty transactionReference shows NA; a missing key throws to the
                            // outer catch.
                            if (!TextUtils.isEmpty(json.getString("transactionReference"))) {
                                receiptNumberText.set(json.getString("transactionReference"))
                            } else {
                                receiptNumberText.set("NA")
                            }
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                if (json.getJSONObject("responseCodeDetail").getString("pgReferenceId") != null) {
                                    pgReferenceText.set(json.getJSONObject("responseCodeDetail").getString("pgReferenceId"))
                                }
                            }
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                if (json.getJSONObject("responseCodeDetail").getString("pgTransId") != null) {
                                    pgTransIdText.set(json.getJSONObject("responseCodeDetail").getString("pgTransId"))
                                }
                            }
                            // optJSONObject guards against a missing or non-object
                            // transactionHistroyDTO; the model is left unchanged in that case.
                            if (json.optJSONObject("transactionHistroyDTO") != null) {
                                transactionModel = gson.fromJson(json.getJSONObject("transactionHistroyDTO").toString(), TransactionHistoryDTOModel::class.java)
                            }
                            errorMessage.set(errorCode + " : " + errorMsg)
                            titleText.set("Transaction in process")
                            statusMessage.set(activity.resources.getString(R.string.transaction_process_msg))
                            statusColor.set(R.color.ocher)
                            statusIcon.set(R.drawable.ic_transaction_pending)
                            // Shows the beneficiary name only when transactionHistroyDTO is a
                            // present object with a non-empty beneficaryName; otherwise the
                            // literal "Beneficiary" is used.
                            if (json.has("transactionHistroyDTO") && json.optJSONObject("transactionHistroyDTO") != null && !TextUtils.isEmpty(json.getJSONObject("transactionHistroyDTO").getString("beneficaryName"))) {
                                beneName.set(json.optJSONObject("transactionHistroyDTO").getString("beneficaryName"))
                            } else {
                                beneName.set("Beneficiary")
                            }
                            textColor.set(R.color.ocher)
                            loadingVisible.set(false)
                        } else if (remitStatus == "FAILED") {
                            // Same fields as the pending branch, plus a failure record in
                            // AppStorage, red colors and the failure icon.
                            highValueVisible.set(true)
                            if (json.has("netAmount") && !TextUtils.isEmpty(json.getString("netAmount"))) {
                                amountText.set(activity.resources.getString(R.string.dom_cur) + " " + json.getString("netAmount"))
                            }
                            if (!TextUtils.isEmpty(json.getString("transactionReference"))) {
                                receiptNumberText.set(json.getString("transactionReference"))
                            } else {
                                receiptNumberText.set("NA")
                            }
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                if (json.getJSONObject("responseCodeDetail").getString("pgReferenceId") != null) {
                                    pgReferenceText.set(json.getJSONObject("responseCodeDetail").getString("pgReferenceId"))
                                }
                            }
                            if (json.getJSONObject("responseCodeDetail") != null) {
                                if (json.getJSONObject("responseCodeDetail").getString("pgTransId") != null) {
                                    pgTransIdText.set(json.getJSONObject("responseCodeDetail").getString("pgTransId"))
                                }
                            }
                            titleText.set(activity.resources.getString(R.string.label_could_not_paid))
                            errorMessage.set(errorCode + " : " + errorMsg)
                            // Holds either transactionReference or NA at this point, so the
                            // failure is always recorded under one of them.
                            val trnsNumber = receiptNumberText.get()
                            if (trnsNumber != null) {
                                AppStorage.logTransactionFailure(activity, errorCode + " : " + errorMsg, trnsNumber)
                            }
                            statusMessage.set(activity.resources.getString(R.string.transaction_failed_msg))
                            statusColor.set(R.color.red)
                            statusIcon.set(R.drawable.ic_transaction_failed)
                            // Same beneficiary fallback as the pending branch.
                            if (json.has("transactionHistroyDTO") && json.optJSONObject("transactionHistroyDTO") != null && !TextUtils.isEmpty(json.getJSONObject("transactionHistroyDTO").getString("beneficaryName"))) {
                                beneName.set(json.optJSONObject("transactionHistroyDTO").getString("beneficaryName"))
                            } else {
                                beneName.set("Beneficiary")
                            }
                            textColor.set(R.color.red)
                            loadingVisible.set(false)
                        }
                    } else if (response != null && TextUtils.isEmpty(response.message)) {
                        AppUtils.showError(activity, activity.getString(R.string.error_general))
                    }
                } catch (exp: Exception) {
                    AppUtils.showErrorDialog(activity, activity.getString(R.string.error_transaction), false)
                    AppNavigator.openDashboard(activity)
                }
            }
        })
    }

    /**
     * Fetches the promotion configuration as a flat key-value object and decides whether to show a
     * promotion for the prize stored in promoPrize. The shared loading dialog is shown for the
     * request, and both callbacks dismiss it; an error only dismisses it and shows nothing.
     */
    private fun loadPromotionInfo() {
        val request = PaymentStatusRequest()
        loadingDialog.showLoading(activity.getString(R.string.label_loading))
        request.execute(object : ApiCallbacks.ApiCallback {
            override fun onError(error: Any?) {
                loadingDialog.dismiss()
            }

            override fun onResponse(result: Any?, response: ApiResponse?) {
                val resultObject = result as JSONObject?
                loadingDialog.dismiss()
                // Read into a local so the null check and the later use see the same value; with
                // no prize or no result, no promotion field changes.
                val prize = promoPrize
                if (resultObject != null && prize != null) {
                    // The prize is lowercased and stripped of spaces to form the key segment; for
                    // example "Gold Coin" becomes "goldcoin".
                    val prizeName = prize.lowercase().replace(" ", "")
                    if (resultObject.has("remittance.promotion.enabled")) {
                        // Only the exact string "true" enables a branch; getString is safe here
                        // because of the has check just above, and optString yields an empty
                        // string when the mobile key is missing.
                        val promoEnable = resultObject.getString("remittance.promotion.enabled") == "true"
                        val promoMobEnable = resultObject.optString("remittance.promotion.mobile.enabled") == "true"
                        if (promoEnable) {
                            // The language suffix is "ar" only for the locale ar_KW and "en" for
                            // everything else. For example, prize "Gold Coin" under ar_KW looks up
                            // remittance.promotion.goldcoin.message.ar.
                            val msgKey = "remittance.promotion.${prizeName}.message.${if (LocaleHelper.getCurrentLocale() == Locale("en", "US")) "en" else if (LocaleHelper.getCurrentLocale() == Locale("ar", "KW")) "ar" else "en"}"
                            if (resultObject.has(msgKey)) {
                                promoMessage.set(resultObject.getString(msgKey))
                            } else {
                                promoMessage.set("")
                            }
                            val imageKey = "remittance.promotion.${prizeName}.imgUrl"
                            if (resultObject.has(imageKey)) {
                                // The image address is a fixed base prefix followed by the stored
                                // relative value; without the key, promoImageUrl keeps whatever it
                                // held before.
                                promoImageUrl.set("https://cdn.example/onlinewebapp/dist/" + resultObject.getString(imageKey))
                            }
                            // The web promotion becomes visible only when both the message and the
                            // image URL are non-empty.
                            if (!TextUtils.isEmpty(promoMessage.get()) && !TextUtils.isEmpty(promoImageUrl.get())) {
                                promoVisible.set(true)
                            }
                            // The mobile flag is checked again inside the web branch, so enabling
                            // it hides the mobile-flagged area even here.
                            if (resultObject.has("remittance.promotion.mobile.enabled")) {
                                if (resultObject.getString("remittance.promotion.mobile.enabled") == "true") {
                                    mobileFlag.set(false)
                                }
                            }
                        }
                        // Runs after the web branch, so when both flags are "true" its message
                        // lookup wins. It sets promoVisible to true even when the message is empty
                        // and no image URL exists.
                        if (promoMobEnable) {
                            val msgKey = "remittance.promotion.${prizeName}.message.${if (LocaleHelper.getCurrentLocale() == Locale("en", "US")) "en" else if (LocaleHelper.getCurrentLocale() == Locale("ar", "KW")) "ar" else "en"}"
                            if (resultObject.has(msgKey)) {
                                promoMessage.set(resultObject.getString(msgKey))
                            } else {
                                promoMessage.set("")
                            }
                            promoVisible.set(true)
                            if (resultObject.has("remittance.promotion.mobile.enabled")) {
                                if (resultObject.getString("remittance.promotion.mobile.enabled") == "true") {
                                    mobileFlag.set(false)
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Returns the duplicate PDF for a shared document through the callback, named from the
     * document number plus "dupl.pdf" in the app's private files directory. An existing file is
     * handed over at once with no request, so a cached file is never fetched again.
     */
    private fun downloadAndOpenPdf(model: BeneListShareModel, callback: (File) -> Unit) {
        val fileName = model.getDocumentNumber() + "dupl.pdf"
        val downloadFile = File(activity.filesDir, fileName)
        if (!downloadFile.exists()) {
            try {
                // Dismisses before showing, so repeated calls from shareDocumentList leave one
                // loading dialog on screen instead of stacking them.
                loadingDialog.dismiss()
                loadingDialog.showLoading(activity.getString(R.string.label_loading))
                DuplicateDocumentRequest(model)
                    .execute(object : ApiCallbacks.ApiCallback {
                        override fun onError(error: Any?) {
                            // Nullable cast: a null error falls through to the general error
                            // message.
                            val errorResponse = error as ApiError?
                            loadingDialog.dismiss()
                            if (errorResponse?.errorType == ErrorType.NO_CONNECTION_ERROR) {
                                AppUtils.showError(activity, activity.getString(R.string.error_no_internet_connection))
                            } else {
                                if (!TextUtils.isEmpty(errorResponse?.message))
                                    AppUtils.showError(activity, errorResponse!!.message)
                                else AppUtils.showError(activity, activity.getString(R.string.error_general))
                            }
                        }

                        override fun onResponse(result: Any?, response: ApiResponse?) {
                            // The result is expected to be the raw PDF bytes; they are written to
                            // the cache file, and the callback runs only when the file exists
                            // afterwards.
                            val pdfBytes: ByteArray = result as ByteArray
                            loadingDialog.dismiss()
                            val fos = FileOutputStream(downloadFile)
                            fos.write(pdfBytes)
                            fos.close()
                            if (downloadFile.exists()) {
                                callback.invoke(downloadFile)
                            }
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            callback.invoke(downloadFile)
        }
    }

    /**
     * Opens the receipt PDF for a transaction, cached as the model's idno plus ".pdf" in the
     * private files directory. A missing file is downloaded first; an existing one is opened at
     * once. shareMode decides whether the file is viewed or sent.
     */
    private fun openReceiptPdf(model: TransactionHistoryDTOModel) {
        val fileName = model.getIdno() + ".pdf"
        val pdfFile = File(activity.filesDir, fileName)
        if (!pdfFile.exists()) {
            val request = ReceiptPdfRequest(model)
            // The shared dialog is shown only on the download path; the cached path just dismisses
            // it.
            loadingDialog.showLoading(activity.getString(R.string.label_loading))
            request.execute(object : ApiCallbacks.ApiCallback {
                override fun onError(error: Any?) {
                    val errorResponse = error as ApiError
                    loadingDialog.dismiss()
                    when {
                        errorResponse.errorType == ErrorType.NO_CONNECTION_ERROR -> AppUtils.showError(
                            activity,
                            activity.getString(R.string.error_no_internet_connection)
                        )
                        !TextUtils.isEmpty(errorResponse.message) -> AppUtils.showError(activity, errorResponse.message)
                        else -> AppUtils.showError(activity, activity.getString(R.string.error_general))
                    }
                }

                override fun onResponse(result: Any?, response: ApiResponse?) {
                    // The response body is taken as the PDF bytes and written to the cache file
                    // before the open intent is built.
                    val pdfBytes: ByteArray = result as ByteArray
                    loadingDialog.dismiss()
                    val fos = FileOutputStream(pdfFile)
                    fos.write(pdfBytes)
                    fos.close()
                    if (pdfFile.exists()) {
                        // FileProvider builds a content URI for the private file; the authority,
                        // the package name plus a fixed suffix, must match a provider declared in
                        // the manifest, or getUriForFile throws.
                        val uri = FileProvider.getUriForFile(
                            activity,
                            activity.applicationContext.packageName + ".com.evvato.amxremit.provider",
                            pdfFile
                        )
                        val intent: Intent
                        // shareMode true sends the file to another app; false opens it in a
                        // viewer.
                        if (shareMode) {
                            intent = Intent(Intent.ACTION_SEND)
                        } else {
                            intent = Intent(Intent.ACTION_VIEW)
                        }
                        intent.setDataAndType(uri, "application/pdf")
                        // The URI is set both as data and as EXTRA_STREAM, so the same intent
                        // works for viewing and for sending.
                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                        // Grants the receiving app temporary read access to the content URI, which
                        // it needs because the file lives in private storage.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        try {
                            activity.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            AppUtils.showError(activity, "No Application Available to View PDF")
                        }
                        // Reset only after an open attempt, so a failed download leaves shareMode
                        // as it was for the next tap.
                        shareMode = false
                    }
                }
            })
        } else {
            // Dismisses the shared dialog in case a previous download left it showing; the cached
            // file is opened without a request.
            loadingDialog.dismiss()
            if (pdfFile.exists()) {
                val uri = FileProvider.getUriForFile(
                    activity,
                    activity.applicationContext.packageName + ".com.evvato.amxremit.provider",
                    pdfFile
                )
                val intent: Intent
                if (shareMode) intent = Intent(Intent.ACTION_SEND)
                else intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, "application/pdf")
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    AppUtils.showError(activity, "No Application Available to View PDF")
                }
                shareMode = false
            }
        }
    }

    /**
     * Opens the FX order receipt named by receiptNo, split on "/" into a financial year and a
     * receipt number. For example, "7/456" gives year 7, number 456 and the cache file 7456.pdf. A
     * receiptNo without "/" throws IndexOutOfBoundsException, and an unset one throws
     * UninitializedPropertyAccessException.
     */
    private fun openReceiptPdfFromNumber() {
        val parts = Regex("/").split(receiptNo, 0)
        val finYear = parts[0]
        val receiptNumber = Regex("/").split(receiptNo, 0)[1]
        val fileName = "${finYear}${receiptNumber}.pdf"
        val pdfFile = File(activity.filesDir, fileName)
        if (!pdfFile.exists()) {
            // The request takes the receipt number first and the financial year second, the
            // reverse of the order in the file name.
            val request = FxOrderReceiptRequest(receiptNumber, finYear)
            loadingDialog.showLoading(activity.getString(R.string.label_loading))
            request.execute(object : ApiCallbacks.ApiCallback {
                override fun onError(error: Any?) {
                    val errorResponse = error as ApiError
                    loadingDialog.dismiss()
                    when {
                        errorResponse.errorType == ErrorType.NO_CONNECTION_ERROR -> AppUtils.showError(
                            activity,
                            activity.getString(R.string.error_no_internet_connection)
                        )

                        !TextUtils.isEmpty(errorResponse.message) -> AppUtils.showError(activity, errorResponse.message)
                        else -> AppUtils.showError(activity, activity.getString(R.string.error_general))
                    }
                }

                override fun onResponse(result: Any?, response: ApiResponse?) {
                    // The response is taken as the PDF bytes, written to the cache, and then
                    // opened or shared the same way as in openReceiptPdf.
                    val pdfBytes: ByteArray = result as ByteArray
                    loadingDialog.dismiss()
                    val fos = FileOutputStream(pdfFile)
                    fos.write(pdfBytes)
                    fos.close()
                    if (pdfFile.exists()) {
                        val uri = FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".com.evvato.amxremit.provider", pdfFile)
                        val intent: Intent
                        if (shareMode) {
                            intent = Intent(Intent.ACTION_SEND)
                        } else {
                            intent = Intent(Intent.ACTION_VIEW)
                        }
                        intent.setDataAndType(uri, "application/pdf")
                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        try {
                            activity.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            AppUtils.showError(activity, "No Application Available to View PDF")
                        }
                        shareMode = false
                    }
                }
            })
        } else {
            // The cached path skips the request and builds the same intent; shareMode is reset
            // after the attempt.
            loadingDialog.dismiss()
            if (pdfFile.exists()) {
                val uri = FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".com.evvato.amxremit.provider", pdfFile)
                val intent: Intent
                if (shareMode) intent = Intent(Intent.ACTION_SEND)
                else intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, "application/pdf")
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    AppUtils.showError(activity, "No Application Available to View PDF")
                }
                shareMode = false
            }
        }
    }

    /**
     * Dials the first number when several are joined by "/"; for example "111/222" dials 111. A
     * null number throws at the !!, and without CALL_PHONE permission the method returns without
     * dialing or telling the user.
     */
    private fun callNumber(phoneNumber: String?) {
        val number: String
        number = if (phoneNumber!!.contains("/")) {
            val parts = phoneNumber.split("/")
            parts[0]
        } else {
            phoneNumber
        }
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$number")
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        activity.startActivity(intent)
    }

    /**
     * Called by the share-documents dialog; a null selection is ignored.
     */
    override fun onDocumentsSelected(documentList: List<BeneListShareModel>?) {
        if (documentList != null)
            shareDocumentList(documentList)
    }

    /**
     * Collects a content URI for each selected document and opens one multi-file share chooser
     * once the count of URIs equals the list size. Cached files are added at once; missing ones
     * are added when their download callback runs. If a download fails, the count never reaches
     * the size and nothing is shared; an empty list shares nothing.
     */
    private fun shareDocumentList(list: List<BeneListShareModel>) {
        val uriList = arrayListOf<Uri>()
        for (model in list) {
            val fileName = model.getDocumentNumber() + "dupl.pdf"
            val pdfFile = File(activity.filesDir, fileName)
            if (!pdfFile.exists()) {
                // The callback compares against the whole list size, so the chooser opens on
                // whichever addition, cached or downloaded, completes the set.
                downloadAndOpenPdf(model) { file ->
                    if (file.exists()) {
                        val uri =
                            FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".com.evvato.amxremit.provider", file)
                        uriList.add(uri)
                        if (uriList.size == list.size) {
                            val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
                            intent.type = "application/pdf"
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            try {
                                // A PDF_DOWNLOADED event is logged just before the chooser opens;
                                // only ActivityNotFoundException is caught here.
                                eventList.clear()
                                val event = EventModel("PDF_DOWNLOADED", SessionManager.getInstance(activity).getUserIdentifier() + " : true")
                                eventList.add(event)
                                AnalyticsManager.getInstance().logEvents(AnalyticsManager.ACTIVITY_TXN_DETAIL_AMO_REMIT_ACTIVITY, eventList)
                                activity.startActivity(Intent.createChooser(intent, "Share PDFs"))
                            } catch (e: ActivityNotFoundException) {
                                AppUtils.showError(activity, "No Application Available to View PDF")
                            }
                        }
                    }
                }
            } else {
                // Cached files add their URI without a request; when every file was cached, the
                // last one in the loop triggers the share.
                uriList.add(FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".com.evvato.amxremit.provider", pdfFile))
                if (uriList.size == list.size) {
                    val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
                    intent.type = "application/pdf"
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    try {
                        eventList.clear()
                        eventList.add(EventModel("PDF_DOWNLOADED", SessionManager.getInstance(activity).getUserIdentifier() + " : true"))
                        AnalyticsManager.getInstance().logEvents(AnalyticsManager.ACTIVITY_TXN_DETAIL_AMO_REMIT_ACTIVITY, eventList)
                        activity.startActivity(Intent.createChooser(intent, "Share PDFs"))
                    } catch (e: ActivityNotFoundException) {
                        AppUtils.showError(activity, "No Application Available to View PDF")
                    }
                }
            }
        }
    }

    /**
     * A retry from the error screen reloads the FX order status when isReceipt is set, the
     * new-application status when isRemittance is set, and the remittance status otherwise.
     */
    override fun errorScreenCallback(errorCode: Int) {
        if (isReceipt) {
            loadFxOrderStatus()
        } else if (isRemittance) {
            loadNewApplicationStatus()
        } else {
            loadRemittanceStatus()
        }
    }

    /**
     * Opens the receipt screen with an empty bundle, so it receives no transaction data from here.
     */
    fun onReceiptClicked(view: View) {
        AppNavigator.openReceipt(activity, Bundle())
    }

    fun onCancelClicked(view: View) {
        AppNavigator.openCancellation(activity, null)
    }

    /**
     * Leaves for the dashboard; this is also where every outer catch in the status callbacks sends
     * the user.
     */
    fun onDoneClicked(view: View) {
        AppNavigator.openDashboard(activity)
    }

    /**
     * The receipt flow opens by receiptNo. Other flows need transactionModel, and the !! throws
     * when no status response has filled it.
     */
    fun onDownloadClicked(view: View) {
        if (isReceipt) {
            openReceiptPdfFromNumber()
        } else {
            openReceiptPdf(transactionModel!!)
        }
    }

    /**
     * Shows a logout confirmation that includes the customer care number with its spaces removed;
     * for example "+1 234 5" becomes "+12345". A null care number throws at the !!, and the catch
     * then skips the dialog. Confirming only clears the session flags and dismisses the dialog.
     */
    fun onLogoutClicked(view: View) {
        try {
            val customerPhoneNumber = SessionManager
                .getInstance(activity)
                .getCustomerCareNumber()!!
            val spaceRemovedPhoneNumber = when {
                customerPhoneNumber.contains(" ") -> {
                    customerPhoneNumber.replace(" ", "")
                }
                else -> customerPhoneNumber
            }
            val dialog = LoadingDialog(activity)
            val title = activity.resources.getString(R.string.logout)
            val msg = activity.resources.getString(R.string.message_logout)
            val sub = activity.resources.getString(R.string.label_customer_support_contact)
            val msgSub = String.format(sub, spaceRemovedPhoneNumber)
            dialog.showConfirmDialog(
                title, msg, msgSub, activity.resources.getString(R.string.btn_yes),
                { dialog.dismiss(); AppController.isSessionActive = false; SessionManager.getInstance(activity).setLoggedIn(false) },
                { dialog.dismiss() })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Records a purchase in AppStorage, FX order or remittance according to isReceipt, then the
     * full transaction details taken from the bundle. Missing bundle keys become empty strings, an
     * unset receiptNumberText, pgReferenceText or pgTransIdText becomes the text "null", and any
     * exception is dropped by the empty catch.
     */
    fun trackTransaction() {
        try {
            when {
                isReceipt -> AppStorage.logFxOrderPurchase(
                    activity,
                    bundle.getString("LocalAmount", ""),
                    bundle.getString("ForeignCurrency", ""),
                    receiptNumberText.get().toString()
                )
                else -> AppStorage.logRemittancePurchase(
                    activity,
                    bundle.getString("LocalAmount", ""),
                    bundle.getString("ForeignCurrency", ""),
                    receiptNumberText.get().toString(),
                    bundle.getString("TotalPromotionDiscount", ""),
                    bundle.getString("TotalRebateComm", ""),
                    bundle.getString("BeneId", ""),
                    bundle.getBoolean("isUPIBene", false)
                )
            }
            // The detail record mixes the three screen fields set by the status callback with
            // values the previous screen put in the bundle, so it must run after the callback has
            // filled them.
            AppStorage.logTransactionDetails(
                activity,
                bundle.getString("CivilID", ""),
                pgReferenceText.get().toString(),
                pgTransIdText.get().toString(),
                receiptNumberText.get().toString(),
                bundle.getString("CustomerName", ""),
                bundle.getString("MobileNumber", ""),
                bundle.getString("TotalAmountTobePaid", ""),
                bundle.getString("TotalTransactionFees", ""),
                bundle.getString("TotalPromotionDiscount", ""),
                bundle.getString("TotalOtherCharges", ""),
                bundle.getString("TotalNetTranxFee", ""),
                bundle.getString("TotalRebateComm", ""),
                bundle.getString("TotalAmount", ""),
                bundle.getString("Application Id", ""),
                bundle.getString("LocalCurrency", ""),
                bundle.getString("ForeignCurrency", ""),
                bundle.getString("LocalAmount", ""),
                bundle.getString("ForeignAmount", ""),
                bundle.getString("BeneId", ""),
                bundle.getString("BankName", ""),
                bundle.getString("AccountNumber", ""),
                bundle.getString("PurposeOfTransaction", ""),
                bundle.getString("YouSend", ""),
                bundle.getString("TransactionFees", ""),
                bundle.getString("PromotionDiscount", ""),
                bundle.getString("MessageCharge", ""),
                bundle.getString("NetTransactionFees", ""),
                bundle.getString("FinalYouPay", ""),
                bundle.getString("ReceiveAmount", "")
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Same logging as trackTransaction, except that the FX order purchase falls back to the passed
     * local amount and currency when the bundle lacks them. For example, with no LocalAmount key
     * and local "25.000", "25.000" is logged.
     */
    fun trackForeignTransaction(local: String, foreign: String) {
        try {
            when {
                isReceipt -> AppStorage.logFxOrderPurchase(
                    activity, bundle.getString("LocalAmount", local),
                    bundle.getString("ForeignCurrency", foreign), receiptNumberText.get().toString()
                )
                else -> AppStorage.logRemittancePurchase(
                    activity, bundle.getString("LocalAmount", ""),
                    bundle.getString("ForeignCurrency", ""),
                    receiptNumberText.get().toString(),
                    bundle.getString("TotalPromotionDiscount", ""),
                    bundle.getString("TotalRebateComm", ""),
                    bundle.getString("BeneId", ""),
                    bundle.getBoolean("isUPIBene", false)
                )
            }
            AppStorage.logTransactionDetails(
                activity,
                bundle.getString("CivilID", ""),
                pgReferenceText.get().toString(),
                pgTransIdText.get().toString(),
                receiptNumberText.get().toString(),
                bundle.getString("CustomerName", ""),
                bundle.getString("MobileNumber", ""),
                bundle.getString("TotalAmountTobePaid", ""),
                bundle.getString("TotalTransactionFees", ""),
                bundle.getString("TotalPromotionDiscount", ""),
                bundle.getString("TotalOtherCharges", ""),
                bundle.getString("TotalNetTranxFee", ""),
                bundle.getString("TotalRebateComm", ""),
                bundle.getString("TotalAmount", ""),
                bundle.getString("Application Id", ""),
                bundle.getString("LocalCurrency", ""),
                bundle.getString("ForeignCurrency", ""),
                bundle.getString("LocalAmount", ""),
                bundle.getString("ForeignAmount", ""),
                bundle.getString("BeneId", ""),
                bundle.getString("BankName", ""),
                bundle.getString("AccountNumber", ""),
                bundle.getString("PurposeOfTransaction", ""),
                bundle.getString("YouSend", ""),
                bundle.getString("TransactionFees", ""),
                bundle.getString("PromotionDiscount", ""),
                bundle.getString("MessageCharge", ""),
                bundle.getString("NetTransactionFees", ""),
                bundle.getString("FinalYouPay", ""),
                bundle.getString("ReceiveAmount", "")
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true when CALL_PHONE is already granted. Otherwise it asks for the permission with
     * request code 1 and returns false at once, so the current tap places no call.
     */
    fun checkCallPermission(): Boolean {
        return if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(
                    Manifest.permission.CALL_PHONE
                ),
                1
            )
            false
        }
    }

    fun onRateClicked(view: View) {
        AppNavigator.openRating(activity, null)
    }

    /**
     * The receipt flow shares the FX order receipt PDF by turning shareMode on before opening it.
     * Other flows download the collection document, which needs a non-null transactionModel.
     */
    fun onSendReceiptClicked(view: View) {
        if (isReceipt) {
            shareMode = true
            openReceiptPdfFromNumber()
        } else {
            downloadCollectionDocument(transactionModel!!)
        }
    }

    /**
     * Dials only when the permission is already granted; the first tap without permission only
     * asks for it.
     */
    fun onCallClicked(view: View) {
        if (checkCallPermission()) {
            callNumber(SessionManager.getInstance(activity).getCustomerCareNumber())
        }
    }

    /**
     * Opens home with a bundle whose PB key is set, then finishes this activity so that back
     * navigation does not return to the status screen.
     */
    fun onHomeClicked(view: View) {
        val bundle = Bundle()
        bundle.putString("PB", "PB")
        AppNavigator.openHome(activity, bundle)
        activity.finish()
    }
}
