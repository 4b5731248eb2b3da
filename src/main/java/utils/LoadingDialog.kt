package utils

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.modernexchnage.omn.R
import java.util.Locale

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

    fun showLoading(message: String) = show(message)

    /**
     * The message the dialog shows when a request shows it ([showLoading] without one)
     */
    var message: String = ""

    fun showLoading() = show(message)

    fun hideLoading() = dismiss()

    fun showProgress(message: String) = show(message)

    fun hideProgress() = dismiss()

    /**
     * An alert with [title] that counts down the [remainingMillis] left before the user may go on,
     * and one [button] that runs [listener]
     */
    fun showCountdownAlert(title: String, remainingMillis: Long, button: String, listener: View.OnClickListener) {
        dismiss()
        val alert = AlertDialog.Builder(context).setTitle(title).setMessage(countdownText(remainingMillis))
            .setCancelable(false).setPositiveButton(button, null).show()
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener)
        dialog = alert
        object : CountDownTimer(remainingMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                alert.setMessage(countdownText(millisUntilFinished))
            }

            override fun onFinish() {
                alert.setMessage(countdownText(0))
            }
        }.start()
    }

    private fun countdownText(millis: Long): String {
        val seconds = (millis + 999) / 1000
        return context.getString(R.string.new_bene_wait, String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60))
    }

    /**
     * Asks a yes/no question: [title], [message] and a [subMessage] line under it, a [yes] button
     * that runs [onYes] and a no button that runs [onNo]
     */
    fun showConfirmDialog(title: String, message: String, subMessage: String, yes: String,
                          onYes: () -> Unit, onNo: () -> Unit) {
        dismiss()
        dialog = AlertDialog.Builder(context).setTitle(title).setMessage(message + "\n\n" + subMessage)
            .setPositiveButton(yes) { _, _ -> onYes() }
            .setNegativeButton(R.string.btn_no) { _, _ -> onNo() }
            .show()
    }

    /**
     * Shows a question in place of the progress: [title], [message], a [yes] button that runs
     * [onYes] and a no button that runs [onNo]; each gets the button's view
     */
    fun show(title: String, message: String, yes: String, onYes: (View) -> Unit, onNo: (View) -> Unit) {
        dismiss()
        val alert = AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
            .setPositiveButton(yes, null).setNegativeButton(R.string.btn_no, null).show()
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(onYes)
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(onNo)
        dialog = alert
    }

    /**
     * Shows an alert in place of the progress: OK calls the listener (which dismisses it), and
     * Call, shown when there is a phone number, opens the dialler with it
     */
    fun showAlertDialog(title: String?, message: String?, phone: String?, listener: View.OnClickListener,
                        cancelable: Boolean) {
        dismiss()
        val builder = AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setCancelable(cancelable).setPositiveButton(R.string.btn_ok, null)
        if (!phone.isNullOrEmpty()) {
            builder.setNegativeButton(R.string.btn_call) { _, _ ->
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
            }
        }
        val alert = builder.show()
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener)
        dialog = alert
    }

    open fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
