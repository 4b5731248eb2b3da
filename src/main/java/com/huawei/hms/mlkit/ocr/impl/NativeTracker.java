/*
 * Instance wrapper that forwards tracker creation, per-frame update and release to
 * FocusShootOCREngine, passing the long handle from initializeTracker to the other two calls.
 */
package com.huawei.hms.mlkit.ocr.impl;

import android.graphics.Bitmap;

public class NativeTracker {
    public long initializeTracker(Bitmap bitmap, float[] blocks, float[] params) {
        return FocusShootOCREngine.initializeTracker(bitmap, blocks, params);
    }

    public float[] updateTracker(long nativeTrackerHandle, Bitmap bitmap) {
        return FocusShootOCREngine.updateTracker(nativeTrackerHandle, bitmap);
    }

    public void releaseTracker(long nativeTrackerHandle) {
        FocusShootOCREngine.releaseTracker(nativeTrackerHandle);
    }
}
