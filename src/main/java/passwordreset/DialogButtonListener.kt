/*
 * Handles the password-update success alert: the positive button opens login through the
 * controller's activity, and the negative button does nothing.
 */
package passwordreset

import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.interfaces.FlashbarButtonClickListener

class DialogButtonListener(private val controller: ResetPasswordController) : FlashbarButtonClickListener {

    override fun onPositiveBtnClicked() {
        AppNavigator.navigateToLogin(controller.activity)
    }

    override fun onNegativeBtnClicked() {}
}
