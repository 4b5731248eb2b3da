/*
 * item is untyped and may be null, so implementers must check and cast it.
 */
package com.evvato.amxremit.interfaces

/**
 * Told when the user picks an item from a list picker; [itemName] is the picker's name.
 */
interface ItemSelectionListener {
    fun onItemSelected(item: Any?, itemName: String?)
}
