/*
 * Posts the beneficiary id and the caller's extra fields, nested under extraParams, to the same
 * exchange-rate path with the same MIN_TIME type as PricingRequest.
 */
package api

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject

/**
 * Sends the extra fields of a beneficiary's remittance ([beneId]) for a new quote.
 */
class JsonApiRequest(private val beneId: String?, private val payload: JSONObject) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        // org.json drops a key that is put with null, so a null beneId leaves beneId out of the
        // body.
        val body = JSONObject().put("beneId", beneId).put("extraParams", payload).put("type", "MIN_TIME")
        ApiClient.execute("POST", "/remit/exchange-rate", body, callback)
    }
}
