/*
 * Two callbacks, one for each way out, and neither is given any arguments.
 */
package com.evvato.amxremit.interfaces

/**
 * Told how the user left the compliance dialog: closed it, or agreed with its okay button.
 */
interface ComplianceDigiOkayListener {
    fun onCloseClicked()

    fun onOkayClicked()
}
