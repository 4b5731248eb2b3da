/*
 * Sends the same two-field body as the application-status request, document number and finance
 * year, to the status path through ApiClient.send. The callback receives the reply unchanged.
 */
package remittance

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject

/**
 * The status of a remittance: its payment result, amounts and transaction details.
 */
class RemittanceStatusRequest(private val documentNumber: String, private val financeYear: String) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        ApiClient.send("POST", "/remit/status", JSONObject().put("documentNumber", documentNumber).put("financeYear", financeYear), callback)
    }
}
