/*
 * Builds a plain AlertDialog for a refused transfer. The title is shown as it is, the message and
 * the amount fill the new_bene_limit_message template, and OK only closes the dialog.
 */
package helper

import android.app.Activity
import android.app.AlertDialog
import androidx.databinding.ObservableField
import com.modernexchnage.omn.R

/**
 * The dialog a refused transfer gets when the amount is over what a new beneficiary may receive.
 */
object DialogHelper {
    /**
     * Shows the server's [title] and [message] with the [amount] refused (a field's value is read)
     */
    @JvmStatic
    fun showTransactionLimitDialog(activity: Activity, title: Any?, message: Any?, amount: String) {
        AlertDialog.Builder(activity).setTitle(text(title))
            .setMessage(activity.getString(R.string.new_bene_limit_message, text(message), amount))
            .setPositiveButton(R.string.btn_ok, null).show()
    }

    @JvmStatic
    fun showNewBeneLimitExceeded(activity: Activity, title: Any?, message: Any?, amount: String) =
        showTransactionLimitDialog(activity, title, message, amount)

    /**
     * Unwraps an ObservableField to its current value, so callers can pass either a field or a
     * plain value. Null, or a field holding null, gives null.
     */
    private fun text(value: Any?): String? = (if (value is ObservableField<*>) value.get() else value)?.toString()
}
