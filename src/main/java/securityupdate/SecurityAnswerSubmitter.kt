/*
 * Reuses RegistrationSubmitter.toJson, so answers go out in the same shape as at registration.
 * They are sent with PUT, where registration uses POST.
 */
package securityupdate

import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject
import securitysetup.RegistrationSubmitter
import utils.LoadingDialog
import com.evvato.amxremit.model.AnswerModel

/**
 * Replaces the logged-in user's security answers with [answers]; [otp], when given, is the
 * one-time code that confirms the change.
 */
class SecurityAnswerSubmitter(private val answers: ArrayList<AnswerModel>, private val otp: String?) {
    /**
     * Sends the answers; the caller shows [dialog] on [activity] and dismisses it in its callback
     */
    fun submit(dialog: LoadingDialog, activity: BaseActivity, callback: ApiCallbacks.ApiCallback) {
        val body = JSONObject().put("answers", RegistrationSubmitter.toJson(answers))
        // Without a code the body holds only the answers. An empty string still counts as a code
        // and is sent as otp.
        if (otp != null) body.put("otp", otp)
        ApiClient.execute("PUT", "/security-answers", body, callback)
    }
}
