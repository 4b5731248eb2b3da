/*
 * Sends a GET to /account with no body; ApiClient hands the reply or the failure to the callback.
 */
package com.evvato.amxremit.apiclient.requests

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient

/**
 * Fetches the logged-in user's profile, as the log-in reply holds it.
 */
class AccountApi {
    fun fetch(callback: ApiCallbacks.ApiCallback) {
        ApiClient.send("GET", "/account", null, callback)
    }
}
