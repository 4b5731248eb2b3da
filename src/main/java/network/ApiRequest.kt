/*
 * Sends a GET with no body to the source-of-income path and hands the server's reply straight to
 * the caller's callback.
 */
package network

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient

/**
 * Requests of the send-money page's pickers.
 */
class ApiRequest {
    /**
     * The sources of income the customer can declare (an array)
     */
    fun fetchSourceOfIncome(callback: ApiCallbacks.ApiCallback) {
        ApiClient.execute("GET", "/remit/source-of-income", null, callback)
    }
}
