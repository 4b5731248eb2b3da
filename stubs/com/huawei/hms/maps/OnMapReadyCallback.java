/*
 * Stand-in for Huawei Map Kit's OnMapReadyCallback.
 */
package com.huawei.hms.maps;

/**
 * Receives the ready map.
 */
public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
