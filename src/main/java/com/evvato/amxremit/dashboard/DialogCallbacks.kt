package com.evvato.amxremit.dashboard

import android.content.DialogInterface

/**
 * The OK button of an alert about a changed beneficiary: closes it.
 */
class AlertOkListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}

/**
 * The OK button of an information alert about a pricing option: closes it.
 */
class DialogDismissCallback : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
