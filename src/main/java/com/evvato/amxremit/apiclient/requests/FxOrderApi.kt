package com.evvato.amxremit.apiclient.requests

import android.app.Activity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import org.json.JSONObject
import utils.AppUtils

/**
 * The foreign-currency order requests (currencies, prices, the cart, shipping addresses) under
 * `/fx-order/`: a reply's data goes to the callback, a failure shows the server's message.
 */
object FxOrderApi {
    fun send(activity: Activity, method: String, path: String, body: JSONObject?, onData: (JSONObject) -> Unit) =
        ApiClient.send(method, "/fx-order/$path", body, object : ApiCallbacks.ResponseCallback<JSONObject, ApiError> {
            override fun onError(error: ApiError?) = AppUtils.showMessage(activity, error?.message)

            override fun onResponse(result: JSONObject?, response: ApiResponse?) = onData(result!!)
        })

    /** One line of an address: name, street, city, phone */
    @JvmStatic
    fun addressLine(address: JSONObject): String =
        listOf("name", "street", "city", "phone").joinToString(", ") { address.getString(it) }
}
