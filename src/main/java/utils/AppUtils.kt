/*
 * Gathers the app's UI helpers behind static calls. Most dialog methods end in showDialog,
 * showAlert, showErrorDialog or showActionDialog. The rest cover toasts, keyboard and window
 * setup, network and VPN checks, and number and text formatting. AppLogger and the one shared
 * AppUtils instance hold the instance helpers: logging, date formatting, name formatting and row
 * colours. No state is kept between calls beyond those two shared objects.
 */
package utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.evvato.amxremit.interfaces.FlashbarButtonClickListener
import com.modernexchnage.omn.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * App-wide helpers.
 */
class AppUtils {
    /**
     * Writes the app's log lines
     */
    class AppLogger {
        fun log(tag: String, message: String) {
            Log.d(tag, message)
        }

        /**
         * A new SimpleDateFormat on each call means no formatter is shared between threads.
         * Locale.US keeps digits and month names in English whatever the device language. The
         * device's time zone applies, so 0 with "yyyy" gives "1970" only in zones at or ahead of
         * UTC; zones behind UTC give "1969".
         */
        fun formatDate(time: Long, pattern: String): String =
            SimpleDateFormat(pattern, Locale.US).format(Date(time))
    }

    /**
     * A name as shown on the screen: each word capitalised, the rest in lower case
     */
    fun formatName(name: String): String =
        name.trim().split(Regex("\\s+")).joinToString(" ") { word ->
            word.lowercase(Locale.ROOT).replaceFirstChar { it.titlecase(Locale.ROOT) }
        }

    /**
     * One of ten row colours, picked by [index] (0 to 9)
     */
    fun getColorForIndex(index: Int): String = ROW_COLORS[index % ROW_COLORS.size]

    companion object {
        @JvmField
        val appLogger = AppLogger()

        /**
         * One shared AppUtils, so Java callers can reach formatName and getColorForIndex, which
         * are instance methods.
         */
        @JvmField
        val instance = AppUtils()

        /**
         * There are ten entries, so getColorForIndex wraps: index 13 gives entry 3. A negative
         * index leaves a negative remainder, such as -1 for -1, and that lookup throws
         * ArrayIndexOutOfBoundsException.
         */
        private val ROW_COLORS = arrayOf("#1b9d3a", "#1fb5aa", "#0d47a1", "#6a1b9a", "#c62828",
            "#ef6c00", "#2e7d32", "#00838f", "#4527a0", "#ad1457")

        /**
         * Shows [title] and [message] with a [positive] button and, when [negative] is given, a
         * negative one; the listener hears which was pressed
         */
        @JvmStatic
        fun showFlashbar(activity: Activity, title: String?, message: String?, positive: String, negative: String?,
                         listener: FlashbarButtonClickListener?) =
            showDialog(activity, title, message, positive, negative, listener)

        /**
         * The same dialog as showFlashbar under another name: it cannot be cancelled, the positive
         * text is required and the negative one may be null.
         */
        @JvmStatic
        fun showConfirmDialog(activity: Activity, title: String?, message: String?, positive: String, negative: String?,
                              listener: FlashbarButtonClickListener?) =
            showDialog(activity, title, message, positive, negative, listener)

        /**
         * Hides the soft keyboard from the screen's focused view
         */
        @JvmStatic
        fun hideKeyboard(activity: Activity) {
            // With no focused view there is no window token to hide the keyboard from, so the
            // method returns without doing anything.
            val view = activity.currentFocus ?: return
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * Whether the device has a network connection
         */
        @JvmStatic
        fun isNetworkAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Only an active network that reports itself connected counts. No active network gives
            // null and therefore false. Being connected does not prove the internet can be
            // reached.
            return manager.activeNetworkInfo?.isConnected == true
        }

        /**
         * Shows the message in an alert with one OK button
         */
        @JvmStatic
        fun showAlert(activity: Activity, message: String?) {
            // The OK button has no listener, so pressing it just closes the dialog. A null message
            // gives a dialog with no text.
            AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.btn_ok, null).show()
        }

        /**
         * Writes one line to the app's log
         */
        @JvmStatic
        fun printLog(tag: String, message: String) = appLogger.log(tag, message)

        /**
         * Shows the message in a dialog with one OK button
         */
        @JvmStatic
        fun showMessageDialog(activity: Activity, message: String) = showAlert(activity, message)

        /**
         * Shows an error message in a dialog with one OK button
         */
        @JvmStatic
        fun showError(activity: Activity, message: String?) = showAlert(activity, message)

        /**
         * Shows an error message in a dialog that the back key closes only when [cancelable]
         */
        @JvmStatic
        fun showErrorDialog(activity: Activity, message: String?, cancelable: Boolean) {
            // setCancelable(false) blocks outside touches as well as the back key. The OK button
            // always closes the dialog.
            AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(R.string.btn_ok, null).show()
        }

        /**
         * A null message becomes an empty string, because showMessageDialog takes a non-null
         * String.
         */
        @JvmStatic
        fun showMessage(activity: Activity, message: String?) = showMessageDialog(activity, message.orEmpty())

        /**
         * Shows the message in a dialog that the back key closes only when [cancelable]
         */
        @JvmStatic
        fun showMessage(activity: Activity, message: String?, cancelable: Boolean) =
            showErrorDialog(activity, message, cancelable)

        /**
         * Shows a dialog with a title, a message and up to two buttons (none where the text is
         * null); the listener hears which was pressed
         */
        @JvmStatic
        fun showDialog(activity: Activity, title: String?, message: String?, positive: String?, negative: String?,
                       listener: FlashbarButtonClickListener?) {
            // setCancelable(false) rules out the back key and outside touches, so the user leaves
            // through the buttons. With a null listener a button still closes the dialog; only the
            // callback is skipped.
            val builder = AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
            if (positive != null) builder.setPositiveButton(positive) { _, _ -> listener?.onPositiveBtnClicked() }
            if (negative != null) builder.setNegativeButton(negative) { _, _ -> listener?.onNegativeBtnClicked() }
            builder.show()
        }

        @JvmStatic
        @JvmOverloads
        fun showToast(context: Context, message: String?, long: Boolean = false) {
            // @JvmOverloads gives Java a two-argument form, which shows the short toast.
            Toast.makeText(context, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }

        /**
         * Hides the screen's progress bar (the view with id `progress_bar`), if it has one
         */
        @JvmStatic
        fun hideProgress(activity: Activity) {
            // findViewById returns null on screens without that id, and the ?. then skips the
            // change.
            activity.findViewById<View>(R.id.progress_bar)?.visibility = View.GONE
        }

        /**
         * Lets the keyboard resize the screen, so the field being typed in and its buttons stay in sight
         */
        @JvmStatic
        fun prepareScreen(activity: Activity) {
            // This replaces the window's whole soft-input mode, so any state flag set earlier,
            // such as always-hidden, is dropped as well.
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        /**
         * An amount with three decimals, e.g. 12.5 as "12.500"
         */
        @JvmStatic
        fun formatAmount(amount: Double): String = formatDecimal(3, amount)

        /**
         * An amount with the given number of decimals
         */
        @JvmStatic
        fun formatDecimal(decimals: Int, amount: Double): String =
            String.format(Locale.US, "%." + decimals + "f", amount)

        /**
         * A server's upper-case text as words with capitals, e.g. "SALARY_INCOME" as "Salary Income"
         */
        @JvmStatic
        fun formatText(text: String?): String =
            (text ?: "").replace('_', ' ').lowercase(Locale.US).split(" ")
                .joinToString(" ") { it.replaceFirstChar { c -> c.titlecase(Locale.US) } }

        /**
         * The same as formatText. Underscores become spaces, the text is lower-cased and each word
         * split on single spaces is capitalised, so "CASH__DEPOSIT" gives "Cash  Deposit" with two
         * spaces. Null gives an empty string.
         */
        @JvmStatic
        fun toDisplayText(text: String?): String = formatText(text)


        /**
         * Tells the screen that a list it waits for has loaded: the keyboard goes away
         */
        @JvmStatic
        fun notifyDataLoaded(activity: Activity) = hideKeyboard(activity)



        @JvmStatic
        fun showHint(activity: Activity, message: String?) = showToast(activity, message)

        /**
         * A message with one button that runs [listener] with the button
         */
        @JvmStatic
        fun showActionDialog(activity: Activity, message: String?, button: String?, listener: (View?) -> Unit) {
            // The click listener is set on the button after show, replacing the default handler,
            // so the dialog closes only through this code. The dialog cannot be cancelled, so the
            // back key does not close it either.
            val dialog = AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(button, null).show()
            // The dialog is dismissed before the listener runs, so the listener can open another
            // dialog without this one still on screen.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { v ->
                dialog.dismiss()
                listener(v)
            }
        }

        @JvmStatic
        fun showAlertDialog(activity: Activity, message: String?, button: String?, listener: (View?) -> Unit) =
            showActionDialog(activity, message, button, listener)

        @JvmStatic
        fun showAlertDialog(activity: Activity, title: String?, message: String?, button: String?, negative: String?,
                            listener: DialogInterface.OnClickListener?) {
            // Unlike showDialog, this dialog stays cancellable. The negative button just closes it
            // with no callback, and the positive listener receives the dialog and the button
            // constant.
            val builder = AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(button, listener)
            if (negative != null) builder.setNegativeButton(negative, null)
            builder.show()
        }

        /**
         * The subtitle follows the message after one blank line, so "Sent" and "Ref 12" are shown
         * as "Sent", a blank line, then "Ref 12".
         */
        @JvmStatic
        fun showAlertDialog(activity: Activity, title: String?, message: String?, subTitle: String?, button: String?,
                            negative: String?, listener: DialogInterface.OnClickListener?) =
            showAlertDialog(activity, title, message + "\n\n" + subTitle, button, negative, listener)

        /**
         * A question with two buttons that tell the listener which was pressed
         */
        @JvmStatic
        fun showFlashbarDialog(activity: Activity, title: String?, message: String?, positive: String?, negative: String?,
                               listener: FlashbarButtonClickListener) =
            showDialog(activity, title, message, positive, negative, listener)

        /**
         * Whether the device's traffic goes through a VPN
         */
        @JvmStatic
        fun isVpnActive(activity: Activity): Boolean {
            // Only the active network's capabilities are checked. No active network, or no
            // capabilities for it, counts as no VPN, and a VPN counts only when it is a transport
            // of the active network itself.
            val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = manager.activeNetwork ?: return false
            return manager.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        }
    }
}
