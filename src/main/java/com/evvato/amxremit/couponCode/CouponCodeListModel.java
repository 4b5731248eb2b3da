/*
 * A Serializable holder of one coupon's code and description. couponCode can be read and set,
 * while description can only be read.
 */
package com.evvato.amxremit.couponCode;

/**
 * A coupon the customer can apply.
 */
public class CouponCodeListModel implements java.io.Serializable {
    private String couponCode;
    private String description;

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getDescription() {
        return description;
    }
}
