/*
 * Fetches the coupon list for one beneficiary with a GET. A null beneId sends the parameter with
 * an empty value, and the result goes straight to the caller's callback.
 */
package api

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient

/**
 * Lists the coupons the customer can apply to a remittance to the beneficiary (an array).
 */
class CouponListRequest(private val beneId: String?) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        ApiClient.execute("GET", "/remit/coupons?beneId=" + (beneId ?: ""), null, callback)
    }
}
