/*
 * Sends a PIN request with a loading dialog and handles the reply on the calling activity. On a
 * SUCCESS status, the mKey from the response is combined with the entered PIN into the session
 * token. The login screen is then opened and the activity finished. Any other outcome only shows a
 * message.
 */
package app.otp

import android.text.TextUtils
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.modernexchnage.omn.R
import common.AppUtils
import common.LoadingDialog
import org.json.JSONObject
import requests.PinRequest

/**
 * Helper class for pin submission logic
 */
class PinSubmitHelper(baseActivity: BaseActivity) {
    private val originalActivity: BaseActivity = baseActivity
    private var progressDialog: LoadingDialog = LoadingDialog(baseActivity)

    var activity: BaseActivity = baseActivity
        private set

    fun submitPin(pin: String) {
        PinRequest().call(activity, progressDialog, object : ApiCallbacks.ApiCallback<JSONObject?, ApiError?> {

            // Prefers the error's own message and falls back to the generic error string when that
            // message is empty.
            override fun onError(error: ApiError?) {
                if (!TextUtils.isEmpty(error!!.message)) {
                    AppUtils.showMessage(activity, error.message)
                } else {
                    AppUtils.showMessage(activity, activity.getString(R.string.error_general))
                }
            }

            override fun onResponse(response: JSONObject?, apiStatus: ApiResponse?) {
                progressDialog.dismiss()
                // The status match is exact and case-sensitive, so a lowercase "success" falls
                // through to the message branches.
                if (apiStatus != null && apiStatus.status != null && apiStatus.status == "SUCCESS") {

                    // Stays empty when the response lacks mKey, and the empty value is still
                    // passed to combineKeys.
                    var mKey = ""
                    if (response != null && response.has("mKey")) {
                        mKey = response.optString("mKey")
                    }

                    if (response != null && response.has("fKey")) {
                        response.optString("fKey")
                    }

                    // When combineKeys returns null, the stored session token is left unchanged,
                    // but navigation to login still happens.
                    AppUtils.combineKeys(mKey, pin)?.let {
                        SessionManager.getInstance(activity).sessionToken = it
                    }

                    AppNavigator.NavigationHelper.navigateToLogin(activity)
                    activity.finish()
                } else if (apiStatus != null) {

                    // A non-success status shows its own message, or the generic error when that
                    // message is empty.
                    if (TextUtils.isEmpty(apiStatus.getmMessage())) {
                        AppUtils.showMessage(activity, activity.getString(R.string.error_general))
                    } else {
                        AppUtils.showMessage(activity, apiStatus.getmMessage())
                    }
                } else {
                    AppUtils.showMessage(activity, activity.getString(R.string.error_general))
                }
            }
        })
    }
}
