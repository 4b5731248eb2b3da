/*
 * Holds no state; the done button, bound to onDoneClicked, finishes the hosting activity.
 */
package invite

import android.view.View
import com.evvato.amxremit.BaseActivity

/**
 * The "how inviting works" screen: its steps are fixed text; done closes it.
 */
class HowInviteWorkViewModel(private val activity: BaseActivity) {
    fun onDoneClicked(view: View?) {
        activity.finish()
    }
}
