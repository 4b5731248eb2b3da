/*
 * Prefixes each path with /fx-order/ and passes it to the activity-bound ApiClient.send, which
 * calls onData with the reply. addressLine needs all four keys, because getString throws on a
 * missing one.
 */
package com.evvato.amxremit.apiclient.requests

import android.app.Activity
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject

/**
 * The foreign-currency order requests (currencies, prices, the cart, shipping addresses) under
 * `/fx-order/`: a reply's data goes to the callback, a failure shows the server's message.
 */
object FxOrderApi {
    /**
     * path takes no leading slash: "cart" becomes "/fx-order/cart".
     */
    fun send(activity: Activity, method: String, path: String, body: JSONObject?, onData: (JSONObject) -> Unit) =
        ApiClient.send(activity, method, "/fx-order/$path", body, onData)

    /** One line of an address: name, street, city, phone */
    @JvmStatic
    fun addressLine(address: JSONObject): String =
        listOf("name", "street", "city", "phone").joinToString(", ") { address.getString(it) }
}
