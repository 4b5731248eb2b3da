package pricing

/**
 * The pricing option a customer chose on the send-money page.
 */
class PricingSelection
