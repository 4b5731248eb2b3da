package requests

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.model.BeneficiaryModel
import org.json.JSONObject

/**
 * Saves a beneficiary's edited name; the reply's data is the beneficiary as the server now holds it.
 */
class UpdateBeneRequest(private val model: BeneficiaryModel, private val name: String) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        val body = JSONObject().put("beneficaryMasterSeqId", model.beneficaryMasterSeqId).put("benificaryName", name)
        ApiClient.execute("POST", "/beneficiaries/update", body, callback)
    }
}
