/*
 * Wraps one dynamic-pricing option as a row that can render itself as text and report itself as
 * picked. ItemListWrapper calls text when binding and select on a tap. select forwards the
 * option's model and position to the listener.
 */
package adapters

import android.app.Activity
import com.evvato.amxremit.interfaces.DynamicPricingItemSelectedListener
import com.evvato.amxremit.interfaces.PreFlexAmountListener
import com.evvato.amxremit.model.DynamicPricingModel

/**
 * One row of the send-money page's pricing options: the option, its position (from 1), whether
 * it is the one being loaded, and what the page knows to show it (currencies, coupon, rate,
 * delivery time, modes). [ItemListWrapper] shows the rows.
 */
class RateItemAdapter(
    activity: Activity,
    enabled: Boolean,
    val position: Int,
    isLoading: Boolean,
    val listener: DynamicPricingItemSelectedListener,
    val model: DynamicPricingModel,
    destinationCountry: String?,
    couponCode: String?,
    val changedByForeign: Boolean,
    flexListener: PreFlexAmountListener,
    domesticXRate: String?,
    deliveryDuration: String?,
    customerChoiceMode: Int,
    displayMode: Int,
    retryCount: Int,
    feeEnabled: Boolean
) {
    /**
     * The row's text: the rate, the amount received and when it arrives
     */
    fun text(): String {
        // Example: position 2, domXRate 0.385, forAmount 100 and a delivery of 2 hours give "2.
        // 0.385 · 100 · 2 hours". With no breakup and no delivery the text is just "2. ".
        val breakup = model.exRateBreakup
        val delivery = model.trnxRoutingPaths?.estimatedDeliveryDetails?.deliveryDuration
        return "${position}. " + (breakup?.let { "${it.domXRate} · ${it.forAmount}" } ?: "") +
            (if (delivery != null) " · $delivery" else "")
    }

    /**
     * The customer picks this option: the first is the best rate; the amount on the side not
     * entered follows it
     */
    fun select() {
        // changedByForeign is passed through unchanged; the trailing false and "N" are the same
        // for every row.
        listener.onDynamicPriceSelected(position == 1, position, model, changedByForeign, false, "N")
    }
}
