package com.huawei.hms.mlkit.ocr.impl.tracking;

import com.huawei.hms.mlkit.ocr.impl.text.Text;

public class TrackingResult {
    private boolean isResultAvailable = false;
    private Text result = null;
    private TrackerState state = TrackerState.UNKNOW;

    public TrackingResult() {
    }

    public boolean getResultAvailable() {
        return isResultAvailable;
    }

    public TrackerState getTrackerState() {
        return state;
    }

    public Text getTrackingObject() {
        return result;
    }

    public void setResultAvailable(boolean available) {
        isResultAvailable = available;
    }

    public void setTrackerState (TrackerState trackerState) {
        state = trackerState;
    }

    public void setTrackingObject(Text trackingObject) {
        result = trackingObject;
    }

    /**
     * Copies all three fields from trackingResult. A null trackingResult leaves this object
     * unchanged. The Text is shared by reference, not copied.
     */
    public void setTrackingResult(TrackingResult trackingResult) {
        if (trackingResult != null) {
            setResultAvailable(trackingResult.getResultAvailable());
            setTrackerState(trackingResult.getTrackerState());
            setTrackingObject(trackingResult.getTrackingObject());
        }
    }

    /**
     * The result is marked available only when text is non-null. A null text keeps the default
     * false and still stores trackerState.
     */
    public TrackingResult(Text text, TrackerState trackerState) {
        if (text != null) {
            isResultAvailable = true;
        }
        result = text;
        state = trackerState;
    }
}
