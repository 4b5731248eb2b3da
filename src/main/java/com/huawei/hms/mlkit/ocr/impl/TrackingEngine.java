/*
 * Drives OCR box tracking through string commands passed to run, each mapped onto a
 * TrackingController call. The controller is created by init or lazily by run, and is set to null
 * on release, so the next run call builds a new one. After most commands, run fills the caller's
 * feedback with the tracked text, an availability flag and a TrackerState. Return codes are -4
 * when the JNI flag is false, 201 for a missing command or bitmap, and 0 otherwise.
 */
package com.huawei.hms.mlkit.ocr.impl;

import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.hms.mlkit.ocr.impl.datastructure.FrameInfo;
import com.huawei.hms.mlkit.ocr.impl.text.Text;
import com.huawei.hms.mlkit.ocr.impl.tracking.TrackerState;
import com.huawei.hms.mlkit.ocr.impl.tracking.TrackingResult;
import com.huawei.hms.mlkit.ocr.impl.utils.TrackingUtils;
import com.huawei.hms.mlkit.ocr.impl.utils.VisionImage;

/**
 * TrackingEngine Class
 * <p>
 * OcrTracking engine is the higher level interface to end-users. #run method can be called to track OCR bounding box results
 *
 */

public class TrackingEngine {
    private static final String TAG = TrackingEngine.class.getSimpleName();
    private static final int ENGINE_VERSION = 1;
    private static final String SO_PATH = "cv_lib_tracking.so";
    private static final String JNI_SO_NAME = "jni_tracking";
    private static boolean isLoadJniLib = true;

    private TrackingController trackingController = null;

    public int init() {
        Log.i(TAG, "init is called");
        trackingController = new TrackingController();
        // Returns 0 when the JNI library flag is set and -4 when it is not.
        return isLoadJniLib ? 0 : -4;
    }

    protected int unLoadModel() {
        return 0;
    }

    public int prepare() {
        Log.i(TAG, "prepare is called!");
        return 0;
    }

    public int getVersion() {
        return ENGINE_VERSION;
    }

    private boolean callTracking(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e(TAG, "received image null!");
            return false;
        }

        // The controller's boolean return is not passed back; this method returns true for any
        // non-null bitmap.
        trackingController.track(bitmap);
        return true;
    }

    private boolean updateDetectResultSuccess(Bitmap bitmap, Text ocrResult, TrackingResult feedback) {
        if (bitmap == null) {
            Log.d(TAG, "received image null!");
            trackingController.stopRecordingImages();
            return false;
        }

        // An empty OCR result releases the controller and sets it to null. Callers must therefore
        // stop after a false return, as run does, instead of building feedback.
        if (TrackingUtils.isTextEmpty(ocrResult)) {
            Log.e(TAG, "tracking get empty result");
            trackingController.stopRecordingImages();
            releaseTrackingResources(feedback);
            return false;
        }


        trackingController.updateDetectResult(new FrameInfo(ocrResult, bitmap));
        return true;
    }

    private TrackingResult buildFeedbackTrackingResult() {
        TrackingResult resultToAlgo = new TrackingResult();
        // getTrackingResult must come first because it refreshes both the availability flag and
        // the cached frame that getTrackerState reads. toText is called only when a result is
        // available, which guarantees the frame is non-null.
        FrameInfo feedback = trackingController.getTrackingResult();

        boolean isResultAvailable = trackingController.isTrackingResultAvailable();
        resultToAlgo.setResultAvailable(isResultAvailable);
        if (isResultAvailable) {
            resultToAlgo.setTrackingObject(feedback.toText());
        }

        TrackerState trackerState = trackingController.getTrackerState();
        Log.d(TAG, "tracker state: " + TrackerState.trackerStateToString(trackerState));

        resultToAlgo.setTrackerState(trackerState);
        return resultToAlgo;
    }

    /**
     * Resets the caller's feedback to no result and WAITING_RECORDING_IMAGES, so feedback must not
     * be null; always returns 0.
     */
    private int releaseTrackingResources(TrackingResult feedback) {
        Log.d(TAG, "release tracking resources");
        trackingController.release();
        trackingController = null;

        feedback.setResultAvailable(false);
        feedback.setTrackerState(TrackerState.WAITING_RECORDING_IMAGES);
        return 0;
    }

    public int run(VisionImage inputImage, Text ocrResult, String cmdStr, TrackingResult feedback) {
        if (!isLoadJniLib) {
            Log.e(TAG, "jni lib is not correctly loaded!");
            return -4;
        }
        if (cmdStr == null) {
            Log.e(TAG, "tracking control info is null");
            return 201;
        }
        // Recreates the controller when tracker_release or an empty detect result has set it to
        // null.
        if (trackingController == null) {
            trackingController = new TrackingController();
        }

        if (cmdStr.equals("tracker_track")) {
            Log.d(TAG, "received image");
            if (inputImage == null || inputImage.getBitmap() == null) {
                Log.e(TAG, "input is null");
                return 201;
            }
            callTracking(inputImage.getBitmap());
        } else if (cmdStr.equals("tracker_update_detect_result")) {
            Log.i(TAG, "tracker state: ocr tracking update detect result");
            if (inputImage == null || inputImage.getBitmap() == null) {
                Log.e(TAG, "input is null");
                return 201;
            }
            // A failed update still returns 0 but skips the feedback rebuild at the end, so
            // feedback keeps the values it had, or the reset values if resources were released.
            if(!updateDetectResultSuccess(inputImage.getBitmap(),ocrResult,feedback)){
                Log.d(TAG, "update detect result fail");
                return 0;
            }
        } else if (cmdStr.equals("tracker_start_recording_images")) {
            Log.i(TAG, "tracker state: ocr tracking start recording images");
            if (inputImage == null || inputImage.getBitmap() == null) {
                Log.e(TAG, "input is null");
                return 201;
            }
            Bitmap bitmap = inputImage.getBitmap();
            // Recording is enabled before the bitmap is sent, because track drops frames while
            // sendImage is false; this first bitmap also fixes the image size used by the
            // variation check.
            trackingController.startRecordingImages();
            callTracking(bitmap);
        } else if (cmdStr.equals("tracker_stop_recording")) {
            Log.i(TAG, "ocr tracking stop recording");
            trackingController.stopRecordingImages();
        } else if (cmdStr.equals("tracker_release")) {
            Log.i(TAG, "ocr tracking release");
            // Returns before the feedback rebuild, since the controller is now null.
            return releaseTrackingResources(feedback);
        } else {
            // Unknown commands fall through and still rebuild the feedback from the current
            // controller.
            Log.e(TAG, "ocr tracking received an unknown commend");
        }
        feedback.setTrackingResult(buildFeedbackTrackingResult());
        return 0;
    }
}
