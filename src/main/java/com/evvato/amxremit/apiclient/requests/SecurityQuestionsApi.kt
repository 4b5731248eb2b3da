package com.evvato.amxremit.apiclient.requests

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient

/**
 * Fetches the logged-in user's security questions: the ones set, or the ones to set.
 */
class SecurityQuestionsApi {
    fun fetch(callback: ApiCallbacks.ApiCallback) {
        ApiClient.send("GET", "/security-questions", null, callback)
    }
}
