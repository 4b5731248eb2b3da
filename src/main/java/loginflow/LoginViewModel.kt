/*
 * Holds the civil ID and password as bound fields and runs the log-in call. A loading dialog
 * covers the request; then either the session is filled and home opens, or the server's message is
 * shown. Separately, it tracks whether a log-in was tried since the last resume, so the screen can
 * tell an idle exit from one after an attempt.
 */
package loginflow

import android.view.View
import androidx.databinding.ObservableField
import com.evvato.amxremit.AppController
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.login.LoginActivity
import com.modernexchnage.omn.R
import org.json.JSONObject
import utils.AppUtils

/**
 * The log-in screen's fields and its log-in action.
 */
class LoginViewModel(private val activity: LoginActivity) {
    @JvmField
    val civilId = ObservableField("")

    @JvmField
    val password = ObservableField("")

    /**
     * Whether a log-in was tried since the screen last resumed
     */
    private var attempted = false

    /**
     * Sends the civil ID and password; on success the session keeps the token and profile and
     * home opens, else the server's message is shown and the screen stays.
     */
    fun onLoginClick(view: View?) {
        // Set before the request, so a failed or still pending attempt also counts, and
        // shouldNotifyIdle returns false until onScreenResumed clears it.
        attempted = true
        activity.loadingDialog.show(activity.getString(R.string.msg_logging_in))
        // orEmpty turns a null field into an empty string, so both keys are always sent.
        val body = JSONObject().put("civilId", civilId.get().orEmpty()).put("password", password.get().orEmpty())
        ApiClient.send("POST", "/login", body, object : ApiCallbacks.ResponseCallback<JSONObject, ApiError> {
            override fun onError(error: ApiError?) {
                activity.loadingDialog.dismiss()
                AppUtils.showMessageDialog(activity, error?.message.orEmpty())
            }

            override fun onResponse(result: JSONObject?, response: ApiResponse?) {
                activity.loadingDialog.dismiss()
                val session = SessionManager.getInstance(activity)
                // The token, profile, session flag and app-wide flag are all set before
                // navigating, so home opens already logged in; finish then takes the log-in screen
                // off the back stack.
                session.saveToken(result!!.getString("token"))
                session.saveUserProfile(result.getJSONObject("profile"))
                session.setLoggedIn(true)
                AppController.getInstance().isLoggedIn = true
                AppNavigator.navigateToHome(activity)
                activity.finish()
            }
        })
    }

    /**
     * True when the user leaves without having tried to log in
     */
    fun shouldNotifyIdle(): Boolean = !attempted

    fun onScreenResumed() {
        attempted = false
    }
}
