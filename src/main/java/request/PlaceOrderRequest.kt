/*
 * execute flattens the constructor values into one JSON body, posts it and passes the untyped
 * callback straight through, so the caller reads the payment address from the reply itself. The
 * routing bank id comes from the dynamic pricing model's routing paths. If the model or its paths
 * are null, that key is left out.
 */
package request

import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.model.DynamicPricingModel
import com.evvato.amxremit.model.bpi.BPIPackageModel
import org.json.JSONObject
import utils.LoadingDialog

/**
 * Places a rate order for a beneficiary at the chosen pricing option; the reply's data is the
 * address of the payment page.
 */
class PlaceOrderRequest(
    private val additionalBankRuleFiledId: String?,
    private val isLoyaltyChecked: Boolean,
    private val beneId: String?,
    private val foreignAmount: String?,
    private val localAmount: String?,
    private val sourceOfIncomeId: String?,
    private val bankRuleFiledId: String?,
    private val dynamicPricing: DynamicPricingModel?,
    private val selectedPosition: Int,
    private val betterRateLocked: Boolean,
    private val bpiPackage: BPIPackageModel?,
    private val serviceJson: JSONObject?,
    private val couponCode: String,
    private val couponInput: String?
) {
    fun execute(dialog: LoadingDialog?, activity: BaseActivity, callback: ApiCallbacks.ApiCallback) {
        // Null values, such as couponInput or a missing serviceJson, remove their keys from the
        // body. The booleans and selectedPosition are always sent.
        val body = JSONObject().put("additionalBankRuleFiledId", additionalBankRuleFiledId)
            .put("isLoyaltyChecked", isLoyaltyChecked).put("beneId", beneId).put("foreignAmount", foreignAmount)
            .put("localAmount", localAmount).put("sourceOfIncomeId", sourceOfIncomeId)
            .put("bankRuleFiledId", bankRuleFiledId).put("routingBankId", dynamicPricing?.trnxRoutingPaths?.routingBankId)
            .put("selectedPosition", selectedPosition).put("betterRateLocked", betterRateLocked)
            .put("serviceJson", serviceJson).put("couponCode", couponCode).put("couponInput", couponInput)
        ApiClient.execute("POST", "/remit/place-order", body, callback)
    }
}
