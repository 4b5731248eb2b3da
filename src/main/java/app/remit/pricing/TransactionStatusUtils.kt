/*
 * Sorts a gateway category into three outcomes and a user message. Both functions first uppercase
 * the input with Kotlin's locale-independent uppercase, so "approved" and "APPROVED" match alike.
 */
package app.remit.pricing

/**
 * Reads a payment gateway's result category: whether the payment succeeded, is still pending or
 * failed, and the message for the user.
 */
object TransactionStatusUtils {
    private val SUCCESS = setOf("CAPTURED", "APPROVED", "SUCCESS")
    private val PENDING = setOf("PENDING", "INITIATED", "IN_PROCESS", "HOST_TIMEOUT")

    /**
     * "SUCCESS", "PENDING" or "FAILED"
     */
    @JvmStatic
    fun getTransactionStatus(category: String): String = when (category.uppercase()) {
        in SUCCESS -> "SUCCESS"
        in PENDING -> "PENDING"
        else -> "FAILED"
    }

    /**
     * The HOST_TIMEOUT branch must stay above the PENDING set, which also contains it; otherwise a
     * timeout gets the general processing message. Any unlisted category, including an empty one,
     * gets the last message.
     */
    @JvmStatic
    fun getTransactionErrorMessage(category: String): String = when (category.uppercase()) {
        in SUCCESS -> "Payment received"
        "HOST_TIMEOUT" -> "The bank has not answered yet"
        in PENDING -> "The payment is being processed"
        "NOT_CAPTURED" -> "The bank did not capture the payment"
        "DECLINED" -> "The bank declined the payment"
        "CANCELED", "CANCELLED" -> "The payment was cancelled"
        else -> "The payment could not be completed"
    }
}
