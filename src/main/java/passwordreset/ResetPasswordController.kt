/*
 * Drives a password-set screen whose two data-bound fields are checked live as they change and
 * again on submit. The password is then encrypted with a key fetched from the server and sent to
 * one of two endpoints. onSubmitClicked runs validateInputs and then fetchEncryptionKey, whose
 * response encrypts the password and hands it to updatePassword or verifyOtp, depending on the
 * otpRequired flag given to the constructor. Those steps share progressDialog, which
 * fetchEncryptionKey creates and shows and the later callbacks dismiss. Outcomes appear as
 * messages or alerts, are logged as reset-password analytics events, and may end by navigating to
 * login or home.
 */
package passwordreset

import android.text.TextUtils
import android.view.View
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiErrorKey
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.apiclient.ErrorType
import com.evvato.amxremit.apiclient.EncryptionKeyRequest
import com.modernexchnage.omn.R
import org.json.JSONArray
import org.json.JSONObject
import q2.UpdatePasswordRequest
import i2.OtpVerifyRequest
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsLogger
import app.analytics.AnalyticsScreen
import rn.EventTracker
import rn.TrackingEvent
import u5.AppUtils
import u5.LoadingDialog

/**
 * The flag picks the page name logged in init and, inside fetchEncryptionKey's response, which
 * request receives the encrypted password.
 */
class ResetPasswordController(baseActivity: BaseActivity, otpRequired: Boolean) {
    private val hostActivity: BaseActivity = baseActivity
    /**
     * These input values are watched by the change callbacks set in init and read by
     * validateInputs and fetchEncryptionKey.
     */
    val password: ObservableField<String?> = ObservableField<String?>()
    val confirmPassword: ObservableField<String?> = ObservableField<String?>()
    /**
     * The change callbacks in init write this error text and these visibility flags for display.
     */
    val passwordError: ObservableField<String?> = ObservableField<String?>()
    val passwordErrorVisible: ObservableField<Boolean?> = ObservableField(false)
    val confirmPasswordErrorVisible: ObservableField<Boolean?> = ObservableField(false)
    val confirmPasswordError: ObservableField<String?> = ObservableField<String?>()

    /**
     * It is public so DialogButtonListener can navigate from it. It is declared before init, which
     * reads it, and Kotlin initialises in declaration order, so it is already set when init runs.
     */
    val activity: BaseActivity = baseActivity
    /**
     * Each fetchEncryptionKey call replaces this dialog. updatePassword and verifyOtp dismiss
     * whichever instance is current when their callbacks run.
     */
    private var progressDialog: LoadingDialog = LoadingDialog(baseActivity)
    private val otpRequired: Boolean = otpRequired

    /**
     * This method returns true if the every character set containee also present in the `container`.
     * @param container string
     * @param containee string
     * @return boolean
     */
    fun containsAllCharacters(container: String, containee: String): Boolean {
        // Compares sets, so repeats and order are ignored. Container "abc" with containee "cab" or
        // "aab" gives true, and "abd" gives false. An empty containee always gives true.
        return toCharSet(container).containsAll(toCharSet(containee))
    }

    /**
     * This method validates the input fields.
     */
    private fun validateInputs(): Boolean {
        // Checks run in order and stop at the first failure, each showing its own message. The
        // password is checked fully before confirmPassword is looked at, so only one message
        // appears per submit.
        if (TextUtils.isEmpty(password.get())) {
            AppUtils.showErrorMessage(activity, activity.getString(R.string.error_valid_password_to_complete))
            return false
        }
        else if (!(isPasswordValid(password.get()))) {
            AppUtils.showErrorMessage(activity, activity.getString(R.string.password_not_valid))
            return false
        } else if (TextUtils.isEmpty(confirmPassword.get())) {
            AppUtils.showErrorMessage(activity, activity.getString(R.string.error_enter_valid_confirm_password))
            return false
        } else if (!isPasswordValid(confirmPassword.get())) {
            AppUtils.showErrorMessage(activity, activity.getString(R.string.password_not_valid))
            return false
        } else if (!password.get().equals(confirmPassword.get(), false)) {
            AppUtils.showErrorMessage(activity, activity.getString(R.string.error_password_mismatch))
            return false
        } else if (TextUtils.isEmpty(confirmPassword.get())) {
            AppUtils.showErrorMessage(activity, activity.getString(R.string.error_enter_valid_confirm_password))
            return false
        } else if (!containsAllCharacters(
                        activity.getString(R.string.digits),
                        password.get()!!
                )
        ) {
            // This check and the next fail without showing a message here. The live check in init
            // sets the error field for the same condition, a character outside the R.string.digits
            // resource.
            return false
        } else if (!containsAllCharacters(
                        activity.getString(R.string.digits),
                        confirmPassword.get()!!
                )
        ) {
            return false
        }
        return true
    }

    /**
     * This method will fetch the encryption key from the api.
     */
    private fun fetchEncryptionKey(otpRequired: Boolean) {
        // A fresh dialog replaces the field so the later callbacks close this instance. It stays
        // open until updatePassword or verifyOtp dismisses it, or until onError below runs.
        progressDialog = LoadingDialog(activity)
        progressDialog.showMessage(activity.getString(R.string.label_loading))
        EncryptionKeyRequest().send(object : ApiCallbacks.ApiCallback<JSONArray, ApiError> {
            // The dialog is closed and the error's own text, or the general error, is shown.
            override fun onError(error: ApiError?) {
                progressDialog.dismiss()
                if (!TextUtils.isEmpty(error?.getMessage())) {
                    AppUtils.showErrorMessage(activity, error!!.getMessage())
                } else {
                    AppUtils.showErrorMessage(activity, activity.getString(R.string.error_general))
                }
            }

            override fun onResponse(response: JSONArray?, apiResponse: ApiResponse?) {
                if (response != null) {
                    var encryptedPassword: String? = null
                    // Only the first array element is read. With org.json, an empty array makes
                    // getJSONObject throw JSONException inside this callback.
                    val jsonObject = response.getJSONObject(0)
                    val encryptionKey = jsonObject.getString("key")
                    encryptedPassword = if (password.get() != null) AppUtils.encryptPassword(
                            password.get()!!, encryptionKey
                    ) else null
                    // Kotlin's equals on a nullable String treats null as unequal to "", so only
                    // an empty encryption result stops the flow here.
                    if (!encryptedPassword.equals("", false)) {

                        // A true flag sends the result to updatePassword, and a false flag sends
                        // it to verifyOtp, which is only called when the result is non-null.
                        if (otpRequired) {
                            updatePassword(encryptedPassword)
                        } else {
                            if (encryptedPassword != null) { verifyOtp(encryptedPassword) }

                        }

                    }
                }
            }
        })
    }

    private fun isPasswordValid(candidate : String?): Boolean {
        // Requires at least eight characters including an uppercase letter, a lowercase letter, a
        // digit and one of #?!@$%^&*-. "Abcdef1!" passes, "abcdef1!" fails for lack of an
        // uppercase letter, and "Abc1!" fails on length.
        val regex = Regex("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@\$%^&*-]).{8,}\$")
        // validateInputs calls this only after an emptiness check on the same field, so the
        // non-null assertion holds on that path.
        return regex.matches(candidate!!)
    }

    /**
     * Takes a View so it can be bound as a click handler. Both branches pass the same flag on, and
     * the choice of request is made later in fetchEncryptionKey's response.
     */
    fun onSubmitClicked(view: View) {
        if (validateInputs()) {
            if (otpRequired) {
                fetchEncryptionKey(otpRequired)
            } else {
                fetchEncryptionKey(otpRequired)
            }
        }
    }

    /**
     * This method request the server to update the password to the server.
     */
    private fun updatePassword(password: String?) {
        // The current progressDialog and activity go to the request along with the callback. Both
        // callbacks below dismiss the dialog first.
        UpdatePasswordRequest(password, null).send(progressDialog, activity, object : ApiCallbacks.ApiCallback<JSONObject, ApiError> {
            // Shows the error's own text, or the general error text when that text is empty.
            override fun onError(error: ApiError) {
                progressDialog.dismiss()
                if (!TextUtils.isEmpty(error.getMessage())) {
                    AppUtils.showErrorMessage(activity, error.getMessage())
                } else {
                    AppUtils.showErrorMessage(
                            activity, activity.getString(R.string.error_general)
                    )
                }
            }

            override fun onResponse(response: JSONObject?, apiResponse: ApiResponse?) {
                progressDialog.dismiss()
                // Success needs a non-null body and the status USER_UPDATE_SUCCESS in any letter
                // case. The status comparisons in the failure branch below are case-sensitive.
                if (response != null && apiResponse!!.getStatus().equals("USER_UPDATE_SUCCESS", true)) {

                    if (apiResponse.getStatus().equals("USER_UPDATE_SUCCESS", true)) {
                        run {
                            // Analytics runs in its own try block, so a missing profile or a
                            // non-numeric customer id (NumberFormatException from parseInt) cannot
                            // stop the success alert.
                            try {
                                val mandatoryParams: MutableMap<String, Any> = HashMap()
                                val optionalParams: MutableMap<String, Any> = HashMap()
                                if (SessionManager.get(activity).userProfile != null) {
                                    if (SessionManager.get(activity).userProfile!!.getCustomerId() != null) {
                                        mandatoryParams["customerId"] = Integer.parseInt(SessionManager.get(activity).userProfile!!.getCustomerId())
                                    }
                                }
                                mandatoryParams["status"] = "SUCCESS"
                                // The event name comes from the enum constant's name. This path
                                // sends status SUCCESS, while every failure path that logs sends
                                // FAILED under the same event.
                                AnalyticsLogger.logEvent(activity, mandatoryParams, optionalParams, AnalyticsEvent.EVENT_RESET_PASSWORD.name)
                            } catch (ignored: Exception) {
                            }
                        }
                        // The alert offers only an OK button, and DialogButtonListener sends the
                        // user to the login screen when it is tapped.
                        AppUtils.showAlert(activity, activity.getResources().getString(R.string.label_success),
                                activity.getResources().getString(R.string.toast_update_password),
                                activity.getResources().getString(R.string.btn_ok), null,
                                DialogButtonListener(this@ResetPasswordController))

                    } else if (apiResponse.getStatus().equals("SEND_OTP_LIMIT_EXCEEDED")
                            || apiResponse.getStatus().equals("OTP_ATTEMPT_EXCEEDED")) {
                        try {
                            val mandatoryParams: MutableMap<String, Any> = HashMap()
                            val optionalParams: MutableMap<String, Any> = HashMap()
                            if (SessionManager.get(activity).userProfile != null) {
                                if (SessionManager.get(activity).userProfile!!.getCustomerId() != null) {
                                    mandatoryParams["customerId"] = Integer.parseInt(SessionManager.get(activity).userProfile!!.getCustomerId())
                                }
                            }
                            mandatoryParams["status"] = "FAILED"
                            AnalyticsLogger.logEvent(activity, mandatoryParams, optionalParams, AnalyticsEvent.EVENT_RESET_PASSWORD.name)
                        } catch (ignored: Exception) {
                        }
                        val loadingDialog = LoadingDialog(activity)
                        loadingDialog.showDialog(activity.getResources().getString(R.string.label_alert),
                                String.format(activity.getString(R.string.account_lock_dialog_message),
                                        SessionManager.get(activity).firstName, SessionManager.get(activity).lastName),
                                SessionManager.get(activity).firstName,
                                View.OnClickListener { v: View? ->
                                    loadingDialog.dismiss()
                                    AppNavigator.navigateToHome(activity)
                                }, true)
                    } else {
                        try {
                            val mandatoryParams: MutableMap<String, Any> = HashMap()
                            val optionalParams: MutableMap<String, Any> = HashMap()
                            if (SessionManager.get(activity).userProfile != null) {
                                if (SessionManager.get(activity).userProfile!!.getCustomerId() != null) {
                                    mandatoryParams["customerId"] = Integer.parseInt(SessionManager.get(activity).userProfile!!.getCustomerId())
                                }
                            }
                            mandatoryParams["status"] = "FAILED"
                            AnalyticsLogger.logEvent(activity, mandatoryParams, optionalParams, AnalyticsEvent.EVENT_RESET_PASSWORD.name)
                        } catch (ignored: Exception) {
                        }
                        if (apiResponse.getmMessage() != null) {
                            AppUtils.showErrorMessage(activity, apiResponse.getmMessage())
                        } else {
                            AppUtils.showErrorMessage(activity, activity.getString(R.string.error_general))
                        }
                    }

                } else {
                    // Failure cases are tried in this order: account lock by message key, OTP
                    // limits by status, a wait period, a message without a key, an invalid OTP,
                    // then anything else. Only the first match runs.
                    if (apiResponse != null && apiResponse.getmMessageKey() != null
                            && apiResponse.getmMessageKey().contains("USER_LOGIN_ATTEMPT_EXCEEDED", false)) {
                        try {
                            val mandatoryParams: MutableMap<String, Any> = HashMap()
                            val optionalParams: MutableMap<String, Any> = HashMap()
                            if (SessionManager.get(activity).userProfile != null) {
                                if (SessionManager.get(activity).userProfile!!.getCustomerId() != null) {
                                    mandatoryParams["customerId"] = Integer.parseInt(SessionManager.get(activity).userProfile!!.getCustomerId())
                                }
                            }
                            mandatoryParams["status"] = "FAILED"
                            AnalyticsLogger.logEvent(activity, mandatoryParams, optionalParams, AnalyticsEvent.EVENT_RESET_PASSWORD.name)
                        } catch (ignored: Exception) {
                        }
                        // The lock dialog's button closes it and returns home. Its text is the
                        // account_lock_dialog_message format filled with the session's first and
                        // last name.
                        val loadingDialog = LoadingDialog(activity)
                        loadingDialog.showDialog(activity.getResources().getString(R.string.label_alert),
                                String.format(activity.getString(R.string.account_lock_dialog_message),
                                        SessionManager.get(activity).firstName, SessionManager.get(activity).lastName),
                                SessionManager.get(activity).firstName,
                                View.OnClickListener { v: View? ->
                                    loadingDialog.dismiss()
                                    AppNavigator.navigateToHome(activity)
                                }, true)
                    } else if (apiResponse!!.getStatus().equals("SEND_OTP_LIMIT_EXCEEDED") || apiResponse.getStatus().equals("OTP_ATTEMPT_EXCEEDED")) {
                        try {
                            val mandatoryParams: MutableMap<String, Any> = HashMap()
                            val optionalParams: MutableMap<String, Any> = HashMap()
                            if (SessionManager.get(activity).userProfile != null) {
                                if (SessionManager.get(activity).userProfile!!.getCustomerId() != null) {
                                    mandatoryParams["customerId"] = Integer.parseInt(SessionManager.get(activity).userProfile!!.getCustomerId())
                                }
                            }
                            mandatoryParams["status"] = "FAILED"
                            AnalyticsLogger.logEvent(activity, mandatoryParams, optionalParams, AnalyticsEvent.EVENT_RESET_PASSWORD.name)
                        } catch (ignored: Exception) {
                        }
                        val loadingDialog = LoadingDialog(activity)
                        loadingDialog.showDialog(activity.getResources().getString(R.string.label_alert),
                                String.format(activity.getString(R.string.account_lock_dialog_message),
                                        SessionManager.get(activity).firstName, SessionManager.get(activity).lastName),
                                SessionManager.get(activity).firstName,
                                View.OnClickListener { v: View? ->
                                    loadingDialog.dismiss()
                                    AppNavigator.navigateToHome(activity)
                                }, true)
                    } else if (apiResponse.getStatus().equals("SEND_OTP_LIMIT_WAIT")) {
                        try {
                            val mandatoryParams: MutableMap<String, Any> = HashMap()
                            val optionalParams: MutableMap<String, Any> = HashMap()
                            if (SessionManager.get(activity).userProfile != null) {
                                if (SessionManager.get(activity).userProfile!!.getCustomerId() != null) {
                                    mandatoryParams["customerId"] = Integer.parseInt(SessionManager.get(activity).userProfile!!.getCustomerId())
                                }
                            }
                            mandatoryParams["status"] = "FAILED"
                            AnalyticsLogger.logEvent(activity, mandatoryParams, optionalParams, AnalyticsEvent.EVENT_RESET_PASSWORD.name)
                        } catch (ignored: Exception) {
                        }
                        // Takes the text after the first colon of the message key as a number of
                        // seconds. A key of "X:30" shows "Please try after 30 seconds", and a key
                        // without a colon makes result[1] throw.
                        val result = apiResponse.getmMessageKey().split(":")
                        val text = result[1]
                        AppUtils.showErrorMessage(activity, "Please try after $text seconds")
                    } else if (TextUtils.isEmpty(apiResponse.getmMessageKey()) && apiResponse.getmMessageKey() != "null" && apiResponse.getmMessage() != "null") {
                        AppUtils.showErrorMessage(activity, apiResponse.getmMessage())
                        progressDialog.dismiss()
                    } else if (apiResponse.getmMessage() != null && apiResponse.getmMessageKey() != null && (apiResponse.getmMessageKey() == "INVALID_OTP" || apiResponse.getmMessage() == "INVALID_OTP")) {
                        AppUtils.showErrorMessage(activity, activity.getString(R.string.error_incorrect_otp))
                    } else {
                        // Any other failure logs a FAILED event, then shows the server message, or
                        // the general error when the message is null.
                        try {
                            val mandatoryParams: MutableMap<String, Any> = HashMap()
                            val optionalParams: MutableMap<String, Any> = HashMap()
                            if (SessionManager.get(activity).userProfile != null) {
                                if (SessionManager.get(activity).userProfile!!.getCustomerId() != null) {
                                    mandatoryParams["customerId"] = Integer.parseInt(SessionManager.get(activity).userProfile!!.getCustomerId())
                                }
                            }
                            mandatoryParams["status"] = "FAILED"
                            AnalyticsLogger.logEvent(activity, mandatoryParams, optionalParams, AnalyticsEvent.EVENT_RESET_PASSWORD.name)
                        } catch (ignored: Exception) {
                        }
                        if (apiResponse.getmMessage() != null) {
                            AppUtils.showErrorMessage(activity, apiResponse.getmMessage())
                        } else {
                            AppUtils.showErrorMessage(activity, activity.getString(R.string.error_general))
                        }
                    }
                }
            }

        })
    }

    /**
     * Sends the encrypted password in an OtpVerifyRequest. fetchEncryptionKey calls this when
     * otpRequired is false.
     */
    private fun verifyOtp(encryptedPassword: String?) {
        val otpVerifyRequest = OtpVerifyRequest(encryptedPassword)

        // Shows a loading message on the dialog that fetchEncryptionKey created. Both callbacks
        // dismiss it.
        progressDialog.showMessage(activity.getString(R.string.label_loading))
        otpVerifyRequest.send(object : ApiCallbacks.ApiCallback<JSONObject, ApiError> {
            override fun onError(error: ApiError?) {
                progressDialog.dismiss()
                // Also hides AppUtils' own loading indicator. The message is then chosen in order:
                // no connection, then the error's text, then the general error.
                AppUtils.hideLoading(activity)
                if (error!!.type.equals(ErrorType.NO_CONNECTION_ERROR)) {
                    AppUtils.showErrorMessage(activity, activity.getString(R.string.error_no_internet_connection))
                } else if (!TextUtils.isEmpty(error.message)) {
                    AppUtils.showErrorMessage(activity, error.message)
                } else {
                    AppUtils.showErrorMessage(activity, activity.getString(R.string.error_general))
                }
            }

            override fun onResponse(response: JSONObject?, apiResponse: ApiResponse?) {
                progressDialog.dismiss()
                // statusCode is compared as the string "200". The status must also equal
                // USER_UPDATE_SUCCESS exactly; otherwise a successful response shows nothing.
                if (response != null && apiResponse != null && apiResponse.getStatusCode().equals("200")) {
                    if (apiResponse.getStatus().equals(ApiErrorKey.USER_UPDATE_SUCCESS.name)) {
                        AppUtils.showMessage(
                                activity,
                                activity.getString(R.string.toast_update_password),
                                false
                        )
                        // The session is cleared before navigating home.
                        SessionManager.get(activity).clearSession()
                        AppNavigator.navigateToHome(activity)
                    }
                } else {
                    if (apiResponse != null && apiResponse.getmMessageKey() != null && apiResponse.getmMessageKey().contains(
                                    "USER_LOGIN_ATTEMPT_EXCEEDED",
                                    false
                            )
                    ) {
                        // Unlike the lock dialogs in updatePassword, this dialog's button only
                        // closes it and does not navigate.
                        val loadingDialog = LoadingDialog(activity)
                        loadingDialog.showDialog(activity.resources.getString(R.string.label_alert),
                                String.format(
                                        activity.getString(R.string.account_lock_dialog_message), SessionManager.get(
                                        activity
                                ).firstName, SessionManager.get(activity).lastName
                                ),
                                SessionManager.get(activity).firstName,
                                {
                                    loadingDialog.dismiss()
                                }, true)
                    } else if (apiResponse != null && TextUtils.isEmpty(apiResponse.getmMessage())) {
                        // An empty server message falls back to the general error. A null
                        // apiResponse matches none of these branches and shows nothing.
                        AppUtils.showErrorMessage(
                                activity,
                                activity.getString(R.string.error_general)
                        )
                    } else if (apiResponse != null) {
                        AppUtils.showErrorMessage(activity, apiResponse.getmMessage())
                    }
                }
            }

        })
    }

    /**
     * Adds each character once to a HashSet, so "aab" becomes {a, b} and "" becomes the empty set.
     * containsAllCharacters compares these sets.
     */
    fun toCharSet(s: String): Set<Char> {
        val result = HashSet<Char>()
        for (ch in s.toCharArray()) {
            result.add(ch)
        }
        return result
    }

    /**
     * Follows every property declaration, so all fields are set before it runs. It logs a page
     * visit, then installs the live field checks.
     */
    init {
        // Any exception here, such as a non-numeric customer id in parseInt, is swallowed so that
        // tracking cannot stop the controller from being built.
        try {
            if (otpRequired) {
                val mandatoryParams: MutableMap<String, Any> = HashMap()
                val optionalParams: MutableMap<String, Any> = HashMap()
                // The OTP-required flow is logged under the reset-password page name, and the
                // other flow under the registration password page name.
                mandatoryParams["pageName"] = AnalyticsScreen.RESET_PASSWORD.name
                if (SessionManager.get(activity).userProfile != null) {
                    if (SessionManager.get(activity).userProfile!!.getCustomerId() != null) {
                        mandatoryParams["customerId"] = Integer.parseInt(SessionManager.get(activity).userProfile!!.getCustomerId())
                    }
                }
                EventTracker.track(activity,
                        TrackingEvent("EVENT_PAGE_VISITED", mandatoryParams, optionalParams))
            } else {
                val mandatoryParams: MutableMap<String, Any> = HashMap()
                val optionalParams: MutableMap<String, Any> = HashMap()

                mandatoryParams["pageName"] = AnalyticsScreen.REGISTRATION_PASSWORD_SET.name

                if (SessionManager.get(activity).userProfile != null) {
                    if (SessionManager.get(activity).userProfile!!.getCustomerId() != null) {
                        mandatoryParams["customerId"] = Integer.parseInt(SessionManager.get(activity).userProfile!!.getCustomerId())
                    }
                }

                EventTracker.track(activity,
                        TrackingEvent("EVENT_PAGE_VISITED", mandatoryParams, optionalParams))
            }
        } catch (ignored: Exception) {
        }
        // Runs on every change to password. It shows passwordError whenever the text has a
        // character not in the R.string.digits resource and hides it otherwise. validateInputs
        // blocks submission on the same condition.
        password.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                if (containsAllCharacters(
                                activity.getString(R.string.digits),
                                password.get()!!
                        )
                ) {
                    passwordErrorVisible.set(false)
                } else {
                    passwordErrorVisible.set(true)
                    passwordError.set(activity.getString(R.string.password_not_valid))
                }
            }
        })
        // Applies the same live check to confirmPassword, driving its own error text and
        // visibility fields.
        confirmPassword.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                if (containsAllCharacters(
                                activity.getString(R.string.digits),
                                confirmPassword.get()!!
                        )
                ) {
                    confirmPasswordErrorVisible.set(false)
                } else {
                    confirmPasswordErrorVisible.set(true)
                    confirmPasswordError.set(activity.getString(R.string.password_not_valid))
                }
            }
        })
    }
}
