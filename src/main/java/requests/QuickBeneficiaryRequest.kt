package requests

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient

/**
 * The quick-add beneficiary the user is entering: its overview rows (a JSON array of
 * label/value), and its submission, which adds it to the user's beneficiaries.
 */
object QuickBeneficiaryRequest {
    fun overview(callback: ApiCallbacks.ApiCallback) =
        ApiClient.execute("GET", "/quick-beneficiary/overview", null, callback)

    fun submit(callback: ApiCallbacks.ApiCallback) =
        ApiClient.execute("POST", "/quick-beneficiary/submit", null, callback)
}
