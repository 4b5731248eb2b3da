package com.evvato.amxremit.apiclient.requests

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiError
import org.json.JSONObject

/**
 * Logs in with a civil ID and password; the reply holds the token and the user's profile.
 */
class LoginApi(private val civilId: String, private val password: String) {
    fun execute(callback: ApiCallbacks.ResponseCallback<JSONObject, ApiError>) {
        val body = JSONObject().put("civilId", civilId).put("password", password)
        ApiClient.send("POST", "/login", body, callback)
    }
}
