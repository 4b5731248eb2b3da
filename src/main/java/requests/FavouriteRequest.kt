/*
 * Works out the opposite flag from the model's current value and posts it with the master id. The
 * model itself is not changed here; its flag changes only when the caller applies the reply.
 */
package requests

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.model.BeneficiaryModel
import org.json.JSONObject

/**
 * Turns the beneficiary's favourite mark over: a favourite ("Y") stops being one, any other
 * becomes one. The reply's data is the beneficiary as the server now holds it.
 */
class FavouriteRequest(private val model: BeneficiaryModel) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        // Only an exact "Y" counts as a favourite, so "N", "y" and null all send "Y".
        val favourite = if ("Y" == model.isMyFavouriteBene) "N" else "Y"
        val body = JSONObject().put("beneficaryMasterSeqId", model.beneficaryMasterSeqId).put("favourite", favourite)
        ApiClient.execute("POST", "/beneficiaries/favourite", body, callback)
    }
}
