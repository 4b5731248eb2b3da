/*
 * Builds a multi-choice dialog over the documents' titles. A BooleanArray tracks each tick, and
 * Share passes on the documents whose index is still ticked.
 */
package app.remit.status

import android.app.Activity
import android.app.AlertDialog
import com.evvato.amxremit.model.BeneListShareModel
import com.modernexchnage.omn.R

/**
 * Lets the user pick which documents of a collection to share (all are ticked at first); the
 * [Listener] receives the picked ones.
 */
class ShareDocumentsDialog(
    private val activity: Activity,
    private val documents: List<BeneListShareModel>,
    private val listener: Listener
) {
    interface Listener {
        fun onDocumentsSelected(documentList: List<BeneListShareModel>?)
    }

    fun show() {
        // One flag per document, aligned by index with both the titles and the list, and all
        // ticked at first. The item handler writes the flags and the Share handler reads them.
        val checked = BooleanArray(documents.size) { true }
        // Example: three documents with the second unticked give checked = true, false, true, so
        // the first and third are passed on. All unticked passes an empty list, and Cancel calls
        // the listener not at all.
        AlertDialog.Builder(activity)
            .setTitle(R.string.title_share_documents)
            .setMultiChoiceItems(documents.map { it.getTitle() }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(R.string.btn_share) { _, _ ->
                listener.onDocumentsSelected(documents.filterIndexed { i, _ -> checked[i] })
            }
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }
}
