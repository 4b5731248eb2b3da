package com.evvato.amxremit.apiclient.requests

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiError
import org.json.JSONObject

/**
 * Lists the kiosks, or the branches; the reply's `branches` holds one entry per place.
 */
class BranchLocationsRequest(private val kiosk: Boolean) {
    fun execute(callback: ApiCallbacks.ResponseCallback<JSONObject, ApiError>) {
        ApiClient.send("GET", "/branches?type=" + if (kiosk) "kiosk" else "branch", null, callback)
    }
}
