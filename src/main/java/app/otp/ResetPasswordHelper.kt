/*
 * Sends a reset PIN request and routes the reply through ResetPinCallback, which reaches the
 * activity and the isFromReset flag through its helper reference. On a SUCCESS status in any case
 * and with a non-null body, the server's mKey and the PIN are combined into the session token. The
 * activity then finishes, first opening the next screen with isFromReset set to true unless the
 * helper itself came from a reset. Failure statuses are matched as exact strings in order. The
 * exceeded, wait and fallback branches log a FAILED reset-password analytics event before telling
 * the user.
 */
package app.otp

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsLogger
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
import requests.ApiRequest

/**
 * Helper class for reset password functionality
 */
class ResetPasswordHelper(baseActivity: BaseActivity, val isFromReset: Boolean) {
    private val originalActivity: BaseActivity = baseActivity
    var activity: BaseActivity = baseActivity
        private set

    fun submitPin(pin: String) {
        // The dialog is built here and handed both to the request and to the callback, which
        // dismisses it when the reply or error arrives.
        val loadingDialog = LoadingDialog(activity).apply {
            setMessage(activity.resources.getString(R.string.label_loading))
        }

        ApiRequest(true, false)
            .call(
                loadingDialog,
                activity,
                ResetPinCallback(loadingDialog, pin, this)
            )
    }



    /**
     * Nested rather than inner, so it holds the helper explicitly to read its activity and
     * isFromReset.
     */
    class ResetPinCallback(
        private val loadingDialog: LoadingDialog,
        private val pin: String,
        private val helper: ResetPasswordHelper
    ) : ApiCallbacks.ApiCallback<JSONObject?, ApiError?> {


        override fun onError(error: ApiError?) {
            handleError(error)
        }

        override fun onResponse(response: JSONObject?, apiStatus: ApiResponse) {
            handleResponse(response, apiStatus)
        }


        private fun handleError(error: ApiError?) {
            // Dismissing first means the dialog is gone whichever message is shown.
            loadingDialog.dismiss()
            if (!error?.message.isNullOrEmpty()) {
                error?.message?.let { AppUtils.showMessage(helper.activity, it) }
            } else {
                AppUtils.showMessage(helper.activity, helper.activity.getString(R.string.error_general))
            }
        }

        private fun handleResponse(response: JSONObject?, apiStatus: ApiResponse) {

            loadingDialog.dismiss()

            // A null response fails this check even with a SUCCESS status, and then drops through
            // to the status branches below.
            if (response != null && apiStatus.status.equals(
                    "SUCCESS",
                    ignoreCase = true
                )
            ) {
                val mKey = if (response.has("mKey")) {
                    response.optString("mKey")
                } else ""

                if (response.has("fKey")) {
                    response.optString("fKey")
                }

                AppUtils.combineKeys(mKey, pin)?.let {
                    SessionManager.getInstance(helper.activity).sessionToken = it
                }

                // From a reset flow the activity simply closes; otherwise the next screen gets
                // isFromReset = true in its extras before this activity closes.
                if (helper.isFromReset) {
                    helper.activity.finish()
                } else {
                    val bundle = Bundle().apply {
                        putBoolean("isFromReset", true)
                    }
                   AppNavigator.NavigationHelper.navigateWithExtras(
                        helper.activity,
                       bundle
                    )
                    helper.activity.finish()
                }
             } else if (apiStatus.status.equals("SEND_OTP_LIMIT_EXCEEDED") || apiStatus.status.equals("OTP_ATTEMPT_EXCEEDED")) {

                // Failures are reported to analytics; reporting errors are ignored
                try {
                    // Only customerId and status go in the criteria, and props stays empty.
                    val criteria = HashMap<String, Any>()
                    val props = HashMap<String, Any>()
                    SessionManager.getInstance(helper.activity).userProfile?.let { profile ->
                        profile.customerId?.let {
                            // toInt throws on a non-numeric id, which the catch below swallows, so
                            // no event is logged in that case. A null profile or id just leaves
                            // customerId out.
                            criteria["customerId"] = it.toInt()
                        }
                    }
                    criteria["status"] = "FAILED"

                    AnalyticsLogger.logEvent(
                        helper.activity,
                        criteria,
                        props,
                        AnalyticsEvent.EVENT_RESET_PASSWORD.name
                    )
                } catch (e: Exception) {

                }


                // A fresh LoadingDialog is used only to host the alert, since the one passed to
                // the callback is already dismissed.
                val loadingDialog = LoadingDialog(helper.activity)
                val dialogTitle = helper.activity.resources.getString(R.string.label_alert)
                // Fills the lock message's two placeholders with the session's first and last
                // names, in that order.
                val dialogMessage = String.format(
                    helper.activity.getString(R.string.account_lock_dialog_message),
                    SessionManager.getInstance(helper.activity).firstName,
                    SessionManager.getInstance(helper.activity).lastName
                )


                loadingDialog.showAlertDialog(

                    dialogTitle,
                    dialogMessage, SessionManager.getInstance(helper.activity).firstName,
                    View.OnClickListener { v ->
                        loadingDialog.dismiss()
                        // Dismissing the alert also leaves the screen through navigateBack.
                        AppNavigator.NavigationHelper.navigateBack(helper.activity)
                    },
                    true
                )
            } else if (apiStatus.status.equals("SEND_OTP_LIMIT_WAIT")) {

                try {
                    val criteria = HashMap<String, Any>()
                    val props = HashMap<String, Any>()
                    SessionManager.getInstance(helper.activity).userProfile?.let { profile ->
                        profile.customerId?.let {
                            criteria["customerId"] = it.toInt()
                        }
                    }
                    criteria["status"] = "FAILED"

                    AnalyticsLogger.logEvent(
                        helper.activity,
                        criteria,
                        props,
                        AnalyticsEvent.EVENT_RESET_PASSWORD.name
                    )
                } catch (e: Exception) {

                }

                val messageKey = apiStatus.getmMessageKey()

                // The message key carries the wait time after a colon
                val seconds = messageKey.split(":")[1]
                // For a key like "X:45", the split gives ["X", "45"] and the text reads "Please
                // try after 45 seconds". Any later colon-separated parts are ignored.
                AppUtils.showMessage(helper.activity, "Please try after $seconds seconds")
            } else if (TextUtils.isEmpty(apiStatus.getmMessageKey()) && apiStatus.getmMessageKey() != "null" && apiStatus.getmMessage() != "null") {
                AppUtils.showMessage(helper.activity, apiStatus.getmMessage())
                loadingDialog.dismiss()
            } else if (apiStatus.getmMessage() != null && apiStatus.getmMessageKey() != null && (apiStatus.getmMessageKey() == "INVALID_OTP" ||
                        apiStatus.getmMessage() == "INVALID_OTP")) {
                // Either field equal to "INVALID_OTP" maps to the localized incorrect-OTP text,
                // with no analytics event.
                AppUtils.showMessage(helper.activity, helper.activity.getString(R.string.error_incorrect_otp))
            } else {
                try {
                    val criteria = HashMap<String, Any>()
                    val props = HashMap<String, Any>()
                    SessionManager.getInstance(helper.activity).userProfile?.let { profile ->
                        profile.customerId?.let {
                            criteria["customerId"] = it.toInt()
                        }
                    }
                    criteria["status"] = "FAILED"

                    AnalyticsLogger.logEvent(
                        helper.activity,
                        criteria,
                        props,
                        AnalyticsEvent.EVENT_RESET_PASSWORD.name
                    )
                } catch (e: Exception) {

                }

                // Any remaining status logs the failure and shows the server message, or the
                // generic error when that message is null.
                if (apiStatus.getmMessage() != null)
                    AppUtils.showMessage(helper.activity, apiStatus.getmMessage())
                else
                    AppUtils.showMessage(helper.activity, helper.activity.getString(R.string.error_general))

            }
        }
    }
}
