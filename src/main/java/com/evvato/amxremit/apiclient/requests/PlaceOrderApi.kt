package com.evvato.amxremit.apiclient.requests

import android.app.Activity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.model.PlaceOrderModel
import com.google.gson.Gson
import org.json.JSONObject
import utils.AppUtils

/**
 * The rate-alert (place order) requests under `/place-orders`: the customer's orders listed, one
 * created or changed. A failure shows the server's message.
 */
object PlaceOrderApi {
    private val gson = Gson()

    /** The customer's rate alerts, newest last */
    fun list(activity: Activity, onList: (List<PlaceOrderModel>) -> Unit) =
        send(activity, "GET", "/place-orders", null) { data ->
            onList(gson.fromJson(data.getJSONArray("placeOrders").toString(), Array<PlaceOrderModel>::class.java).toList())
        }

    /**
     * Saves a rate alert: a new one when [placeOrderId] is null, else the changed one; the callback
     * gets the order as the server keeps it
     */
    fun save(activity: Activity, placeOrderId: String?, beneficiaryId: String?, payAmount: String?, targetRate: String?,
             onSaved: (PlaceOrderModel) -> Unit) {
        val body = JSONObject().put("beneficiaryRelationShipSeqId", beneficiaryId)
            .put("payAmount", payAmount).put("targetRate", targetRate)
        send(activity, if (placeOrderId == null) "POST" else "PUT",
            if (placeOrderId == null) "/place-orders" else "/place-orders/$placeOrderId", body) { data ->
            onSaved(gson.fromJson(data.toString(), PlaceOrderModel::class.java))
        }
    }

    private fun send(activity: Activity, method: String, path: String, body: JSONObject?, onData: (JSONObject) -> Unit) =
        ApiClient.send(method, path, body, object : ApiCallbacks.ResponseCallback<JSONObject, ApiError> {
            override fun onError(error: ApiError?) = AppUtils.showMessage(activity, error?.message)

            override fun onResponse(result: JSONObject?, response: ApiResponse?) = onData(result!!)
        })
}
