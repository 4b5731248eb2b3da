/*
 * Sends a GET to /config/payment with no body; the callback gets whatever ApiClient reports.
 */
package com.evvato.amxremit.apiclient

/**
 * The payment-page settings: which promotions are on, with their messages and images.
 */
class PaymentStatusRequest {
    fun execute(callback: ApiCallbacks.ApiCallback) {
        ApiClient.send("GET", "/config/payment", null, callback)
    }
}
