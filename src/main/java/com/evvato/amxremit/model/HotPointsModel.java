/*
 * Holds a named place with its coordinates, each read by Gson from the JSON key of the same name.
 */
package com.evvato.amxremit.model;

import com.google.gson.annotations.SerializedName;

/**
 * A place near which the user is notified.
 */
public class HotPointsModel {
    @SerializedName("name")
    private String name;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    @Override
    public String toString() {
        // For example, a name of "Mall" at 25.2, 55.3 gives "Mall (25.2, 55.3)"; a missing name
        // prints as "null" and missing coordinates print as 0.0.
        return name + " (" + latitude + ", " + longitude + ")";
    }
}
