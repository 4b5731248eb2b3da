package com.huawei.hms.mlkit.ocr.impl;

import android.util.Log;

import com.huawei.hms.mlkit.ocr.impl.datastructure.FrameInfo;
import com.huawei.hms.mlkit.ocr.impl.datastructure.OcrImage;
import com.huawei.hms.mlkit.ocr.impl.datastructure.TrackingFrameBuffer;
import com.huawei.hms.mlkit.ocr.impl.exceptions.TrackingException;

import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Two-state flow (IDLE, TRACKING) around one Tracker. The lock serialises state changes, tracker
 * swaps and backlog writes. getFrameOut and hasInsufficientCoverage read fields without taking it.
 */
public class TrackingWorkflow {
    private static final String TAG = TrackingWorkflow.class.getSimpleName();

    public enum State {
        IDLE, TRACKING
    }

    protected volatile State state = State.IDLE;

    protected Tracker tracker;

    /**
     * Frames collected while accumulation is on. Each startTracking hands this buffer to the new
     * Tracker and then replaces it, so one buffer is never fed by two sessions.
     */
    private TrackingFrameBuffer backlogState = new TrackingFrameBuffer();

    private volatile boolean accumulateFrames = false;

    private final Lock lock = new ReentrantLock();

    private boolean trackingFailure = false;

    /**
     * check tracking failure.
     */
    private void checkTrackingFailure() {
        // Only the first failure is recorded: once the tracker already reports failure, the
        // geometry check is skipped.
        boolean alreadyFailed = tracker.getTrackingFailure();
        // No output frame yet means there is nothing to validate.
        if(tracker.getFrameOut() == null){
            return;
        }
        if(!alreadyFailed && !GeometryUtils.checkValidTracking(tracker.getFrameOut().getRotatedRects())){
            Log.d(TAG,"tracking failed!!!");
            tracker.setTrackingFailure(true);
            trackingFailure = true;
        }
    }

    /**
     * call on after start tracking.
     */
    protected void onTrackingStart() throws TrackingException {
    }

    private void idleToTracking(final FrameInfo frameInfo) throws TrackingException {
        if (tracker != null) {
            // Entering TRACKING from IDLE must start with no tracker; innerShutdown is what clears
            // it.
            throw new IllegalStateException("idleToReTracking: tracker != null");
        }
        tracker = new Tracker(frameInfo, backlogState);
        // The tracker now owns the old backlog, so later accumulation must go to a new buffer.
        backlogState = new TrackingFrameBuffer();
        state = State.TRACKING;
        Log.d(TAG, "TrackingWorkflow: Transition from IDLE to TRACKING");
        onTrackingStart();
    }

    private void trackingToTracking(final FrameInfo frameInfo) throws TrackingException {
        if (tracker == null) {
            throw new IllegalStateException("trackingToTracking: tracker == null, while in TRACKING state");
        }

        Log.d(TAG, "swaping tracker, old tracker "  + tracker.getTrackerID());
        Tracker oldTracker = tracker;
        // The replacement is built before the old tracker is shut down, so the field never refers
        // to a stopped tracker.
        tracker = new Tracker(frameInfo, backlogState);
        oldTracker.shutdown(frameInfo);
        Log.d(TAG, "tracker shutdown returned");
        backlogState = new TrackingFrameBuffer();
    }

    /**
     * Called when a tracking frame has been added to the flow.
     */
    public void addFrameToTrack(final OcrImage ocrImage) {
        Log.d(TAG, String.format(Locale.ROOT, "Added frame to track in %s state", state));

        lock.lock();
        try {
            // While accumulating, a frame goes to the backlog as well as to the running tracker.
            if (accumulateFrames) {
                Log.d(TAG, "adding image " + ocrImage.getImageID() + " to blocked buffer");
                backlogState.addFrame(ocrImage);
            }
            // if the tracker is not ready, then the incoming frame won't be tracked.
            switch (state) {
                case IDLE:
                    break;
                case TRACKING:
                    Log.d(TAG, "image " + ocrImage.getImageID() + " is adding to " + tracker.getTrackerID() + " buffer!");
                    tracker.addFrame(ocrImage);
                    break;
                default:
                    break;
            }
            // Must follow the buffer adds. If no buffer took a reference, the image's use count is
            // still 0 and its bitmaps are released here.
            ocrImage.checkCanRelease();
        } finally {
            lock.unlock();
        }
    }

    /**
     * called by callback thread. must not wait
     *
     * @return getFrameOut()
     */
    public FrameInfo getFrameOut() {
        // Read once into a local so a concurrent innerShutdown nulling the field cannot cause a
        // null dereference between the check and the call. No lock is taken, so the callback
        // thread never blocks.
        Tracker currentTracker = tracker;
        return currentTracker != null ? currentTracker.getFrameOut() : null;
    }

    /**
     * check whether the tracking is failed.
     * @return trackingFailure
     */
    public boolean getTrackingFailure(){
        return trackingFailure;
    }

    /**
     * Called after tracking to determine whether the tracker reports insufficient coverage.
     *
     * @return true if tracking and the tracker reports insufficient coverage, otherwise false.
     */
    public boolean hasInsufficientCoverage() {
        Tracker currentTracker = tracker;
        if (currentTracker == null || state != State.TRACKING) {
            return false;
        }

        return currentTracker.hasInsufficientCoverage();
    }

    /**
     * shut down inner.
     */
    protected void innerShutdown() {
        lock.lock();
        try {
            // State returns to IDLE even when no tracker existed, so the next startTracking takes
            // the idleToTracking path.
            if (tracker != null) {
                tracker.shutdown();
                tracker = null;
            }
            state = State.IDLE;
        } finally {
            lock.unlock();
        }

        Log.d(TAG, "TrackingWorkflow:Inner shutDown");
    }

    /**
     * set whether tracking failed.
     * @param trackingFailure tracking failed.
     */
    public void setTrackingFailure(boolean trackingFailure){
        this.trackingFailure = trackingFailure;
    }

    /**
     * shutdown the workflow.
     */
    public void shutdown() {
        innerShutdown();
    }

    /**
     * Called when we are about to capture a high-resolution image. Once turned on, newly added frames are also
     * accumulated. These frames are handed to the next tracking session.
     */
    public void startFramesAccumulation() {
        lock.lock();
        // Set under the lock so a frame in addFrameToTrack sees one value of the flag for its
        // whole add.
        accumulateFrames = true;
        lock.unlock();
    }

    /**
     * Stops frame accumulation and triggers state transitions in the flow.
     *
     * @param frameInfo first frame to track
     * @throws TrackingException trackingException
     */
    public void startTracking(final FrameInfo frameInfo) throws TrackingException {
        Log.d(TAG, String.format(Locale.ROOT, "TrackingWorkflow: Set initial frame in %s state", state));
        lock.lock();
        // Cleared before the transition so no frame enters the backlog that is about to be handed
        // to the tracker.
        accumulateFrames = false;
        try {
            switch (state) {
                case IDLE:
                    idleToTracking(frameInfo);
                    break;
                case TRACKING:
                    trackingToTracking(frameInfo);
                    break;
                default:
                    break;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called when we stop a high-resolution capture.
     */
    public void stopFramesAccumulation() {
        lock.lock();
        if(accumulateFrames) {
            Log.d(TAG, "stop accumulation!");
            accumulateFrames = false;
            // Accumulated frames are dropped, not handed on. The buffer is replaced so it is not
            // reused after releaseAll.
            backlogState.releaseAll();
            backlogState = new TrackingFrameBuffer();
        }else {
            Log.e(TAG, "stop accumulation is called while not accumulation!");
        }
        lock.unlock();
    }

    /**
     * Runs an iteration of the tracking Workflow and determines whether tracking should continue. It must be called to
     * start and continue tracking.
     *
     * @return whether tracking should continue.
     * @throws TrackingException trackingException
     */
    protected boolean track() throws TrackingException {
        lock.lock();
        boolean keepTracking = false;
        boolean unlocked = false;
        Log.d(TAG, String.format(Locale.ROOT, "TrackingWorkflow: Tracking called in %s state", state));
        try {
            switch (state) {
                // Returning here still unlocks in the finally block.
                case IDLE:
                    // Inner workflow has stopped tracker.
                    return false;
                case TRACKING:
                    // The lock is dropped before tracker.track(), which can run long, so frame
                    // adds and shutdown are not blocked. The flag stops the finally block from
                    // unlocking a second time.
                    lock.unlock();
                    unlocked = true; // tracker.track could run for a long time.
                    keepTracking = tracker.track();
                    Log.d(TAG, "Tracking state returned");
                    checkTrackingFailure();
                    break;
                default:
                    keepTracking = true;
            }
        } finally {
            if (!unlocked) {
                lock.unlock();
            }
        }

        return keepTracking;
    }

}
