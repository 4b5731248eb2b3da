/*
 * Implementers receive the option that a row refers to. Only onDynamicPriceSelected requires a
 * non-null model; the better-rate and retain-rate callbacks accept null.
 */
package com.evvato.amxremit.interfaces

import com.evvato.amxremit.model.DynamicPricingModel

/**
 * The choices on the rows of pricing options: an option picked, a better rate taken or refused,
 * the info button, the close button.
 */
interface DynamicPricingItemSelectedListener {
    fun onAddBetterRateSelected(mDynamicPricingModel: DynamicPricingModel?)

    fun onCloseClicked(v: Boolean, b: Boolean)

    /**
     * Carries the row's position and flags along with the option, and customerChoice as text.
     */
    fun onDynamicPriceSelected(isBestRate: Boolean, selectedPosition: Int, mDynamicPricingModel: DynamicPricingModel,
                               isEnabled: Boolean, showErrorDialog: Boolean, customerChoice: String)

    fun onDynamicPricingInfoClicked(beneExists: Boolean)

    fun onRetainOriginalRateSelected(mDynamicPricingModel: DynamicPricingModel?)
}
