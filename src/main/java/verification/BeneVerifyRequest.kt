/*
 * Posts a JSON body holding only the action string to the beneficiary verify endpoint while the
 * loading dialog shows, and passes the server's answer to the given callback.
 */
package verification

import android.app.Activity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject
import utils.LoadingDialog

/**
 * Asks the server whether the user may go on with the beneficiary [action] (a `BeneAction`
 * name); the dialog shows while it asks, and the callback closes it.
 */
class BeneVerifyRequest(private val action: String) {
    fun call(activity: Activity, dialog: LoadingDialog, callback: ApiCallbacks.ApiCallback) {
        // Shows the dialog's message property as last set on it.
        dialog.showLoading()
        ApiClient.execute("POST", "/beneficiaries/verify", JSONObject().put("action", action), callback)
    }
}
