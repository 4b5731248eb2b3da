package com.evvato.amxremit.apiclient.requests

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient

/**
 * Fetches the logged-in user's referral link (`link`), the one their invites carry.
 */
class ReferralLinkApi {
    fun fetch(callback: ApiCallbacks.ApiCallback) {
        ApiClient.send("GET", "/referral/link", null, callback)
    }
}
