package beneficiary

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient

/**
 * Lists the customer's beneficiaries (an array); [refresh] asks for a fresh list.
 */
class BeneListRequest(private val refresh: Boolean) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        ApiClient.execute("GET", "/beneficiaries", null, callback)
    }
}
