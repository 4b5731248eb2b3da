/*
 * One callback for each button, and neither is given any argument.
 */
package com.evvato.amxremit.interfaces

/**
 * The two buttons of a flashbar or confirm dialog.
 */
interface FlashbarButtonClickListener {
    fun onPositiveBtnClicked()

    fun onNegativeBtnClicked()
}
