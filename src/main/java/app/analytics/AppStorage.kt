/*
 * Each public method maps its arguments to named attributes and hands them to log. log wraps them
 * in a JSONObject and sends them under a fixed event name through EventTracker. Nothing is kept
 * between calls; each call sends one event at once. Some methods are second names for others and
 * send the very same event, so both sets of callers land in one event stream.
 */
package app.analytics

import android.content.Context
import org.json.JSONObject
import tracking.EventTracker

/**
 * Records what the user did with transactions and kiosks, as analytics events through the app's
 * one event sender.
 */
object AppStorage {
    /**
     * Lets Java callers write AppStorage.instance.method(...) on the single object, as if they
     * held an instance.
     */
    @JvmField
    val instance = this

    /**
     * Nothing to set up: the events go through the app's one sender, which needs no context
     */
    fun initialize(context: Context) {
    }

    private fun log(name: String, vararg values: Pair<String, Any?>) {
        // A fresh object is made for each call, so the attributes of one event never carry into
        // the next.
        val attributes = JSONObject()
        // Attributes go in the order given, and a repeated key keeps its last value. A null value
        // removes the key, so null ids are left out of the event.
        for ((key, value) in values) attributes.put(key, value)
        // The third argument is always an empty object here.
        EventTracker.send(name, attributes, JSONObject())
    }

    /**
     * The attribute keys here and in the next two methods are lower camel case, unlike those of
     * logTransactionDetails, so a consumer must match each event's own spelling.
     */
    fun logTransactionFailure(context: Context, error: String, transactionNumber: String) =
        log("TRANSACTION_FAILED", "error" to error, "transactionNumber" to transactionNumber)

    fun logFxOrderPurchase(context: Context, localAmount: String, foreignCurrency: String, receiptNumber: String) =
        log("FX_ORDER_PURCHASE", "localAmount" to localAmount, "foreignCurrency" to foreignCurrency,
            "receiptNumber" to receiptNumber)

    /**
     * isUpiBene is sent under the key isUPIBene, with UPI in capitals, as in the beneficiary
     * events below. The Boolean goes in as a JSON boolean, not a string.
     */
    fun logRemittancePurchase(context: Context, localAmount: String, foreignCurrency: String, receiptNumber: String,
                              promotionDiscount: String, rebateCommission: String, beneId: String, isUpiBene: Boolean) =
        log("REMITTANCE_PURCHASE", "localAmount" to localAmount, "foreignCurrency" to foreignCurrency,
            "receiptNumber" to receiptNumber, "promotionDiscount" to promotionDiscount,
            "rebateCommission" to rebateCommission, "beneId" to beneId, "isUPIBene" to isUpiBene)

    /**
     * The details of a completed transaction, one attribute per value
     */
    fun logTransactionDetails(
        context: Context, civilId: String, pgReferenceId: String, pgTransId: String, receiptNumber: String,
        customerName: String, mobileNumber: String, totalAmountToBePaid: String, totalTransactionFees: String,
        totalPromotionDiscount: String, totalOtherCharges: String, totalNetTranxFee: String, totalRebateComm: String,
        totalAmount: String, applicationId: String, localCurrency: String, foreignCurrency: String,
        localAmount: String, foreignAmount: String, beneId: String, bankName: String, accountNumber: String,
        purposeOfTransaction: String, youSend: String, transactionFees: String, promotionDiscount: String,
        messageCharge: String, netTransactionFees: String, finalYouPay: String, receiveAmount: String
    ) = log(
        "TRANSACTION_DETAILS", "CivilID" to civilId, "pgReferenceId" to pgReferenceId, "pgTransId" to pgTransId,
        "receiptNumber" to receiptNumber, "CustomerName" to customerName, "MobileNumber" to mobileNumber,
        "TotalAmountTobePaid" to totalAmountToBePaid, "TotalTransactionFees" to totalTransactionFees,
        "TotalPromotionDiscount" to totalPromotionDiscount, "TotalOtherCharges" to totalOtherCharges,
        "TotalNetTranxFee" to totalNetTranxFee, "TotalRebateComm" to totalRebateComm, "TotalAmount" to totalAmount,
        "ApplicationId" to applicationId, "LocalCurrency" to localCurrency, "ForeignCurrency" to foreignCurrency,
        "LocalAmount" to localAmount, "ForeignAmount" to foreignAmount, "BeneId" to beneId, "BankName" to bankName,
        "AccountNumber" to accountNumber, "PurposeOfTransaction" to purposeOfTransaction, "YouSend" to youSend,
        "TransactionFees" to transactionFees, "PromotionDiscount" to promotionDiscount,
        "MessageCharge" to messageCharge, "NetTransactionFees" to netTransactionFees,
        "FinalYouPay" to finalYouPay, "ReceiveAmount" to receiveAmount
    )

    /**
     * The user opened the kiosk QR scanner
     */
    fun trackKioskScan(context: Context) = log("KIOSK_SCAN")

    /**
     * The beneficiary the user picked on the list, and whether for a repeat remittance
     */
    fun saveBeneficiarySelection(context: Context, beneMasterSeqId: String?, isUpiBene: Boolean, isRepeat: Boolean) =
        log("BENE_SELECTION", "beneMasterSeqId" to beneMasterSeqId, "isUPIBene" to isUpiBene, "isRepeat" to isRepeat)

    /**
     * The country and currency of the beneficiary the user sends money to
     */
    fun saveCountryCurrency(context: Context, countryId: String, currencyId: String, isUpiBene: Boolean) =
        log("BENE_COUNTRY_CURRENCY", "countryId" to countryId, "currencyId" to currencyId, "isUPIBene" to isUpiBene)

    /**
     * Second name for saveCountryCurrency. It sends the same BENE_COUNTRY_CURRENCY event with the
     * same attributes, so either name may be called.
     */
    fun saveCountryAndCurrency(context: Context, countryId: String, currencyId: String, isUpiBene: Boolean) =
        saveCountryCurrency(context, countryId, currencyId, isUpiBene)

    /**
     * The beneficiary a remittance (a repeat one when [isRepeat]) goes to
     */
    fun saveRepeatRemitInfo(context: Context, countryId: String, currencyId: String, beneId: String?,
                            isUpiBene: Boolean, isRepeat: Boolean) =
        log("BENE_REMIT_DETAILS", "countryId" to countryId, "currencyId" to currencyId, "beneId" to beneId,
            "isUPIBene" to isUpiBene, "isRepeat" to isRepeat)

    /**
     * Second name for saveRepeatRemitInfo, sending the same BENE_REMIT_DETAILS event; a null
     * beneId leaves the beneId key out.
     */
    fun saveBeneDetails(context: Context, countryId: String, currencyId: String, beneId: String?,
                        isUpiBene: Boolean, isRepeat: Boolean) =
        saveRepeatRemitInfo(context, countryId, currencyId, beneId, isUpiBene, isRepeat)

    /**
     * A beneficiary with missing details that the user was told to disable and add again
     */
    fun saveBeneMasterSeqId(context: Context, beneMasterSeqId: String?) =
        log("BENE_MISSING_DETAILS", "beneMasterSeqId" to beneMasterSeqId)
}
