package api

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject

/**
 * Sends the extra fields of a beneficiary's remittance ([name] is the beneficiary) for a new quote.
 */
class JsonApiRequest(private val name: String?, private val payload: JSONObject) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        val body = JSONObject().put("beneId", name).put("extraParams", payload).put("type", "MIN_TIME")
        ApiClient.execute("POST", "/remit/exchange-rate", body, callback)
    }
}
