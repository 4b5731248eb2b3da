/*
 * Shows a fixed-layout dialog with a title, a message and an OK button that only dismisses. Every
 * way the dialog closes (OK, back, or a touch outside) goes through the dismiss listener, which
 * calls onRefreshComplete when a listener was given.
 */
package dialogs

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.TextView
import com.evvato.amxremit.interfaces.OnRefreshListener
import com.modernexchnage.omn.R

/**
 * An information dialog with a title, a message and an OK button. [listener] is the screen the
 * help belongs to and [presenter] its view model; closing the dialog tells the listener that the
 * screen is idle again.
 */
class ConfirmDialog(
    activity: Activity,
    title: String,
    message: String,
    private val listener: OnRefreshListener?,
    val presenter: Any?
) : Dialog(activity) {
    init {
        setContentView(R.layout.dialog_confirm)
        findViewById<TextView>(R.id.confirm_title)!!.text = title
        findViewById<TextView>(R.id.confirm_message)!!.text = message
        findViewById<Button>(R.id.confirm_ok)!!.setOnClickListener { dismiss() }
        setOnDismissListener { listener?.onRefreshComplete() }
    }
}
