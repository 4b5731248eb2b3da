/*
 * execute builds one JSON body from the constructor values and posts it. It then adapts the
 * untyped ApiCallback to the caller's typed ResponseCallback: the error is cast to ApiError, and
 * data is passed on only when it is a JSONObject. The routing bank and the customer choice come
 * from the dynamic pricing model, so a null model leaves both out of the body.
 */
package remit

import android.app.Activity
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.model.DynamicPricingModel
import com.evvato.amxremit.model.bpi.BPIPackageModel
import org.json.JSONArray
import org.json.JSONObject
import utils.LoadingDialog

/**
 * Submits a remittance at the chosen pricing option; every reply, accepted or refused, comes to
 * the callback's onResponse with its status, and the accepted one's data holds the reference.
 */
class RemitRequestTask(
    private val additionalBankRuleFiledId: String?,
    private val isLoyaltyChecked: Boolean,
    private val beneId: String?,
    private val foreignAmount: String?,
    private val localAmount: String?,
    private val sourceOfIncomeId: String?,
    private val srlId: String?,
    private val dynamicPricing: DynamicPricingModel?,
    private val placeOrderId: Int,
    private val isDom: Boolean,
    private val bpiPackage: BPIPackageModel?,
    private val flexFields: JSONObject?,
    private val activity: Activity,
    private val dynamicPricingJsonArray: JSONArray?,
    private val couponCode: String,
    private val remarks: String?
) {
    fun execute(dialog: LoadingDialog?, activity: BaseActivity, callback: ApiCallbacks.ResponseCallback<JSONObject?, ApiError?>) {
        // JSONObject.put with a null value removes the key. Any null field here, such as remarks
        // or beneId, is therefore absent from the body rather than sent as null.
        val body = JSONObject().put("additionalBankRuleFiledId", additionalBankRuleFiledId)
            .put("isLoyaltyChecked", isLoyaltyChecked).put("beneId", beneId).put("foreignAmount", foreignAmount)
            .put("localAmount", localAmount).put("sourceOfIncomeId", sourceOfIncomeId).put("srlId", srlId)
            .put("routingBankId", dynamicPricing?.trnxRoutingPaths?.routingBankId)
            .put("customerChoice", dynamicPricing?.customerChoice).put("placeOrderId", placeOrderId)
            .put("isDom", isDom).put("flexFields", flexFields).put("couponCode", couponCode).put("remarks", remarks)
        ApiClient.execute("POST", "/remit/submit", body, object : ApiCallbacks.ApiCallback {
            // Accepts an ApiError or null. An error of any other type throws ClassCastException at
            // this cast.
            override fun onError(error: Any?) = callback.onError(error as ApiError?)

            // as? turns data that is missing or is not a JSONObject, such as an array, into null.
            // The response and its status still reach the callback.
            override fun onResponse(data: Any?, response: ApiResponse?) = callback.onResponse(data as? JSONObject, response)
        })
    }
}
