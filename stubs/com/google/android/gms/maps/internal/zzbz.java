/*
 * Stand-in, inside play-services-maps 17.0.0, for its one call for the maps module of Google Play
 * services (which can't run here): the library's zzbz.zza(Context) loads the module's creator (the
 * ICreator it names zze); this one answers with the plain creator of MapsModule. The rest of the
 * library (SupportMapFragment, GoogleMap, MapsInitializer, the factories) runs as published.
 */
package com.google.android.gms.maps.internal;

import android.content.Context;

/**
 * Ignores the context and always hands back the same creator.
 */
public class zzbz {
    public static zze zza(Context context) {
        return MapsModule.CREATOR;
    }
}
