package com.huawei.hms.mlkit.ocr.impl.datastructure;

import android.util.Log;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * TrackingFrameBuffer is a Queue for storing OcrImage waiting for tracking
 */
public class TrackingFrameBuffer {

    public static final int QUEUE_CAPACITY = 10;

    /**
     * Gaps of this size or more are never picked; if every gap is that wide, minIndex stays 1 and
     * the oldest queued frame is dropped.
     */
    private static final long MAX_INTERVAL = 10000000;

    private static final int NEXT_LATEST_FRAME_OFFSET = 1;

    private static final int LATEST_FRAME_OFFSET = 2;

    /**
     * Extra slots around the queued ids: the last tracked frame before them, and the latest frame
     * plus latest + 1 after them.
     */
    private static final int EXTERNAL_LENGTH = 3;

    private static final String TAG = TrackingFrameBuffer.class.getSimpleName();

    // queue for storing OcrImage
    private LinkedBlockingQueue<OcrImage> frameQueue;

    // Hash Map for frame number tracking
    private ConcurrentHashMap<Long, Boolean> frameSet;

    // last frame taken for tracking
    private long lastTrackingFrameNumber = -1;

    // latest frame number stored in the queue
    private long latestFrameNumber = -1;

    // FrameInfo that tracker returned
    private AtomicReference<FrameInfo> frameOut;

    /**
     * constructor
     */
    public TrackingFrameBuffer() {
        frameOut = new AtomicReference<>();
        frameQueue = new LinkedBlockingQueue<>(QUEUE_CAPACITY);
        frameSet = new ConcurrentHashMap<>();
    }

    /**
     * Get the index of the element with minimum interval with neighbors (excluding external and headRound elements)
     *
     * @param targetArray array of frameNumbers, caller should make sure there is at least one INTERNAL elements
     */
    private int getMinIntervalElementIndexFromArray(long[] targetArray) {
        // Scans from newest to oldest with a strict <, so on equal gaps the newer element wins.
        // Example: [0, 10, 11, 12, 30, 31] gives gaps 19, 19, 2, 11 for i = 4..1, so index 2
        // (frame 11) is returned.
        long min = MAX_INTERVAL;
        int minIndex = 1;

        int i = targetArray.length - LATEST_FRAME_OFFSET;
        while (i > 0) {
            // The span this element covers between its neighbours. Dropping the smallest span
            // loses the least coverage.
            long interval = targetArray[i + 1] - targetArray[i - 1];
            if (interval < min) {
                min = interval;
                minIndex = i;
            }
            i--;
        }
        return minIndex;
    }

    /**
     * Builds the frame number array from the queue and finds the element to drop
     *
     * @return the index within the queue, -1 if none
     */
    private int getMinIntervalElementIndexFromQueue() {
        long[] targetArray = new long[frameQueue.size() + EXTERNAL_LENGTH];
        targetArray[0] = lastTrackingFrameNumber;
        // When the queue is full, the incoming frame is recorded as latest but is not queued, so
        // it sits in this slot and can itself be picked.
        targetArray[targetArray.length - LATEST_FRAME_OFFSET] = latestFrameNumber;
        targetArray[targetArray.length - NEXT_LATEST_FRAME_OFFSET] = latestFrameNumber + 1; // Simulate next latest to make dropping latest one possible
        Iterator<OcrImage> iterator = frameQueue.iterator();
        int i = 1;
        while (iterator.hasNext()) {
            targetArray[i++] = iterator.next().getImageID();
        }
        // Shifts back to queue positions. A result equal to the queue size means the incoming
        // frame was picked.
        return getMinIntervalElementIndexFromArray(targetArray) - 1;
    }

    /**
     * Removes the element at the given queue position and releases it
     */
    private void removeElementByIndexFromQueue(int index) {
        // Walks to the position because the queue has no indexed access. An index past the end
        // removes nothing.
        Iterator<OcrImage> iterator = frameQueue.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            if (index == i++) {
                OcrImage toBeReleased = iterator.next();

                frameQueue.remove(toBeReleased);
                frameSet.remove(toBeReleased.getImageID());
                // Releases the reference the queue took in addFrame.
                toBeReleased.reduceUsedCounter();
                break;
            }
            iterator.next();
        }
    }

    /**
     * If frameQueue is full, will replace element on minIntervals with given frame
     *
     * @param frameIn frame from camera preview
     */
    public void addFrame(OcrImage frameIn) {
        // take one copy for put in queue
        frameIn.addUsedCounter();

        // The first frame becomes the left neighbour of the oldest slot until a frame is taken.
        if (lastTrackingFrameNumber < 0) {
            lastTrackingFrameNumber = frameIn.getImageID();
        }
        latestFrameNumber = frameIn.getImageID();
        boolean addOk = frameQueue.offer(frameIn);
        if (!addOk) {
            int minIntervalElementIndexFromQueue = getMinIntervalElementIndexFromQueue();
            // The upper bound is reached when the incoming frame has the smallest gap. It is then
            // dropped instead, undoing the copy taken above without releasing it.
            if (minIntervalElementIndexFromQueue < 0 || minIntervalElementIndexFromQueue >= QUEUE_CAPACITY) {
                frameIn.reduceUsedCounterNoRelease();
                return;
            }
            removeElementByIndexFromQueue(minIntervalElementIndexFromQueue);
            // Can still fail if another thread filled the freed slot first.
            addOk = frameQueue.offer(frameIn);
            if (!addOk) {
                frameIn.reduceUsedCounterNoRelease();
                Log.e(TAG, "frameQueue.offer false.");
                return;
            }
        }
        // Only frames that actually entered the queue are recorded.
        frameSet.put(frameIn.getImageID(), true);
    }

    /**
     * take the oldest frame from Queue, waiting if it is empty
     *
     * @return the taken OcrImage
     * @throws InterruptedException if waiting queue interrupted
     */
    public OcrImage getImage() throws InterruptedException {
        OcrImage frame = frameQueue.take();
        frameSet.remove(frame.getImageID());
        // Later drop decisions measure gaps from the frame now being tracked. The caller now holds
        // the queue's reference to it.
        lastTrackingFrameNumber = frame.getImageID();
        return frame;
    }

    public int getQueueSize() {
        return frameQueue.size();
    }

    public FrameInfo getResult() {
        return frameOut.get();
    }

    /**
     * releases the result and all buffered frames
     */
    public void releaseAll() {
        releaseResult();
        releaseBuffer();
    }

    /**
     * Releases every queued frame, then drops the queue; any later call that touches the queue
     * throws NullPointerException.
     */
    public void releaseBuffer() {
        // Takes only as many frames as were queued at this moment.
        int size = frameQueue.size();
        OcrImage frame;
        for (int i = 0; i < size; i++) {
            try {
                frame = frameQueue.take();
                frame.reduceUsedCounter();
            } catch (InterruptedException ex) {
                Log.e(TAG, "error while releasing frameQueue");
            }
        }

        // help GC
        frameQueue = null;
    }

    public void releaseResult() {
        FrameInfo frameInfo = frameOut.get();
        if (frameInfo == null) {
            return;
        }

        if (frameInfo.getOcrImage() == null) {
            return;
        }

        frameInfo.getOcrImage().reduceUsedCounter();
    }

    public void setResult(final FrameInfo result) {
        // The swap is atomic, so only the thread that swapped a result out releases it here.
        FrameInfo original = frameOut.getAndSet(result);
        if (original != null) {
            Log.d(TAG, "image " + original.getOcrImage().getImageID() + " no longer used as result!");
            original.getOcrImage().reduceUsedCounter();
        }
    }
}
