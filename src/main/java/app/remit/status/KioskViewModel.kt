/*
 * Holds the amount the kiosk screen shows and submits it with a scanned kiosk token. One loading
 * dialog is made per view model and shown for each submit. It is dismissed on either outcome,
 * before an error or the server's message is shown.
 */
package app.remit.status

import android.text.TextUtils
import androidx.databinding.ObservableField
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.apiclient.ErrorType
import com.modernexchnage.omn.R
import org.json.JSONObject
import utils.AppUtils
import utils.LoadingDialog

/**
 * The pay-at-kiosk screen: the amount to pay, and the kiosk token of a scanned QR code sent to
 * the server, whose answer is shown.
 */
class KioskViewModel(private val activity: BaseActivity) {
    /**
     * Exposed through getNetPayableAmount for binding. submitKioskToken reads its value at the
     * moment of the call, so the amount must be set first.
     */
    private val netPayableAmount = ObservableField<String>()
    private val loadingDialog = LoadingDialog(activity)

    fun getNetPayableAmount(): ObservableField<String> = netPayableAmount

    /**
     * Asks the kiosk of the token to take the payment of the net payable amount
     */
    fun submitKioskToken(kioskToken: String) {
        loadingDialog.showLoading(activity.getString(R.string.label_loading))
        // If the amount is still null, org.json leaves the amount key out of the body instead of
        // sending null.
        val body = JSONObject().put("kioskToken", kioskToken).put("amount", netPayableAmount.get())
        ApiClient.send("POST", "/kiosk/pay", body, object : ApiCallbacks.ApiCallback {
            override fun onError(error: Any?) {
                val apiError = error as ApiError
                loadingDialog.dismiss()
                when {
                    apiError.errorType == ErrorType.NO_CONNECTION_ERROR ->
                        AppUtils.showError(activity, activity.getString(R.string.error_no_internet_connection))
                    !TextUtils.isEmpty(apiError.message) -> AppUtils.showError(activity, apiError.message)
                    else -> AppUtils.showError(activity, activity.getString(R.string.error_general))
                }
            }

            override fun onResponse(data: Any?, response: ApiResponse?) {
                loadingDialog.dismiss()
                // The reply must be a JSONObject with a message string; getString throws if it is
                // absent.
                AppUtils.showMessageDialog(activity, (data as JSONObject).getString("message"))
            }
        })
    }
}
