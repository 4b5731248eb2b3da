package com.evvato.amxremit.couponCode

/**
 * A coupon code of the foreign-currency cart.
 */
data class CouponCodeFxOrderListModel(val couponCode: String)
