package com.huawei.hms.mlkit.ocr.impl;

import android.util.Log;

import com.huawei.hms.mlkit.ocr.impl.exceptions.ExceptionHandler;
import com.huawei.hms.mlkit.ocr.impl.exceptions.TrackingException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TrackingLoop is an extended implementation of TrackingWorkflow class.
 * It implements onTrackingStart abstract method inside of which tracking thread is started
 * After tracking thread started, Tracker object's track method is running in the loop, to keep updating bounding boxes locations and status.
 * TrackingLoop provides shutdown method, which will stop tracking thread, as well as delete Tracker class object.
 *
 */
public class TrackingLoop extends TrackingWorkflow {

    private static final String TAG = TrackingLoop.class.getSimpleName();

    /* Flag to stop the tracking thread */
    private AtomicBoolean shouldStopTrackThreadAtomic = new AtomicBoolean(false);
    /* Tracking thread instance */
    private Thread trackingThread;

    /**
     * Default constructor
     */
    TrackingLoop() {
    }


    /**
     * Indicate whether the tracking thread is running.
     *
     * @return true if the thread is running
     */
    public boolean isRunning() {
        // Reflects only whether a thread reference is held. A thread that left its loop on its own
        // still counts as running until shutdown() clears the reference.
        return trackingThread != null;
    }

    public boolean isStopped(){
        return shouldStopTrackThreadAtomic.get();
    }

    /**
     * Implementation of onTrackingStart which starts a new thread to perform continuous call of Tracker track method
     *
     * @throws IllegalStateException if start tracking failed due to TrackerLoop state
     */
    @Override
    protected void onTrackingStart() throws IllegalStateException {

        // The stop flag is reset so the loop can run again after an earlier shutdown().
        shouldStopTrackThreadAtomic.set(false);
        trackingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int cnt =0;
                    Log.d(TAG, "tracking thread started!");
                    OUTER_LOOP:
                    while (!Thread.interrupted() && !shouldStopTrackThreadAtomic.get()) {
                        try {
                            Log.d(TAG, "Track calling: " + cnt);
                            cnt += 1;
                            track();
                        } catch (TrackingException e) {
                            Log.e(TAG, "Tracking exception raised:" + e);
                            break OUTER_LOOP;
                        }
                    }
                    Log.d(TAG, "Tracking loop: finished");
                    innerShutdown();
                } catch (Exception e) {
                    // An exception thrown from track() or innerShutdown() is handled here rather
                    // than ending the thread through the uncaught handler.
                    ExceptionHandler.handle(e);
                }
            }
        });
        trackingThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, "track failed : " + e);
            }
        });
        trackingThread.start();
    }

    /**
     * Stop and release the tracking loop and stop the track thread
     */
    @Override
    public void shutdown() {
        // Tracker shutdown comes before interrupting the thread. It blocks further track() work
        // and feeds a frame to a thread waiting on an empty queue, so join() can return.
        state = State.IDLE;
        stopFramesAccumulation();
        if (tracker != null) {
            tracker.shutdown();
        }

        if (trackingThread != null) {
            Log.d(TAG, "try to stop tracking thread");
            shouldStopTrackThreadAtomic.set(true);
            try {
                trackingThread.interrupt();
                // join() has no timeout, so this call waits until the tracking thread has
                // finished.
                trackingThread.join();
            } catch (InterruptedException e) {
                Log.d(TAG, "The thread was interrupted");
            }
            trackingThread = null;
        }
        tracker = null;
    }
}
