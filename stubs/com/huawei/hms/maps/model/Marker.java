/*
 * Stand-in for Huawei Map Kit's Marker: one marker on the stand-in map.
 */
package com.huawei.hms.maps.model;

/**
 * Reads through to its options; no setters.
 */
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }
}
