/*
 * Shows a fixed server message in a plain AlertDialog. The OK button has no listener, so tapping
 * it only dismisses the dialog, as AlertDialog does for any button.
 */
package app.remit.pricing

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.modernexchnage.omn.R

/**
 * A message from the server about the pricing (a flex field or coupon result), with an OK button.
 */
class CustomMessageDialog(private val message: String) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(message).setPositiveButton(R.string.btn_ok, null).create()
}
