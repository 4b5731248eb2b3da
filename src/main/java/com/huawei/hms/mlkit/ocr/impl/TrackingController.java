/*
 * Turns OCR detection results and camera bitmaps into tracking state through a single
 * TrackingLoop. updateDetectResult starts tracking from an OCR frame, and startRecordingImages
 * opens the gate that lets track() queue bitmaps. getTrackingResult pulls the latest tracked frame
 * and refreshes the availability flag and the cached frame that getTrackerState reads. Because
 * that cache changes only in getTrackingResult, callers should fetch the result before asking for
 * the state.
 */
package com.huawei.hms.mlkit.ocr.impl;

import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.hms.mlkit.ocr.impl.datastructure.FrameInfo;
import com.huawei.hms.mlkit.ocr.impl.datastructure.OcrImage;
import com.huawei.hms.mlkit.ocr.impl.datastructure.OcrRotatedRect;
import com.huawei.hms.mlkit.ocr.impl.datastructure.OcrTextLine;
import com.huawei.hms.mlkit.ocr.impl.exceptions.TrackingException;
import com.huawei.hms.mlkit.ocr.impl.tracking.TrackerState;

public class TrackingController {
    private static final String TAG = TrackingController.class.getSimpleName();

    private TrackingLoop trackingLoop = new TrackingLoop();

    private volatile boolean isRecordingImageStarted = false;
    private volatile boolean isOcrResultUpdated = false;
    /**
     * Refreshed only by getTrackingResult and read by getTrackerState, so the state describes the
     * last result pulled, not the newest one in the loop.
     */
    private FrameInfo latestTrackedFrameInfo = null;
    private boolean isFirstImage = true;

    /**
     * Taken from the first bitmap passed to track and kept from then on; they stay -1 until that
     * bitmap arrives.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    private volatile boolean sendImage = false;
    private volatile boolean isTrackingResultAvailable = false;

    public void release() {
        isRecordingImageStarted = false;
        sendImage = false;
        trackingLoop.stopFramesAccumulation();
        trackingLoop.shutdown();
    }

    public boolean updateDetectResult(FrameInfo frameInfo) {
        Log.d(TAG, "get ocr result at image " + getCurrentResultID());
        // Clearing the flag makes stopRecordingImages a no-op until startRecordingImages is called
        // again. isOcrResultUpdated is set only after tracking starts without a TrackingException,
        // and no shown code clears it.
        isRecordingImageStarted = false;
        try {
            trackingLoop.startTracking(frameInfo);
        } catch (TrackingException e) {
            Log.d(TAG, "TrackingException caught!");
            return false;
        }
        isOcrResultUpdated = true;
        return true;
    }

    public boolean track(Bitmap bitmap) {
        // sendImage is set only by startRecordingImages and cleared by release, so frames arriving
        // outside that window are dropped with a false return.
        if (!sendImage) {
            Log.d(TAG, "image received, but tracking is not working");
            return false;
        }
        if (isFirstImage) {
            isFirstImage = false;
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }
        trackingLoop.addFrameToTrack(new OcrImage(bitmap));
        return true;
    }

    public void stopRecordingImages() {
        if (!isRecordingImageStarted) {
            return;
        }
        isRecordingImageStarted = false;
        trackingLoop.stopFramesAccumulation();
    }

    public boolean startRecordingImages() {
        Log.d(TAG, "start recording image " + getCurrentResultID());
        isRecordingImageStarted = true;
        sendImage = true;
        trackingLoop.startFramesAccumulation();
        return true;
    }

    public FrameInfo getTrackingResult() {
        // A result counts as available only when a frame exists and it has at least one rotated
        // rect; a null frame, null rects or an empty array all clear the flag.
        latestTrackedFrameInfo = trackingLoop.getFrameOut();
        if (latestTrackedFrameInfo == null) {
            Log.d(TAG, "feedback " + getCurrentResultID() + " is null");
            isTrackingResultAvailable = false;
        } else {
            OcrRotatedRect[] rects = latestTrackedFrameInfo.getRotatedRects();
            if (rects == null) {
                Log.d(TAG, "OcrRotatedRect" + getCurrentResultID() + " is null");
                isTrackingResultAvailable = false;
            } else if (rects.length > 0) {
                isTrackingResultAvailable = true;
            } else {
                Log.d(TAG, "OcrRotatedRect " + getCurrentResultID() + " is zero");
                isTrackingResultAvailable = false;
            }
        }
        return latestTrackedFrameInfo;
    }

    /**
     * Checks run in order: a failed variation check wins over low coverage, so the coverage query
     * is skipped when too many lines have drifted.
     */
    private TrackerState checkTracking(FrameInfo trackingFrameInfo) {

        if (!checkTrackingVariationRate(trackingFrameInfo)) {
            Log.d(TAG, "image" + getCurrentResultID() + " checkTrackingVariationRate failed");
            return TrackerState.TRACKING_RESULT_BBOX_SIGNIFICANT_VARIATION;
        }

        if (trackingLoop.hasInsufficientCoverage()) {
            Log.w(TAG, "image" + getCurrentResultID() + " hasInsufficientCoverage");
            return TrackerState.TRACKING_RESULT_BBOX_MOVE_OUT_OF_SIGHT_LOT;
        }

        return TrackerState.TRACKING_WORKING;
    }

    private boolean checkTextLineSignificantVariation(OcrRotatedRect trackedRect, OcrRotatedRect ocrRect) {
        float trackX = trackedRect.center.x;
        float trackY = trackedRect.center.y;
        float ocrX = ocrRect.center.x;
        float ocrY = ocrRect.center.y;

        // Center shift is limited to a quarter of the longer image side. For example, with a
        // 1920x1080 image, maxDis is 480, so a center moving 481 px on either axis counts as
        // significant. While the sizes are still -1, maxDis is 0.
        int maxSide = imageWidth > imageHeight? imageWidth : imageHeight;
        int maxDis = (int)(maxSide * 0.25);
        if(Math.abs(trackX - ocrX) > maxDis){
            Log.d(TAG, "x moves more than: " + maxDis);
            return true;
        }
        if(Math.abs(trackY - ocrY) > maxDis){
            Log.d(TAG, "y moves more than: " + maxDis);
            return true;
        }

        float ocrW = ocrRect.size.width;
        float ocrH = ocrRect.size.height;
        float trackW = trackedRect.size.width;
        float trackH = trackedRect.size.height;
        // A zero tracked width or height counts as significant before dividing. Otherwise width
        // and height must each stay within a factor of 2.4. For example, an OCR width of 100
        // against a tracked width of 30 gives a ratio of 3.33, which is significant.
        if(trackW == 0){
            return  true;
        }
        double rateW = ocrW / trackW;
        if(rateW > 2.4 || rateW < 1 / 2.4){
            return true;
        }
        if(trackH == 0){
            return  true;
        }
        double rateH = ocrH / trackH;
        if(rateH > 2.4 || rateH < 1 / 2.4){
            return true;
        }
        return false;
    }

    private boolean checkTrackingVariationRate(FrameInfo trackingFrameInfo) {
        if(trackingFrameInfo.getTrackedLocations() != null){
            // Tracked rect i is paired with text line i, so there must be at least as many text
            // lines as tracked locations.
            OcrTextLine[] textLines = trackingFrameInfo.getTextBlock().getTextLines();
            int nbBoxes = trackingFrameInfo.getTrackedLocations().length;
            int inRangeBoxCount = 0;
            for (int i = 0; i < nbBoxes; i++) {
                OcrRotatedRect trackedRect = trackingFrameInfo.getTrackedLocations()[i];
                OcrRotatedRect ocrRect = textLines[i].getMinAreaRect();
                boolean movedOutOfRange = checkTextLineSignificantVariation(trackedRect,ocrRect );
                if (!movedOutOfRange) {
                    inRangeBoxCount += 1;
                }
            }
            // At least half of the boxes must stay in range. For example, with 5 boxes the
            // threshold is 2.5, so 3 must pass; with 0 boxes the check passes. A null
            // tracked-locations array also passes.
            double minInRangeBoxCount = trackingFrameInfo.getTrackedLocations().length * 0.5;
            boolean enoughInRange = inRangeBoxCount >= minInRangeBoxCount;
            if(enoughInRange){
                Log.d(TAG, "image " + getCurrentResultID() + " moved a lot");
            }
            return enoughInRange;
        }
        Log.e(TAG, "image " + getCurrentResultID() + " have null trackedLocations");
        return true;
    }

    private long getCurrentResultID(){
        // Returns -1 when there is no result frame or it has no image, and is used only for log
        // messages.
        FrameInfo currentTrackingFrameInfo = trackingLoop.getFrameOut();
        if(currentTrackingFrameInfo == null){
            return -1;
        }
        if(currentTrackingFrameInfo.getOcrImage() == null){
            return -1;
        }
        return trackingLoop.getFrameOut().getOcrImage().getImageID();
    }

    /**
     * States are checked in order: not recording, then no OCR result yet, then no tracked frame
     * pulled yet; only after all three does checkTracking judge the tracked boxes.
     */
    public TrackerState getTrackerState() {
        if (!sendImage) {
            return TrackerState.WAITING_RECORDING_IMAGES;
        }
        if (!isOcrResultUpdated) {
            return TrackerState.WAITING_OCR_RESULT;
        }
        if (latestTrackedFrameInfo == null) {
            return TrackerState.TRACKING_NO_RESULT_YET;
        }
        return checkTracking(latestTrackedFrameInfo);
    }

    public boolean isTrackingResultAvailable() {
        return isTrackingResultAvailable;
    }

}
