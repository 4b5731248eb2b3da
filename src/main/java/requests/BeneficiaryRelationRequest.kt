/*
 * Adapts the untyped reply for a typed callback. Data that is not a JSONArray reaches onResponse
 * as null, and the error is cast to ApiError, which throws for any other error type. The
 * relationship id goes into the path as given, and a null id appears as the text null.
 */
package requests

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import org.json.JSONArray

/**
 * The earlier remittances to a beneficiary relationship that can be repeated (a JSON array, empty
 * when there are none).
 */
class BeneficiaryRelationRequest(private val relationShipSeqId: String?) {
    fun execute(callback: ApiCallbacks.ResponseCallback<JSONArray, ApiError>) {
        ApiClient.execute("GET", "/beneficiaries/relations/$relationShipSeqId/remittances", null, object : ApiCallbacks.ApiCallback {
            override fun onError(error: Any?) = callback.onError(error as ApiError?)

            override fun onResponse(data: Any?, response: ApiResponse?) = callback.onResponse(data as? JSONArray, response)
        })
    }
}
