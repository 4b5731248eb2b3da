/*
 * Checks whether an OCR Text has any content. The checks run in order, so getBlocks() is never
 * called on a null Text.
 */
package com.huawei.hms.mlkit.ocr.impl.utils;

import com.huawei.hms.mlkit.ocr.impl.text.Text;

/**
 * Helpers for the tracking engine.
 */
public final class TrackingUtils {
    private TrackingUtils() {
    }

    /**
     * An OCR result is empty when it is null or holds no text block.
     */
    public static boolean isTextEmpty(Text text) {
        return text == null || text.getBlocks() == null || text.getBlocks().isEmpty();
    }
}
