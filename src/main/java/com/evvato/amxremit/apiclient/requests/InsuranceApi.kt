package com.evvato.amxremit.apiclient.requests

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject

/**
 * The logged-in user's insurance policy: fetched as it stands, or with the user's answer to the
 * insurance offer applied first.
 */
class InsuranceApi {
    fun fetch(callback: ApiCallbacks.ApiCallback) {
        ApiClient.send("GET", "/insurance", null, callback)
    }

    fun applyOptin(optin: String, callback: ApiCallbacks.ApiCallback) {
        ApiClient.send("POST", "/insurance/optin", JSONObject().put("optin", optin), callback)
    }
}
