/*
 * Builds each request on the activity-bound ApiClient.send and turns the reply's data into
 * PlaceOrderModel objects with one shared Gson instance. list reads them from the placeOrders
 * array, and save reads the whole data object.
 */
package com.evvato.amxremit.apiclient.requests

import android.app.Activity
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.model.PlaceOrderModel
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The rate-alert (place order) requests under `/place-orders`: the customer's orders listed, one
 * created or changed. A failure shows the server's message.
 */
object PlaceOrderApi {
    private val gson = Gson()

    /** The customer's rate alerts, newest last */
    fun list(activity: Activity, onList: (List<PlaceOrderModel>) -> Unit) =
        ApiClient.send(activity, "GET", "/place-orders", null) { data ->
            onList(gson.fromJson(data.getJSONArray("placeOrders").toString(), Array<PlaceOrderModel>::class.java).toList())
        }

    /**
     * Saves a rate alert: a new one when [placeOrderId] is null, else the changed one; the callback
     * gets the order as the server keeps it
     */
    fun save(activity: Activity, placeOrderId: String?, beneficiaryId: String?, payAmount: String?, targetRate: String?,
             onSaved: (PlaceOrderModel) -> Unit) {
        // Null ids, amounts or rates are left out of the body, since JSONObject.put with a null
        // value removes the key.
        val body = JSONObject().put("beneficiaryRelationShipSeqId", beneficiaryId)
            .put("payAmount", payAmount).put("targetRate", targetRate)
        // placeOrderId alone picks both the method and the path. Null gives POST /place-orders,
        // and "42" gives PUT /place-orders/42.
        ApiClient.send(activity, if (placeOrderId == null) "POST" else "PUT",
            if (placeOrderId == null) "/place-orders" else "/place-orders/$placeOrderId", body) { data ->
            onSaved(gson.fromJson(data.toString(), PlaceOrderModel::class.java))
        }
    }
}
