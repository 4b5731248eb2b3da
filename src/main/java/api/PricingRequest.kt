/*
 * Collects a route and both amounts into one exchange-rate request of type MIN_TIME; the caller's
 * callback gets the server's answer.
 */
package api

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject

/**
 * Asks for the price of one route (bank, service, remittance and delivery mode) for an amount.
 */
class PricingRequest(
    private val availLoyalityPoints: Boolean,
    private val beneId: Long,
    private val foreignAmount: Double,
    private val dynamicPricing: Boolean,
    private val localAmount: Double,
    private val sourceOfIncomeId: String,
    private val routingBankId: String?,
    private val serviceMasterId: String?,
    private val remittanceModeId: String?,
    private val deliveryModeId: String?
) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        // Both amounts are always sent. org.json rejects a NaN or infinite double with a
        // JSONException here, before anything is posted, while a null route id just drops its key.
        val body = JSONObject().put("availLoyalityPoints", availLoyalityPoints).put("beneId", beneId)
            .put("foreignAmount", foreignAmount).put("dynamicPricing", dynamicPricing).put("localAmount", localAmount)
            .put("sourceOfIncomeId", sourceOfIncomeId).put("routingBankId", routingBankId)
            .put("serviceMasterId", serviceMasterId).put("remittanceModeId", remittanceModeId)
            .put("deliveryModeId", deliveryModeId).put("type", "MIN_TIME")
        ApiClient.execute("POST", "/remit/exchange-rate", body, callback)
    }
}
