/*
 * Dismisses the dialog on every path, then shows one message. On success, that is each key of the
 * data object on its own line as "key: value". Otherwise it is the server's message or the general
 * error.
 */
package com.evvato.amxremit.dashboard

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiResponse
import com.modernexchnage.omn.R
import org.json.JSONObject
import utils.AppUtils
import utils.LoadingDialog

/**
 * Shows the breakup of what the remittance costs, or the server's refusal.
 */
class PricingBreakupCallback(private val dialog: LoadingDialog, private val controller: RemitDashboardController) :
    ApiCallbacks.ApiCallback {
    override fun onResponse(data: Any?, response: ApiResponse?) {
        dialog.dismiss()
        val activity = controller.getActivity()
        if (response?.status == "SUCCESS" && data is JSONObject) {
            val text = StringBuilder()
            // Lines follow JSONObject's key iteration, which need not match the order of the
            // reply.
            for (key in data.keys()) text.append(key).append(": ").append(data.opt(key)).append('\n')
            AppUtils.showMessage(activity, text.toString().trim())
        } else {
            AppUtils.showMessage(activity, response?.message ?: activity.getString(R.string.error_general))
        }
    }

    override fun onError(error: Any?) {
        dialog.dismiss()
        // Only the general error is shown here; the failure's own detail is not.
        AppUtils.showMessage(controller.getActivity(), controller.getActivity().getString(R.string.error_general))
    }
}
