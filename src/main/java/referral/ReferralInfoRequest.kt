/*
 * Puts the link id into the GET path through a string template, so a null id appears in the path
 * as the text null.
 */
package referral

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient

/**
 * Fetches who sent the referral link [linkId]: the referrer's `customerName`. Any server reply,
 * whatever its status, goes to `onResponse`.
 */
class ReferralInfoRequest(private val linkId: String?) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        ApiClient.execute("GET", "/referral/info/$linkId", null, callback)
    }
}
