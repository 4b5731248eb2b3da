package com.huawei.hms.mlkit.ocr.impl;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import com.huawei.hms.mlkit.ocr.impl.datastructure.FrameInfo;
import com.huawei.hms.mlkit.ocr.impl.datastructure.OcrImage;
import com.huawei.hms.mlkit.ocr.impl.datastructure.OcrRotatedRect;
import com.huawei.hms.mlkit.ocr.impl.datastructure.OcrTextBlock;
import com.huawei.hms.mlkit.ocr.impl.datastructure.OcrTextElement;
import com.huawei.hms.mlkit.ocr.impl.datastructure.OcrTextLine;
import com.huawei.hms.mlkit.ocr.impl.datastructure.TrackingFrameBuffer;
import com.huawei.hms.mlkit.ocr.impl.exceptions.TrackingException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tracker Class
 * <p>
 * Tracker class is one of the most important classes of the package, encapsulating the tracking logic
 * Tracker has a TrackerFrameBuffer for communication between producer and consumer; the consumer is usually the tracking running thread
 * frames with bounding box locations to be tracked are inserted into TrackerFrameBuffer by calling addFrame()
 * The #track method pulls input frames from TrackerFrameBuffer. After processing, it sends result frame to TrackerFrameBuffer
 * The end-user class can call getFrameOut() to pull result frames from TrackerFrameBuffer
 */

class Tracker {
    /**
     * Constructing a Tracker increments the used counter of the initial image; stop() decrements
     * it, but only when a native tracker was started. Frames are tracked at half resolution, and
     * results are scaled back by 2.
     */
    private static final String TAG = Tracker.class.getSimpleName();
    /* Indicate whether the track thread stops due to tracking failures */
    private boolean isTrackingFailure = false;
    /* Tracker address pointer, used to access C++ class */
    private long nativeTrackerAddress = -1;
    /* Atomic reference holds copies of frames to be tracked*/
    private AtomicReference<OcrImage> ocrImageAtomic = new AtomicReference<>();
    /* Initial frame holds the original image and list of input bounding boxes to be tracked */
    private final FrameInfo initialFrameInfo;
    /* TrackerFrameBuffer holds the input frames and result bounding boxes. Used for communication between producer and consumer */
    private final TrackingFrameBuffer trackingFrameBuffer;
    private final NativeTracker nativeTracker;
    private final Object monitor = new Object();
    // Used to decide whether to swap the initial picture
    private volatile boolean isBlockedByTakingImage = false;
    // Used to block track method before swapping
    private volatile boolean setBlock = false;


    /**
     * Constructor
     *
     * @param initialFrameInfo    FrameInfo for the 1st frame which serves to define the 4-corner locations of the bounding boxes to be tracked
     * @param trackingFrameBuffer Instance of producer-consumer buffer class which stores input frames to be tracked and output bounding boxes
     */
    Tracker(FrameInfo initialFrameInfo, TrackingFrameBuffer trackingFrameBuffer) {
        Log.d(TAG, "image " + initialFrameInfo.getOcrImage().getImageID() + " is used as initial Frame");
        // This increment is balanced by reduceUsedCounter() in stop(), so the initial image stays
        // in use while this tracker may still need it.
        initialFrameInfo.getOcrImage().addUsedCounter();
        this.initialFrameInfo = initialFrameInfo;
        this.trackingFrameBuffer = trackingFrameBuffer;
        nativeTracker = new NativeTracker();
    }

    public void addFrame(OcrImage ocrImage) {
        trackingFrameBuffer.addFrame(ocrImage);
    }

    public FrameInfo getFrameOut() {
        return trackingFrameBuffer.getResult();
    }

    /**
     * Get current frames count in the tracking buffer queue
     *
     * @return frames count
     */
    public int getQueueSize() {
        return trackingFrameBuffer.getQueueSize();
    }

    public long getTrackerID() {
        return nativeTrackerAddress;
    }

    public boolean getTrackingFailure() {
        return isTrackingFailure;
    }

    public boolean hasInsufficientCoverage() {
        // The native side reports the share of tracked area still in view; below 0.35 (35%) the
        // coverage counts as insufficient.
        return FocusShootOCREngine.getCoverageLeft(nativeTrackerAddress) < 0.35;
    }

    public boolean isBlockedByTakingImage(){
        return isBlockedByTakingImage;
    }

    public void setBlockTakeImage() {
        setBlock = true;
    }

    public void setTrackingFailure(boolean isTrackingFailure) {
        this.isTrackingFailure = isTrackingFailure;
    }

    /**
     * Method to get tracker ready initializing C++ tracker, tracker frame buffer, supplied by an initial frame.
     *
     * @throws TrackingException to be thrown when native tracker initialization failed
     */
    private void start() throws TrackingException {

        // The native tracker works on half-size bitmaps, so the boxes below are scaled by 0.5 to
        // match, and results are scaled by 2.0 in track().
        Bitmap initBitmap = initialFrameInfo.getOcrImage().getHalfSizeBitmap();

        OcrTextBlock textBlock = initialFrameInfo.getTextBlock();
        Objects.requireNonNull(textBlock);
        OcrRotatedRect[] clockWiseBBoxes = textBlock.getMinAreaRects();
        // Example: a rect centered at (800, 400) with size 200x40 becomes (400, 200) with size
        // 100x20.
        OcrRotatedRect[] scaledLocations = GeometryUtils.scaleAllRects(clockWiseBBoxes, 0.5f);

        List<Float> trackWordLocationsList = new ArrayList<>();
        float[] flattenedBBoxes = GeometryUtils.rotatedRectsToFlat(scaledLocations);
        OcrTextLine[] textLines = textBlock.getTextLines();
        /* Corner coordinates of every word, flattened as x, y pairs */
        for (OcrTextLine textLine : textLines) {
            List<OcrTextElement> elements = textLine.getElements();
            for (OcrTextElement element : elements) {
                PointF[] wordLocations = element.getCornerPoints();
                for (PointF point : wordLocations) {
                    trackWordLocationsList.add(point.x);
                    trackWordLocationsList.add(point.y);
                }
            }
        }
        float[] trackWordLocations = new float[trackWordLocationsList.size()];
        for(int i = 0; i < trackWordLocationsList.size(); i++){
            trackWordLocations[i] = trackWordLocationsList.get(i);
        }

        Log.e(TAG, "track word locations is " + trackWordLocations.length);

        /* Real initialization actions are performed inside nativeTracker.initializeTracker method */
        Log.d(TAG, "Tracking calling native function!");
        // A negative return means initialization failed. Every address check in this class relies
        // on that.
        nativeTrackerAddress = nativeTracker.initializeTracker(initBitmap, flattenedBBoxes, trackWordLocations);
        Log.d(TAG, "Tracking calling native function returned!" + nativeTrackerAddress);
        if (nativeTrackerAddress < 0) {
            throw new TrackingException("Failed to initialized tracker");
        }
    }

    private void stop() {
        if (nativeTrackerAddress >= 0) {
            Log.d(TAG, "calling releaseAll " + nativeTrackerAddress);
            trackingFrameBuffer.releaseAll();
            Log.d(TAG, "image " + initialFrameInfo.getOcrImage().getImageID() + "no longer as init frame. calling releaseTracker " + nativeTrackerAddress);
            initialFrameInfo.getOcrImage().reduceUsedCounter();
            nativeTracker.releaseTracker(nativeTrackerAddress);
            // -2 marks a released tracker. Being negative, it makes the next track() call start()
            // again with the same initial frame.
            nativeTrackerAddress = -2;
        }
    }

    /**
     * Tracker class track method, which will update the bounding boxes location in each new frame using C++ native tracking method
     *
     * @throws TrackingException when tracking fails
     */
    public boolean track() throws TrackingException {
        // setBlock is only ever set to true, never cleared. Once it is set, every call returns
        // true at once without touching the buffer or the native tracker.
        if(setBlock){
            Log.d(TAG, "track is blocked by swap");
            return true;
        }
        // Set before the possibly blocking wait for a frame, so shutdown() can tell that this
        // thread may be parked on an empty queue.
        isBlockedByTakingImage = true;
        // The same monitor guards shutdown(), so the native tracker is never released while an
        // update is in progress.
        synchronized (monitor) {
            // The native tracker is created lazily on the first call, on the tracking thread, and
            // again after a stop().
            if (nativeTrackerAddress < 0) {
                Log.d(TAG, "Tracker: start()");
                start();
            }
            ocrImageAtomic.set(null);
            /* Pull frame object out of buffer and put in atomic reference */
            try {
                // getImage() may block until a frame arrives. If it is interrupted, the reference
                // stays null and the branch below stops the tracker.
                ocrImageAtomic.set(trackingFrameBuffer.getImage());
                isBlockedByTakingImage = false;
            } catch (InterruptedException e) {
                Log.e(TAG, "Tracker was interrupted");
            }
            // A missing frame ends this tracker: native resources are released and false is
            // returned.
            if (ocrImageAtomic.get() == null) {
                Log.e(TAG, "ocrImageAtomic.get() is null");
                stop();
                return false;
            }
            long beginTime = System.currentTimeMillis();

            Objects.requireNonNull(initialFrameInfo);
            // Frames whose size differs from the initial frame are skipped, and no result is
            // produced for them.
            if (ocrImageAtomic.get().getHeight() == initialFrameInfo.getOcrImage().getHeight() && ocrImageAtomic.get().getWidth() == initialFrameInfo.getOcrImage().getWidth()) {
                Bitmap halfSizeBitmap = ocrImageAtomic.get().getHalfSizeBitmap();
                float[] flatBoxes = nativeTracker.updateTracker(nativeTrackerAddress, halfSizeBitmap);
                /* Update the track results */

                OcrTextBlock textBlock = initialFrameInfo.getTextBlock();

                // Each rotated rect occupies 5 floats in the native output; e.g. 3 text lines give
                // 15 leading floats.
                int flatBoxesCount = textBlock.getTextLines().length * 5;
                float[] flatRotatedRects = Arrays.copyOfRange(flatBoxes, 0, flatBoxesCount);
                float[] flatWordLocations = Arrays.copyOfRange(flatBoxes, flatBoxesCount, flatBoxes.length);

                OcrRotatedRect[] rotatedRects = new OcrRotatedRect[flatRotatedRects.length / 5];
                for (int i = 0; i < rotatedRects.length; i++) {
                    rotatedRects[i] = new OcrRotatedRect(Arrays.copyOfRange(flatRotatedRects, i * 5, i * 5 + 5));
                }

                // Doubling maps half-size coordinates back to full image coordinates.
                OcrRotatedRect[] scaledRects = GeometryUtils.scaleFlattenedRects(flatRotatedRects, 2.0f);
                FrameInfo frameInfo = new FrameInfo(ocrImageAtomic.get(), textBlock, scaledRects, flatWordLocations);
                trackingFrameBuffer.setResult(frameInfo);
            }
            ocrImageAtomic.set(null);

            long endTime = System.currentTimeMillis();

            Log.d(TAG, String.format(Locale.ENGLISH, "PerfMarker_Tracking_End, %d, ms", (endTime - beginTime)));
            return true;
        }
    }

    /**
     * Class destructor method, which will stop the TrackerFrameBuffer access and delete the C++ native tracker object
     */
    public void shutdown (){
        Log.d(TAG, "Tracker ID :"+ nativeTrackerAddress + " shutdown is called");
        shutdown(initialFrameInfo);
    }



    /**
     * Class destructor method, which will stop the TrackerFrameBuffer access and delete the C++ native tracker object
     */
    public void shutdown(FrameInfo trackingBeginFrame) {
        setBlock = true;
        // If the tracking thread is waiting on an empty queue, it still holds the monitor. The
        // initial image is pushed to wake it, so the lock below can be acquired.
        if(isBlockedByTakingImage && trackingFrameBuffer.getQueueSize() == 0){
            Log.d(TAG, "HwHiAIEngine_OcrImage: image " + trackingBeginFrame.getOcrImage().getImageID() + " is used to break lock " + nativeTrackerAddress);
            addFrame(trackingBeginFrame.getOcrImage());
        }
        synchronized (monitor) {
            if (nativeTrackerAddress >= 0) {
                Log.d(TAG, "Tracker ID :" + nativeTrackerAddress + " calling shutdown!");
                stop();
            }
        }
    }
}
