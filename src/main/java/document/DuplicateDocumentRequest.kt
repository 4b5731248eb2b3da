/*
 * Builds a body holding only the model's document number and passes it to ApiClient.download at
 * /documents/duplicate; nothing else from the model is sent.
 */
package document

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.model.BeneListShareModel
import org.json.JSONObject

/**
 * A duplicate PDF of one document; the callback receives its bytes.
 */
class DuplicateDocumentRequest(private val model: BeneListShareModel) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        ApiClient.download("/documents/duplicate", JSONObject().put("documentNumber", model.getDocumentNumber()), callback)
    }
}
