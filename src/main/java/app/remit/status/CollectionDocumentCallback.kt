/*
 * Callback for the collection-documents request. Either path first dismisses the loading dialog.
 * It then shows an error, or hands a non-empty document list to a ShareDocumentsDialog whose
 * listener is the presenter, so the presenter receives whatever the user ticks.
 */
package app.remit.status

import android.text.TextUtils
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.apiclient.ErrorType
import com.evvato.amxremit.model.BeneListShareModel
import com.google.gson.Gson
import com.modernexchnage.omn.R
import org.json.JSONObject
import utils.AppUtils
import utils.LoadingDialog

/**
 * Receives the documents of a collection: closes the loading dialog, then lets the user pick the
 * documents to share, which go to the [presenter].
 */
class CollectionDocumentCallback(
    private val loadingDialog: LoadingDialog,
    private val presenter: TransactionStatusPresenter
) : ApiCallbacks.ApiCallback {
    override fun onError(error: Any?) {
        val apiError = error as ApiError
        loadingDialog.dismiss()
        val activity = presenter.activity
        // A lost connection wins over any server message, and a server message wins over the
        // general text.
        when {
            apiError.errorType == ErrorType.NO_CONNECTION_ERROR ->
                AppUtils.showError(activity, activity.getString(R.string.error_no_internet_connection))
            !TextUtils.isEmpty(apiError.message) -> AppUtils.showError(activity, apiError.message)
            else -> AppUtils.showError(activity, activity.getString(R.string.error_general))
        }
    }

    override fun onResponse(data: Any?, response: ApiResponse?) {
        loadingDialog.dismiss()
        // data must be a JSONObject holding a documents array; a missing array makes getJSONArray
        // throw. The array is turned back into text so Gson can map it to BeneListShareModel
        // objects.
        val documents = (data as JSONObject).getJSONArray("documents").toString()
        val list = Gson().fromJson(documents, Array<BeneListShareModel>::class.java).toList()
        if (list.isEmpty()) {
            AppUtils.showError(presenter.activity, presenter.activity.getString(R.string.error_no_documents))
        } else {
            ShareDocumentsDialog(presenter.activity, list, presenter).show()
        }
    }
}
