/*
 * Posts the document number and finance year as a JSON body through ApiClient.send, passing the
 * caller's callback through unchanged.
 */
package remittance

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject

/**
 * The status of a remittance application: still to be paid, or its payment result.
 */
class NewApplicationStatusRequest(private val documentNumber: String, private val financeYear: String) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        ApiClient.send("POST", "/remit/application-status", JSONObject().put("documentNumber", documentNumber).put("financeYear", financeYear), callback)
    }
}
