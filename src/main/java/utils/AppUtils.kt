package utils

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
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

        fun formatDate(time: Long, pattern: String): String =
            SimpleDateFormat(pattern, Locale.US).format(Date(time))
    }

    companion object {
        @JvmField
        val appLogger = AppLogger()

        /**
         * Shows the message in a dialog with one OK button
         */
        @JvmStatic
        fun showMessageDialog(activity: Activity, message: String) {
            AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.btn_ok, null).show()
        }

        /**
         * Shows an error message in a dialog with one OK button
         */
        @JvmStatic
        fun showError(activity: Activity, message: String?) {
            AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.btn_ok, null).show()
        }

        /**
         * Shows an error message in a dialog that the back key closes only when [cancelable]
         */
        @JvmStatic
        fun showErrorDialog(activity: Activity, message: String?, cancelable: Boolean) {
            AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(R.string.btn_ok, null).show()
        }
    }
}
