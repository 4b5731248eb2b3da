/*
 * Asks ApiClient.download at /remit/receipt for one remittance's receipt. The remittance is
 * identified by the model's document number and document finance year, and both are read when
 * execute runs, not at construction.
 */
package document

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.model.TransactionHistoryDTOModel
import org.json.JSONObject

/**
 * The receipt PDF of a remittance; the callback receives its bytes.
 */
class ReceiptPdfRequest(private val model: TransactionHistoryDTOModel) {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        ApiClient.download("/remit/receipt", JSONObject().put("documentNumber", model.getDocumentNumber()).put("financeYear", model.getDocumentFinanceYear()), callback)
    }
}
