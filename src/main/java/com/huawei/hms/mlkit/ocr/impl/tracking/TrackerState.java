/*
 * Names the tracker's states. trackerStateToString gives a constant's name and turns null into the
 * text null instead of throwing.
 */
package com.huawei.hms.mlkit.ocr.impl.tracking;

/**
 * States of the text tracker.
 */
public enum TrackerState {
    UNKNOW,
    WAITING_RECORDING_IMAGES,
    WAITING_OCR_RESULT,
    TRACKING_NO_RESULT_YET,
    TRACKING_WORKING,
    TRACKING_RESULT_BBOX_SIGNIFICANT_VARIATION,
    TRACKING_RESULT_BBOX_MOVE_OUT_OF_SIGHT_LOT;

    public static String trackerStateToString(TrackerState state) {
        return state == null ? "null" : state.name();
    }
}
