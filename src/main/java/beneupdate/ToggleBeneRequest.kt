/*
 * Posts one beneficiary status change. execute opens the loading dialog, sends the model's id, the
 * status and the remark as JSON to /beneficiaries/status, and leaves the reply to callback.
 */
package beneupdate

import android.app.Activity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.model.BeneficiaryModel
import org.json.JSONObject
import utils.LoadingDialog

/**
 * Enables or disables a beneficiary ([status] "ENABLE" or "DISABLE", with a remark); the dialog
 * shows while the request runs, and the callback closes it.
 */
class ToggleBeneRequest(private val model: BeneficiaryModel?, private val status: String, private val remark: String) {
    fun execute(dialog: LoadingDialog, activity: Activity, callback: ApiCallbacks.ApiCallback) {
        dialog.showLoading()
        // A null model gives a null id, which org.json's put removes, leaving only status and
        // remark in the body.
        val body = JSONObject().put("beneficaryMasterSeqId", model?.beneficaryMasterSeqId)
            .put("status", status).put("remark", remark)
        ApiClient.execute("POST", "/beneficiaries/status", body, callback)
    }
}
