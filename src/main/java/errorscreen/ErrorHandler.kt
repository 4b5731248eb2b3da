/*
 * Holds a screen's loading and error state as observables a layout binds to, plus the last shown
 * state as an Int. showState and showMessage turn the area on and set the spinner, the retry
 * button and the text. hide and its aliases turn the area off and reset state to 0, while
 * hideLoading clears only a spinner. The inner ErrorScreen keeps the retry callback; on a tap it
 * hides the area before calling back, so a callback that starts loading again keeps its spinner.
 */
package errorscreen

import android.app.Activity
import android.view.View
import androidx.databinding.ObservableField
import com.evvato.amxremit.interfaces.OnErrorScreenCallback
import com.modernexchnage.omn.R

/**
 * A screen's loading and error state: a spinner while a request runs, then an error text with a
 * retry button. Layouts bind its fields; a retry hides the screen and tells the
 * [OnErrorScreenCallback] set on [errorScreen].
 */
class ErrorHandler(private val activity: Activity) {
    /** The error screen's retry side */
    val errorScreen = ErrorScreen()

    /** Whether the loading/error area shows at all */
    val visible = ObservableField(false)
    /**
     * The spinner and the retry button are never both shown: showState sets them as opposites, and
     * showMessage and hide always turn the spinner off.
     */
    val loadingVisible = ObservableField(false)
    val retryVisible = ObservableField(false)
    val message = ObservableField<String>()

    /** The state last shown: [STATE_LOADING], [STATE_NO_CONNECTION], [STATE_SERVER_ERROR] or 0 */
    var state = 0
        private set

    /**
     * Shows a state: [STATE_LOADING] a spinner, [STATE_NO_CONNECTION] and [STATE_SERVER_ERROR] the
     * matching error text with a retry button.
     */
    fun showState(state: Int) {
        this.state = state
        visible.set(true)
        loadingVisible.set(state == STATE_LOADING)
        // Any state other than STATE_LOADING, including 0 or an unknown value, shows the retry
        // button with the general error text.
        retryVisible.set(state != STATE_LOADING)
        message.set(
            when (state) {
                STATE_LOADING -> activity.getString(R.string.label_loading)
                STATE_NO_CONNECTION -> activity.getString(R.string.error_no_internet_connection)
                else -> activity.getString(R.string.error_general)
            }
        )
    }

    fun showErrorScreen(state: Int) = showState(state)

    /**
     * Shows the message as the error text, with a retry button when [retry]
     */
    fun showMessage(message: String?, retry: Boolean) {
        // Recorded as a server error, so a later hideLoading leaves this message on screen.
        state = STATE_SERVER_ERROR
        visible.set(true)
        loadingVisible.set(false)
        retryVisible.set(retry)
        this.message.set(message)
    }

    /**
     * Hides the spinner and any error
     */
    fun hide() {
        state = 0
        visible.set(false)
        loadingVisible.set(false)
        // message keeps its last text and only visibility changes; the next show call sets the
        // text again.
        retryVisible.set(false)
    }

    fun clear() = hide()

    fun reset() = hide()

    fun dismiss() = hide()

    fun onFinished() = hide()

    /**
     * Hides the spinner; an error already shown stays
     */
    fun hideLoading() {
        if (state == STATE_LOADING) hide()
    }

    /**
     * The retry button of the error screen
     */
    inner class ErrorScreen {
        private var callback: OnErrorScreenCallback? = null

        fun setOnErrorScreenCallback(callback: OnErrorScreenCallback?) {
            this.callback = callback
        }

        /**
         * Hides the error and asks the callback to try again: a retry is error type 0
         */
        fun onRetryClick(view: View?) {
            // Hiding comes first so that a callback which calls showState(STATE_LOADING) keeps its
            // spinner rather than having it cleared afterwards.
            hide()
            callback?.errorScreenCallback(0)
        }
    }

    companion object {
        const val STATE_LOADING = 4
        const val STATE_NO_CONNECTION = 6
        const val STATE_SERVER_ERROR = 9
    }
}
