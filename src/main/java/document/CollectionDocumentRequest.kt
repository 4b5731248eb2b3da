/*
 * Posts the code, number and finance year to /documents/collection and hands the answer to the
 * callback. org.json drops a key whose value is null, so null fields are left out of the body.
 */
package document

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject

/**
 * The documents of a collection (the papers of one payment), to choose which to share.
 */
class CollectionDocumentRequest(private val code: String?, private val number: String?, private val finYear: String?) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        ApiClient.send("POST", "/documents/collection", JSONObject().put("code", code).put("number", number).put("finYear", finYear), callback)
    }
}
