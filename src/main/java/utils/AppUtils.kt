package utils

import android.util.Log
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
    }
}
