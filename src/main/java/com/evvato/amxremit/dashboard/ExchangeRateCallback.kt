/*
 * Dismisses the loading dialog first, then picks a branch by status and isQuote. A successful
 * non-quote reply feeds only the purposes. A successful quote rebuilds the controller's pricing
 * list and then asks the controller to reprice. The dialog is read through a function at reply
 * time, so a dialog put in the holder after construction is the one dismissed.
 */
package com.evvato.amxremit.dashboard

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.model.DynamicPricingModel
import com.google.gson.Gson
import com.modernexchnage.omn.R
import org.json.JSONArray
import org.json.JSONObject
import utils.AppUtils
import utils.LoadingDialog
import kotlin.jvm.internal.Ref

/**
 * Puts a rate reply on the send-money page: the pricing options of a quote for an amount (the
 * first becomes the chosen one) with the amount worked out from the one entered ([isLocalAmount]:
 * the local amount was entered), and the purposes of transaction. A reply to a request without an
 * amount (the beneficiary's extra fields) brings only the purposes. A refusal shows the server's
 * message.
 */
class ExchangeRateCallback(
    private val dialog: () -> LoadingDialog?,
    private val controller: RemitDashboardController,
    private val gson: Gson,
    private val isLocalAmount: Boolean,
    private val showError: Boolean,
    private val isQuote: Boolean
) : ApiCallbacks.ApiCallback {
    /**
     * The quote form always shows errors and treats a success as a quote. localAmount and
     * callbackType are taken but not stored.
     */
    constructor(dialog: LoadingDialog, controller: RemitDashboardController, localAmount: Double, gson: Gson,
                callbackType: String, isLocalAmount: Boolean) : this({ dialog }, controller, gson, isLocalAmount, true, true)

    /**
     * The non-quote form, with its own Gson. requestName and extras are not kept.
     */
    constructor(holder: Ref.ObjectRef<LoadingDialog>, showError: Boolean, controller: RemitDashboardController,
                requestName: String?, extras: JSONObject?) : this({ holder.element }, controller, Gson(), false, showError, false)

    override fun onResponse(data: Any?, response: ApiResponse?) {
        dialog()?.dismiss()
        // Success means a status of exactly "SUCCESS" and an object as data. Array or null data
        // falls through to the error branch.
        if (response?.status == "SUCCESS" && data is JSONObject && !isQuote) {
            controller.loadPurposes(data.optJSONArray("purposes"))
        } else if (response?.status == "SUCCESS" && data is JSONObject) {
            val options = data.optJSONArray("dynamicPricingList") ?: JSONArray()
            val list = controller.getDestinationList()
            // The controller's list is cleared and refilled in place, so any holder of that list
            // sees the new options.
            list.clear()
            for (i in 0 until options.length()) {
                list.add(gson.fromJson(options.getJSONObject(i).toString(), DynamicPricingModel::class.java))
            }
            controller.setDynamicPricingJsonArray(options)
            // An empty option array selects null.
            controller.setDynamicPricing(list.firstOrNull())
            controller.loadPurposes(data.optJSONArray("purposes"))
            // Repricing runs last, after the options, the chosen option and the purposes are all
            // set.
            controller.updatePricing(isLocalAmount, true)
        } else if (showError) {
            val message = response?.message
            AppUtils.showMessage(controller.getActivity(),
                if (message.isNullOrEmpty()) controller.getActivity().getString(R.string.error_general) else message)
        }
    }

    override fun onError(error: Any?) {
        dialog()?.dismiss()
        if (showError) {
            AppUtils.showMessage(controller.getActivity(), (error as? ApiError)?.message
                ?: controller.getActivity().getString(R.string.error_general))
        }
    }
}
