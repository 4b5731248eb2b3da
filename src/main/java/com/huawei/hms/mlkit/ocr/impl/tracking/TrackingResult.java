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

    public void setTrackerState (TrackerState s) {
        state = s;
    }

    public void setTrackingObject(Text r) {
        result = r;
    }

    /**
     * Copies all three fields from r. A null r leaves this object unchanged. The Text is shared by
     * reference, not copied.
     */
    public void setTrackingResult(TrackingResult r) {
        if (r != null) {
            setResultAvailable(r.getResultAvailable());
            setTrackerState(r.getTrackerState());
            setTrackingObject(r.getTrackingObject());
        }
    }

    /**
     * The result is marked available only when r is non-null. A null r keeps the default false and
     * still stores s.
     */
    public TrackingResult(Text r, TrackerState s) {
        if (r != null) {
            isResultAvailable = true;
        }
        result = r;
        state = s;
    }
}
