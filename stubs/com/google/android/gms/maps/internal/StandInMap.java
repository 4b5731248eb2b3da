/*
 * Stand-in for the map of the maps module of Google Play services (which can't run here), behind
 * play-services-maps' GoogleMap: keeps what it is told (markers, style, UI settings, camera,
 * location layer) instead of drawing it. Like the Huawei map stand-in, the location layer stays off
 * while the app holds no location permission.
 */
package com.google.android.gms.maps.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records map calls in memory: answer dispatches by method name, addMarker returns a proxy that
 * reads back only position, title and snippet, and unknown calls give null.
 */
public final class StandInMap implements MapsModule.Answer {
    private static StandInMap latest;
    private final Context context;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final Map<String, Boolean> uiSettings = new HashMap<>();
    private final IUiSettingsDelegate uiSettingsDelegate = MapsModule.proxy(IUiSettingsDelegate.class, (method, args) ->
            method.startsWith("set") ? uiSettings.put(method.substring(3), (Boolean) args[0])
                    : method.startsWith("is") ? uiSettings.getOrDefault(method.substring(2), true) : null);
    private MapStyleOptions mapStyle;
    private CameraPosition cameraPosition;
    private boolean myLocationEnabled;

    StandInMap(Context context) {
        this.context = context;
        latest = this;
    }

    /** The map of the map fragment made last (stand-in record). */
    public static StandInMap latest() {
        return latest;
    }

    /** The markers added, as they were given (stand-in record). */
    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The style last applied, or null (stand-in record). */
    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    @Override
    public Object answer(String method, Object[] args) {
        switch (method) {
            case "addMarker":
                MarkerOptions options = (MarkerOptions) args[0];
                markers.add(options);
                return MapsModule.proxy(zzt.class, (name, callArgs) -> name.equals("getPosition") ? options.getPosition()
                        : name.equals("getTitle") ? options.getTitle() : name.equals("getSnippet") ? options.getSnippet() : null);
            // Always true, though GoogleMap.setMapStyle returns false when the style has parse
            // problems.
            case "setMapStyle": mapStyle = (MapStyleOptions) args[0]; return true;
            case "getUiSettings": return uiSettingsDelegate;
            case "setMyLocationEnabled":
                // GoogleMap throws SecurityException without permission and also accepts coarse
                // location; here only fine location counts and the call never throws.
                myLocationEnabled = (boolean) args[0] && ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                return null;
            case "isMyLocationEnabled": return myLocationEnabled;
            case "moveCamera": case "animateCamera":
                cameraPosition = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                return null;
            case "getCameraPosition": return cameraPosition;
            default: return null;
        }
    }
}
