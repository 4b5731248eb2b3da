/*
 * Sends a GET to /profile/ followed by the profileId given at construction, with no body.
 * ApiClient hands the reply or the failure to the callback.
 */
package com.evvato.amxremit.apiclient.requests

import android.app.Activity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiError
import org.json.JSONObject

/**
 * Fetches the profile with the given id: tenant, hot points and notification ranges.
 */
class ProfileApi(private val profileId: String, activity: Activity) {
    fun fetch(activity: Activity, callback: ApiCallbacks.ResponseCallback<JSONObject, ApiError>) {
        ApiClient.send("GET", "/profile/$profileId", null, callback)
    }
}
