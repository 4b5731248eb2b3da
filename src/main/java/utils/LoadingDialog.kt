/*
 * Shows one dialog at a time for a screen: either a reusable non-cancelable progress dialog with a
 * message, or one of several alerts and questions. Every variant stores what it shows in the
 * single dialog field. Each alert dismisses what was there first, so a new alert replaces the
 * previous dialog. Most public methods are aliases that route into show(message), dismiss() or the
 * private alert builder. Buttons whose listener is set on the button view stay open when pressed,
 * so those listeners must close the dialog themselves.
 */
package utils

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.evvato.amxremit.dashboard.RemitDashboardController
import com.modernexchnage.omn.R
import java.util.Locale
import org.json.JSONObject

/**
 * A modal progress dialog with a message.
 */
open class LoadingDialog(private val context: Context) {
    /**
     * The one dialog this instance tracks: the progress dialog or the last alert shown. dismiss
     * sets it back to null.
     */
    private var dialog: Dialog? = null

    /**
     * Shows the dialog with the message, or updates the message of the one showing
     */
    fun show(message: String) {
        // Builds the progress dialog only when nothing is tracked, so repeated calls only change
        // the text of the one already there. It is not cancelable, so only dismiss closes it.
        val current = dialog ?: Dialog(context).apply {
            setContentView(R.layout.dialog_loading)
            setCancelable(false)
            dialog = this
        }
        current.findViewById<TextView>(R.id.loading_message)!!.text = message
        // Shows the dialog only when it is hidden, so a message update does not show it again.
        if (!current.isShowing) current.show()
    }

    fun showLoading(message: String) = show(message)

    /**
     * The message the dialog shows when a request shows it ([showLoading] without one)
     */
    var message: String = ""

    /**
     * Uses the message property as last assigned, so callers that pass no text must set it
     * beforehand.
     */
    fun showLoading() = show(message)

    fun hideLoading() = dismiss()

    fun showProgress(message: String) = show(message)

    fun hideProgress() = dismiss()

    /**
     * An alert with [title] that counts down the [remainingMillis] left before the user may go on,
     * and one [button] that runs [listener]
     */
    fun showCountdownAlert(title: String, remainingMillis: Long, button: String, listener: View.OnClickListener) {
        // Closes whatever was tracked before, so the new alert is the only dialog this instance
        // holds.
        dismiss()
        val alert = AlertDialog.Builder(context).setTitle(title).setMessage(countdownText(remainingMillis))
            .setCancelable(false).setPositiveButton(button, null).show()
        // A listener set on the button view replaces the dialog's automatic close, so pressing the
        // button leaves the alert open until the listener closes it.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener)
        dialog = alert
        // Ticks every 1000 ms and rewrites the message each time; onFinish shows zero remaining.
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
        // Rounds up to whole seconds: 61500 ms gives 62 s, shown as "1:02"; 1 ms gives "0:01".
        // Locale.US keeps the digits ASCII on any device locale.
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
        // The buttons use the builder's own listeners, so either press runs its callback and
        // closes the dialog. The alert stays cancelable, and a blank line separates message and
        // subMessage.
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
        // Both listeners are set on the button views, so neither press closes the alert; onYes and
        // onNo must call dismiss.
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
        // Call appears only for a non-null, non-empty number. ACTION_DIAL opens the dialler with
        // the number filled in and does not place the call.
        if (!phone.isNullOrEmpty()) {
            builder.setNegativeButton(R.string.btn_call) { _, _ ->
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
            }
        }
        val alert = builder.show()
        // OK keeps the alert open until the listener closes it, while Call closes it through the
        // builder's listener.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener)
        dialog = alert
    }

    /**
     * Every hide and dismiss alias ends here. It does nothing when no dialog is tracked.
     */
    open fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    fun dismissDialog() = dismiss()

    fun hide() = dismiss()

    fun showDialog(message: String) = show(message)

    /**
     * Changes the message of the progress dialog showing, if any
     */
    @JvmName("updateMessage")
    fun setMessage(message: String) {
        // The safe call leaves the tracked dialog unchanged when it is an alert without that text
        // view.
        dialog?.findViewById<TextView>(R.id.loading_message)?.text = message
    }

    /**
     * Shows a message dialog in place of what this dialog showed: its buttons run the listeners
     * with the button's view (a listener closes the dialog itself); a button without a label is
     * left out.
     */
    private fun alert(title: String?, message: String?, positive: String?, onPositive: ((View) -> Unit)?,
                      negative: String? = null, onNegative: ((View) -> Unit)? = null) {
        dismiss()
        val builder = AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
        // A null label leaves that button out. The safe calls below tolerate getButton returning
        // null.
        if (positive != null) builder.setPositiveButton(positive, null)
        if (negative != null) builder.setNegativeButton(negative, null)
        val shown = builder.show()
        // The field is set before the listeners so that dismiss inside a callback closes this
        // alert.
        dialog = shown
        // invoke returns Unit, which is never null, so dismiss runs only when no callback was
        // given; a given callback must close the alert itself.
        shown.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener { v -> onPositive?.invoke(v) ?: dismiss() }
        shown.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener { v -> onNegative?.invoke(v) ?: dismiss() }
    }

    /**
     * These four aliases differ only in their listener type. Method references adapt a
     * View.OnClickListener to the lambda form, and there is no negative button.
     */
    fun showAlert(title: String?, message: String?, button: String?, listener: View.OnClickListener) =
        alert(title, message, button, listener::onClick)

    fun showTitledMessage(title: String?, message: String?, button: String?, listener: View.OnClickListener) =
        alert(title, message, button, listener::onClick)

    fun showAlertDialog(title: String?, message: String?, button: String?, listener: (View) -> Unit) =
        alert(title, message, button, listener)

    fun showMessageDialog(title: String?, message: String?, button: String?, listener: (View) -> Unit) =
        alert(title, message, button, listener)

    /**
     * Untitled, with the localized OK label as the only button.
     */
    fun showMessageWithOk(message: String?, listener: (View) -> Unit) =
        alert(null, message, context.getString(R.string.btn_ok), listener)

    /**
     * A yes/no question; [onNo] and [onYes] get the button pressed
     */
    fun showDialog(title: String?, message: String?, yes: String?, no: String?,
                   onNo: View.OnClickListener, onYes: View.OnClickListener) =
        alert(title, message, yes, onYes::onClick, no, onNo::onClick)

    /**
     * An alert that says how many minutes remain of [remainingMillis]
     */
    fun showTimerAlert(title: String?, remainingMillis: Long, button: String?, listener: (View) -> Unit) {
        // Rounds up to whole minutes: 60000 ms gives 1, 60001 ms gives 2, and 0 gives 0.
        val minutes = (remainingMillis + 59_999) / 60_000
        alert(title, context.getString(R.string.timer_alert_message, minutes), button, listener)
    }

    /**
     * The payout information of a service: its [info] under its [title]
     */
    fun showServiceInfo(info: String?, title: String?, listener: (View) -> Unit, cancelable: Boolean) {
        alert(title, info, context.getString(R.string.btn_ok), listener)
        // alert always makes the dialog non-cancelable, so the caller's choice is applied
        // afterwards.
        dialog?.setCancelable(cancelable)
    }

    /**
     * The details of the gift package or coupon product
     */
    fun showCouponInfo(description: String?, listener: (View) -> Unit, cancelable: Boolean) {
        alert(context.getString(R.string.lable_gift_package_details), description, context.getString(R.string.btn_ok), listener)
        // Applied after alert for the same reason as in showServiceInfo.
        dialog?.setCancelable(cancelable)
    }

    /**
     * Asks the customer to confirm the remittance on the send-money page (its beneficiary, and the
     * coupon when one is applied), then goes on with the controller's checks and submission.
     */
    fun submitRequest(coupons: ArrayList<*>, beneId: String?, details: JSONObject?, controller: RemitDashboardController,
                      showCoupons: Boolean, couponCode: String?, confirm: Boolean, note: String) {
        val text = StringBuilder(context.getString(R.string.confirm_remittance_message))
        // The coupon code goes on its own line only when coupons are shown and a code is present.
        if (showCoupons && !couponCode.isNullOrEmpty()) text.append("\n").append(couponCode)
        // Without confirmation the controller proceeds at once and no dialog is shown.
        if (!confirm) {
            controller.proceedWithTransaction()
            return
        }
        // Proceed closes the question before the controller continues, and Cancel only closes it.
        alert(context.getString(R.string.label_info), text.toString(), context.getString(R.string.btn_proceed), { _ ->
            dismiss()
            controller.proceedWithTransaction()
        }, context.getString(R.string.btn_cancel), { _ -> dismiss() })
    }
}
