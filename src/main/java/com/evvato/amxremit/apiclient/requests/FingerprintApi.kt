/*
 * Posts to /fingerprint a body that holds only the linked flag given at construction, so each
 * instance always sends the same state. The reply goes to the callback.
 */
package com.evvato.amxremit.apiclient.requests

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject

/**
 * Links the logged-in user's fingerprint log-in to this device, or unlinks it; the reply holds
 * the state the server keeps.
 */
class FingerprintApi(private val linked: Boolean) {
    fun send(callback: ApiCallbacks.ApiCallback) {
        ApiClient.send("POST", "/fingerprint", JSONObject().put("linked", linked), callback)
    }
}
