/*
 * Stand-in for Huawei Map Kit's CameraUpdate: a move of the camera to a target and zoom.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;

/**
 * Only an absolute target and zoom.
 */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
