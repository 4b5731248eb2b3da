/*
 * The OK button has no listener, so it only dismisses. Because the dialog is built in
 * onCreateDialog, the fragment manager can recreate it after a configuration change.
 */
package services

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.modernexchnage.omn.R

/**
 * The sheet that tells the customer a VPN is on and transfers can't be sent through it.
 */
class VpnDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(R.string.vpn_message).setPositiveButton(R.string.btn_ok, null).create()
}
