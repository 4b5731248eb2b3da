/*
 * Keeps one nullable PreFlexAmountListener inside a nested holder that callers reach through
 * callbackHolder; the listener is replaced only through setAmountInterface.
 */
package data

import android.app.Activity
import com.evvato.amxremit.interfaces.PreFlexAmountListener

/**
 * Where a screen's flex-field amounts are reported: the listener kept in [callbackHolder].
 */
class AmountDataSource(private val activity: Activity) {
    val callbackHolder = CallbackHolder()

    /**
     * Holds the listener told of the flex amounts
     */
    class CallbackHolder {
        var amountInterface: PreFlexAmountListener? = null
            private set

        // Passing null clears the listener.
        fun setAmountInterface(listener: PreFlexAmountListener?) {
            amountInterface = listener
        }
    }
}
