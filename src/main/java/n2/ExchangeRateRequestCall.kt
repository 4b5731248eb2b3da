/*
 * Sends every constructor value under its own key to /remit/exchange-rate through
 * ApiClient.execute. Both amounts are always put into the body; nothing here decides which one
 * counts. extraParams is dropped from the body when it is null.
 */
package n2

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject

/**
 * Asks for the rates and pricing options for an amount sent to a beneficiary: the local amount
 * when one is given, else the foreign amount. [type] says why (MIN_TIME, MAX_TIME, MAX_RATE).
 */
class ExchangeRateRequestCall(
    private val availLoyalityPoints: Boolean,
    private val beneId: Long,
    private val foreignAmount: Double,
    private val dynamicPricing: Boolean,
    private val localAmount: Double,
    private val type: String,
    private val extraParams: JSONObject?,
    private val couponCode: String
) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        val body = JSONObject().put("availLoyalityPoints", availLoyalityPoints).put("beneId", beneId)
            .put("foreignAmount", foreignAmount).put("dynamicPricing", dynamicPricing).put("localAmount", localAmount)
            .put("type", type).put("extraParams", extraParams).put("couponCode", couponCode)
        ApiClient.execute("POST", "/remit/exchange-rate", body, callback)
    }
}
