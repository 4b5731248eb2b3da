/*
 * Holds one image address, which Gson reads from the JSON key imageUrl; it stays null when that
 * key is absent.
 */
package com.evvato.amxremit.model;

import com.google.gson.annotations.SerializedName;

/**
 * A promotional image shown once on the landing screen.
 */
public class ArtworkModel {
    @SerializedName("imageUrl")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
