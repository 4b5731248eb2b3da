/*
 * Closes whichever dialog it is attached to, whatever button index is passed.
 */
package com.evvato.amxremit.dashboard

import android.content.DialogInterface

/**
 * The OK button of an alert (a changed beneficiary, a pricing option's information): closes it.
 */
class AlertOkListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
