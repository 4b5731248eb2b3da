/*
 * Interleaves asynchronous OCR with frame-by-frame text tracking. trackText checks its inputs and
 * then releases, forces OCR, or calls setFrame. With autoRestartOCR set, setFrame reads the
 * tracker state left by the previous frame to choose between tracking and starting OCR. OCR runs
 * on a single-thread executor over a private copy of the frame. Its callback clears isOCRWorking,
 * sets the next allowed OCR time, and hands the text (or a stop, on error) back to the tracker, so
 * these fields and lastBitmap are shared with the callback.
 */
package com.huawei.hms.mlkit.ocr.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.hms.mlkit.ocr.impl.text.Text;
import com.huawei.hms.mlkit.ocr.impl.tracking.TextTrackingParam;
import com.huawei.hms.mlkit.ocr.impl.tracking.TrackerState;
import com.huawei.hms.mlkit.ocr.impl.tracking.TrackingResult;
import com.huawei.hms.mlkit.ocr.impl.utils.VisionCallback;
import com.huawei.hms.mlkit.ocr.impl.utils.VisionImage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class OcrAndTracker {

	public enum MovementDecision {
		IDEL, TRACK, OCR
	}

	private static final String TAG = "OcrAndTracker";

	/**
	 * Milliseconds that automatic OCR must wait after the previous result arrives.
	 */
	private static final long OCR_MIN_TIME_GAP = 300L;

	private AtomicReference<TextTrackingParam> config = new AtomicReference<>();

	private FocusShootOCREngine ocrEngine;

	private ExecutorService ocrExecutor = Executors.newSingleThreadExecutor();

	private TrackingEngine trackingEngine;

	private boolean autoRestartOCR = true;

	private TrackerState trackerState = null;

	private boolean isOCRWorking = false;

	private boolean needToOCR = false;

	/**
	 * Earliest time for automatic OCR; it is Long.MAX_VALUE while OCR runs, so the time check
	 * blocks until onResult resets it.
	 */
	private long nextOCRTimeStamp = 0;

	/**
	 * Written by every runTracking call and read by setFrame on the next frame to choose the next
	 * step.
	 */
	private TrackingResult latestTrackerFeedback = null;

	private Bitmap lastBitmap = null;

	private VisionCallback<Text> mTextVisionCallback = null;

	OcrAndTracker(Context context, FocusShootOCREngine textDetector, boolean autoRestartOCR) {
		ocrEngine = textDetector;
		trackingEngine = new TrackingEngine();
		trackingEngine.init();
		this.autoRestartOCR = autoRestartOCR;
	}

	/**
	 * Starts frame recording in the tracker, then copies the frame into lastBitmap, recycling the
	 * previous copy, because onResult later applies the OCR text against that copy. Returns the
	 * tracking status, not an OCR outcome.
	 */
	private int callOcr(VisionImage image, TextTrackingParam config, TrackingResult trackerFeedback) {
		int trackResult = runTracking(image, trackerFeedback, "tracker_start_recording_images");
		isOCRWorking = true;
		nextOCRTimeStamp = Long.MAX_VALUE;
		Bitmap bitmap = image.getBitmap();
		if (lastBitmap != null) {
			lastBitmap.recycle();
			lastBitmap = null;
		}
		Log.d(TAG, "callOcr ");
		lastBitmap = bitmap.copy(bitmap.getConfig(), true);
		this.config.set(config);
		initTextVisionCallback();

		final VisionImage visionImage = VisionImage.fromBitmap(lastBitmap);
		final int language = config.getLanguage();
		// This Thread is never started; the executor only calls its run method, so OCR jobs run
		// one at a time.
		Thread textThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ocrEngine.run(visionImage, language, mTextVisionCallback);
			}
		});
		ocrExecutor.submit(textThread);
		return trackResult;
	}

	/**
	 * Returns only TRACK or OCR, and OCR only when the tracker state allows it and the time gap
	 * has passed.
	 */
	private MovementDecision decideMovement(TrackingResult feedback) {
		updateState(feedback);
		if (!needToOCR) {
			Log.d(TAG, "decideMovement decide track don't need to ocr");
			return MovementDecision.TRACK;
		}
		if (!isTimeThresholdAllowToOCR()) {
			Log.d(TAG, "decideMovement decide track need to ocr but time blocked");
			return MovementDecision.TRACK;
		}
		Log.d(TAG, "decideMovement decide ocr");
		return MovementDecision.OCR;
	}

	private void initTextVisionCallback() {
		if (mTextVisionCallback == null) {
			mTextVisionCallback = new VisionCallback<Text>() {
				@Override
				public void onProcessing(float progress) {

				}

				@Override
				public void onResult(Text result) {
					isOCRWorking = false;
					// The next automatic OCR may start 300 ms after this result.
					nextOCRTimeStamp = System.currentTimeMillis() + OCR_MIN_TIME_GAP;
					Log.d(TAG, "focus ocr result callback");
					TrackingResult feedback = new TrackingResult();
					feedback.setTrackingObject(result);
					runTracking(VisionImage.fromBitmap(lastBitmap), feedback, "tracker_update_detect_result");
				}

				@Override
				public void onError(int error) {
					isOCRWorking = false;
					Log.d(TAG, "focus ocr error callback " + error);
					TrackingResult nullFeedback = new TrackingResult();
					runTracking(null, nullFeedback, "tracker_stop_recording");
				}
			};
		}
	}

	private boolean isTimeThresholdAllowToOCR() {
		if (nextOCRTimeStamp < System.currentTimeMillis()) {
			return true;
		}
		Log.d(TAG, "ocr calling too frequent");
		return false;
	}

	/**
	 * OCR is wanted unless OCR is already running or the tracker is in one of the three listed
	 * states.
	 */
	private boolean needToOCRByTrackingState() {
		if (isOCRWorking) {
			return false;
		}
		switch (trackerState) {
		case TRACKING_NO_RESULT_YET:
		case TRACKING_WORKING:
		case WAITING_OCR_RESULT:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Actions that take an image give the engine an immutable copy of the bitmap, while release
	 * and stop give no image. An unknown action returns 200 without calling the engine. The result
	 * is kept as latestTrackerFeedback and is also attached to feedback when one is given.
	 */
	private int runTracking(VisionImage image, TrackingResult feedback, String action) {
		Log.d(TAG, "start control tracking process " + action);
		TrackingResult trackingResult = new TrackingResult();
		Text ocrResult = null;
		VisionImage imageCopy = null;
		Bitmap bitmap = null;
		switch (action) {
		case "tracker_update_detect_result":
			if (feedback != null) {
				ocrResult = feedback.getTrackingObject();
			}
			bitmap = image.getBitmap();
			imageCopy = VisionImage.fromBitmap(bitmap.copy(bitmap.getConfig(), false));
			break;
		case "tracker_track":
		case "tracker_start_recording_images":
			bitmap = image.getBitmap();
			imageCopy = VisionImage.fromBitmap(bitmap.copy(bitmap.getConfig(), false));
			break;
		case "tracker_release":
		case "tracker_stop_recording":
			break;
		default:
			return 200;
		}

		int status = trackingEngine.run(imageCopy, ocrResult, action, trackingResult);
		latestTrackerFeedback = trackingResult;
		if (feedback != null) {
			feedback.setTrackingResult(trackingResult);
		}
		return status;
	}

	/**
	 * Without autoRestartOCR every frame is only tracked; with it, the first frame is tracked
	 * because no feedback exists yet.
	 */
	private int setFrame(VisionImage image, TextTrackingParam config, TrackingResult trackerFeedback) {
		if (autoRestartOCR) {
			MovementDecision decision = MovementDecision.TRACK;
			if (latestTrackerFeedback != null) {
				decision = decideMovement(latestTrackerFeedback);
			}
			switch (decision) {
			case OCR:
				Log.d(TAG, "tracking movement ocr");
				return callOcr(image, config, trackerFeedback);
			case TRACK:
				Log.d(TAG, "tracking movement track");
				return runTracking(image, trackerFeedback, "tracker_track");
			case IDEL:
				Log.d(TAG, "tracking movement idle");
				return 0;
			default:
				return 200;
			}
		}
		return runTracking(image, trackerFeedback, "tracker_track");
	}

	private void updateState(TrackingResult feedback) {
		if (feedback == null) {
			Log.d(TAG, "tracker_state is null");
			trackerState = TrackerState.UNKNOW;
		} else {
			trackerState = feedback.getTrackerState();
			Log.d(TAG, "Tracking State " + TrackerState.trackerStateToString(trackerState));
		}
		needToOCR = needToOCRByTrackingState();
		Log.d(TAG, "needToOCR: " + needToOCR);
	}

	/**
	 * Ignores the time gap and the tracker state; returns 2002 while OCR runs and otherwise 0,
	 * whatever the tracking status was.
	 */
	public int forceOcr(VisionImage image, TrackingResult trackerFeedback, TextTrackingParam config) {
		if (isOCRWorking) {
			Log.d(TAG, "forceRestartOCR called while ocr is running!");
			return 2002;
		} else {
			callOcr(image, config, trackerFeedback);
			return 0;
		}
	}

	public int prepare() {
		return trackingEngine.prepare();
	}

	/**
	 * Shuts down the OCR executor, so this object cannot run OCR again afterwards. The last frame
	 * is recycled on the OCR executor, after an OCR still running has handed it to the tracker.
	 */
	public int release(VisionImage image, TrackingResult feedback) {
		int status = runTracking(image, feedback, "tracker_release");
		ocrExecutor.submit(new Runnable() {
			@Override
			public void run() {
				if (lastBitmap != null && !lastBitmap.isRecycled()) {
					lastBitmap.recycle();
				}
			}
		});
		ocrExecutor.shutdown();
		return status;
	}

	/**
	 * A missing engine or config returns 201, release takes priority over forced OCR, and only
	 * after both does the normal decision run.
	 */
	int trackText(VisionImage image, TrackingResult trackerFeedback, TextTrackingParam config) {
		if (ocrEngine == null || config == null) {
			Log.e(TAG, " TextDetector or tracking parameter is null");
			return 201;
		}
		if (config.getTrackingRelease() != 0) {
			Log.d(TAG, "release tracking cached images");
			return release(image, trackerFeedback);
		}

		if (config.getIsForceOcr() != 0) {
			Log.d(TAG, "force detect text in image");
			int status = forceOcr(image, trackerFeedback, config);
			if (status == 2002) {
				Log.e(TAG, "ocr is working, cannot process now");
			}
			return status;
		}
		return setFrame(image, config, trackerFeedback);
	}
}
