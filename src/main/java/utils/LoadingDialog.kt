package utils

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.modernexchnage.omn.R

/**
 * A modal progress dialog with a message.
 */
open class LoadingDialog(private val context: Context) {
    private var dialog: Dialog? = null

    /**
     * Shows the dialog with the message, or updates the message of the one showing
     */
    fun show(message: String) {
        val current = dialog ?: Dialog(context).apply {
            setContentView(R.layout.dialog_loading)
            setCancelable(false)
            dialog = this
        }
        current.findViewById<TextView>(R.id.loading_message)!!.text = message
        if (!current.isShowing) current.show()
    }

    open fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
