/*
 * Puts the receipt number and finance year into the body and calls ApiClient.download at
 * /fxorder/receipt. Both are non-null Strings, so both keys are always sent.
 */
package fxorder

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject

/**
 * The receipt PDF of a foreign-currency order; the callback receives its bytes.
 */
class FxOrderReceiptRequest(private val receiptNumber: String, private val finYear: String) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        ApiClient.download("/fxorder/receipt", JSONObject().put("receiptNumber", receiptNumber).put("finYear", finYear), callback)
    }
}
