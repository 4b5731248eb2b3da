/*
 * onPreFlexAmountRecieved always gets a non-null amount and message, while the intermediate
 * callback may get null JSON values. hasError marks a failure in both.
 */
package com.evvato.amxremit.interfaces

import org.json.JSONObject

/**
 * Told of the amounts a bank's extra (flex) fields give, before and while they are filled in.
 */
interface PreFlexAmountListener {
    fun onPreFlexAmountRecieved(maxLimit: String?, flexValues: String?, amount: JSONObject, hasError: Boolean,
                                shouldDismiss: Boolean, message: String)

    fun onIntermediateFlexAmountRecieved(amount: JSONObject?, extraParam: JSONObject?, hasError: Boolean)
}
