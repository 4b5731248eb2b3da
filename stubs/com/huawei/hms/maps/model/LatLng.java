/*
 * Stand-in for Huawei Map Kit's LatLng: a point in degrees.
 */
package com.huawei.hms.maps.model;

/**
 * A latitude and longitude pair.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
