/*
 * Holds two parallel sets of version, force-update, redirect-link and server-down values, one with
 * Bahrain-prefixed names and one unprefixed, all as public mutable fields.
 */
package com.evvato.amxremit.model;

/**
 * The app-version and maintenance details kept in the Realtime Database, per region.
 */
public class AppDetail {
    public int bahrain_app_version;
    public boolean bahrain_force_update;
    public String bahrain_redirection_url;
    public boolean isServerDownBahrain;
    public int app_version;
    public boolean force_update;
    public String redirection_url;
    public boolean isServerDown;

    /**
     * A public no-argument constructor lets reflection-based mappers create the object before they
     * fill its public fields.
     */
    public AppDetail() {
    }
}
