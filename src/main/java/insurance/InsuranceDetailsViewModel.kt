/*
 * Fetches the policy once, in the constructor, and fills observable fields a layout binds to. When
 * the session says the screen came from an insurance notification and holds an opt-in answer, it
 * posts that answer to /insurance/optin instead of sending a plain GET. Both calls share one
 * callback that expects the policy back. Only a successful answer clears the notification flag, so
 * after a failure the next opening posts the opt-in again.
 */
package insurance

import androidx.databinding.ObservableField
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import org.json.JSONObject

/**
 * The user's insurance policy from the server. Opened from an insurance notification, it first
 * applies the opt-in the notification carried.
 */
class InsuranceDetailsViewModel(private val activity: BaseActivity) {
    @JvmField
    val policyNumber = ObservableField("")

    @JvmField
    val provider = ObservableField("")

    @JvmField
    val coverage = ObservableField("")

    @JvmField
    val expiryDate = ObservableField("")

    @JvmField
    val optin = ObservableField("")

    /** The server's message when the details can't be had */
    @JvmField
    val message = ObservableField("")

    init {
        val session = SessionManager.getInstance(activity)
        val callback = object : ApiCallbacks.ApiCallback {
            override fun onError(error: Any?) {
                // An error that is not an ApiError sets message to null.
                message.set((error as? ApiError)?.message)
            }

            override fun onResponse(data: Any?, response: ApiResponse?) {
                // optString gives an empty string for any missing key, so a partial policy leaves
                // those fields blank.
                val policy = data as JSONObject
                policyNumber.set(policy.optString("policyNumber"))
                provider.set(policy.optString("provider"))
                coverage.set(policy.optString("coverage"))
                expiryDate.set(policy.optString("expiryDate"))
                optin.set(policy.optString("optin"))
                session.setFromInsuranceNotification(false)
            }
        }
        val answer = session.insuranceOptin
        if (session.isFromInsuranceNotification && answer != null) {
            ApiClient.send("POST", "/insurance/optin", JSONObject().put("optin", answer), callback)
        } else {
            ApiClient.send("GET", "/insurance", null, callback)
        }
    }
}
