/*
 * The flag goes into the query string as true or false, so the same endpoint returns either the
 * full list or only the active beneficiaries.
 */
package requests

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient

/**
 * Lists the logged-in user's beneficiaries (only the active ones when [activeOnly]); the reply's
 * data is a JSON array of beneficiaries.
 */
class BeneListRequest(private val activeOnly: Boolean) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        ApiClient.execute("GET", "/beneficiaries?activeOnly=$activeOnly", null, callback)
    }
}
