/*
 * Posts the order's document number to /fxorder/status through ApiClient.send and leaves reading
 * the status fields to the callback.
 */
package fxorder

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject

/**
 * The status of a foreign-currency order: its payment result, receipt number and delivery.
 */
class FxOrderStatusRequest(private val documentNumber: String) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        ApiClient.send("POST", "/fxorder/status", JSONObject().put("documentNumber", documentNumber), callback)
    }
}
