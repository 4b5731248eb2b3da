/*
 * Sends a GET to /artwork with no body and leaves the reply and any failure to the callback.
 */
package com.evvato.amxremit.apiclient

import org.json.JSONObject

/**
 * Fetches the promotional artwork to show on the landing screen.
 */
class ArtworkApi {
    fun fetch(callback: ApiCallbacks.ResponseCallback<JSONObject, ApiError>) {
        ApiClient.send("GET", "/artwork", null, callback)
    }
}
