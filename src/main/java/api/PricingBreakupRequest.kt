/*
 * Builds one JSON body from the seven constructor values and posts it to the pricing-breakup path.
 * The answer, or the failure, goes only to the given callback.
 */
package api

import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject
import utils.LoadingDialog

/**
 * Asks for the breakup of what a remittance costs: purpose, beneficiary, source of income, net
 * amount, coupon and reference.
 */
class PricingBreakupRequest(
    private val purpose: String?,
    private val beneRelationSeqId: String?,
    private val beneAccountId: String?,
    private val sourceOfIncomeId: String?,
    private val netAmount: String?,
    private val couponCode: String?,
    private val transactionReference: String?
) {
    fun execute(dialog: LoadingDialog?, activity: BaseActivity, callback: ApiCallbacks.ApiCallback) {
        // A null value removes its key in org.json, so any field left null is absent from the body
        // rather than sent as null.
        val body = JSONObject().put("purpose", purpose).put("beneRelationSeqId", beneRelationSeqId)
            .put("beneAccountId", beneAccountId).put("sourceOfIncomeId", sourceOfIncomeId).put("netAmount", netAmount)
            .put("couponCode", couponCode).put("transactionReference", transactionReference)
        ApiClient.execute("POST", "/remit/pricing-breakup", body, callback)
    }
}
