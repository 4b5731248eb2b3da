/*
 * Stand-in for the maps module of Google Play services (which can't run here), as play-services-maps
 * 17.0.0 sees it: its creator (zze), a map-fragment delegate that gives an empty view and hands over
 * its map (a StandInMap) when asked, and the camera-update and bitmap-descriptor factories that
 * MapsInitializer sets up. Each is a java.lang.reflect.Proxy of the library's interface; a call not
 * answered here does nothing and returns its type's default (false, 0, null).
 */
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

final class MapsModule {
    /** Answers one call: the method's name and its arguments (null when it takes none). */
    interface Answer {
        Object answer(String method, Object[] args) throws Throwable;
    }

    /** zze: zzc makes a map-fragment delegate, zze the camera-update factory, zzf the bitmap-descriptor one. */
    static final zze CREATOR = proxy(zze.class, (method, args) -> {
        switch (method) {
            case "zzc": return mapFragment(ObjectWrapper.unwrap((IObjectWrapper) args[0]));
            // a camera update wraps the position it moves to
            case "zze": return proxy(ICameraUpdateFactoryDelegate.class, (name, callArgs) -> name.equals("newCameraPosition") ? ObjectWrapper.wrap(callArgs[0])
                    : name.equals("newLatLngZoom") ? ObjectWrapper.wrap(CameraPosition.fromLatLngZoom((LatLng) callArgs[0], (float) callArgs[1])) : null);
            // a bitmap descriptor wraps what it was made from
            case "zzf": return proxy(com.google.android.gms.internal.maps.zze.class,
                    (name, callArgs) -> ObjectWrapper.wrap(callArgs == null ? name : callArgs[0]));
            default: return null;
        }
    });

    private static IMapFragmentDelegate mapFragment(Context context) {
        IGoogleMapDelegate map = proxy(IGoogleMapDelegate.class, new StandInMap(context));
        Handler handler = new Handler(Looper.getMainLooper());
        return proxy(IMapFragmentDelegate.class, (method, args) -> {
            switch (method) {
                case "onCreateView":
                    return ObjectWrapper.wrap(new View(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) args[0])).getContext()));
                case "getMap": return map;
                case "isReady": return true;
                case "getMapAsync": // on the main thread, as the module does
                    handler.post(() -> {
                        try {
                            ((zzap) args[0]).zza(map);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }
                    });
                    return null;
                case "onDestroy": handler.removeCallbacksAndMessages(null); return null;
                default: return null;
            }
        });
    }

    static <T> T proxy(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Object result = method.getDeclaringClass() == Object.class ? method.invoke(answer, args) : answer.answer(method.getName(), args);
            Class<?> returns = method.getReturnType();
            return result == null && returns.isPrimitive() && returns != void.class ? Array.get(Array.newInstance(returns, 1), 0) : result;
        }));
    }
}
