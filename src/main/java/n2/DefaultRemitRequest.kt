/*
 * Posts the beneficiary id, the page size and three optional fields to /remit/default through
 * ApiClient.execute. A null transactionId, currencyCode or destinationCountry is dropped by
 * org.json rather than sent as null.
 */
package n2

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject

/**
 * Loads a beneficiary's remittance defaults: its currencies, its details, a pending rate order
 * and its last transaction.
 */
class DefaultRemitRequest(
    private val beneId: String,
    private val transactionId: String?,
    private val pageSize: String,
    private val currencyCode: String?,
    private val destinationCountry: String?
) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        val body = JSONObject().put("beneId", beneId).put("transactionId", transactionId).put("pageSize", pageSize)
            .put("currencyCode", currencyCode).put("destinationCountry", destinationCountry)
        ApiClient.execute("POST", "/remit/default", body, callback)
    }
}
