package com.huawei.hms.mlkit.ocr.impl.datastructure;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.huawei.hms.mlkit.ocr.impl.Orientation;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Ocr bitmap information.
 * Containing the bitmap which is used for recognition.
 */
public class OcrImage {

    private static final float HALF_SCALE = 0.5f;

    private static final String TAG = OcrImage.class.getSimpleName();

    /**
     * IDs count up from 0 across all instances, one per constructed image.
     */
    private static int imageIDGenerater = 0;

    /**
     * Number of buffers holding this image; the bitmaps are released when it falls to 0.
     */
    private AtomicInteger bufferedTimes = new AtomicInteger(0);

    private final int width;

    private final int height;

    /**
     * These flags mark bitmaps as recycled, so each is recycled at most once until a getter
     * recreates it.
     */
    private volatile boolean released;

    private volatile boolean releasedHalfSize;

    private AtomicReference<Bitmap> frameBmpAtomic = new AtomicReference<>();

    private AtomicReference<byte[]> frameDataAtomic = new AtomicReference<>();

    private AtomicReference<Bitmap> frameHalfSizeBmpAtomic = new AtomicReference<>();

    private Orientation orientation = Orientation.ROTATE_0;

    private String inputLanguage = null;

    private long imageID;

    /**
     * Construction of the OcrImage.
     *
     * @param bmp need create bitmap
     */
    public OcrImage(Bitmap bmp) {
        Objects.requireNonNull(bmp);
        width = bmp.getWidth();
        height = bmp.getHeight();
        frameBmpAtomic.set(bmp);
        imageID = imageIDGenerater++; // get and add one
        Log.d(TAG, "image " + imageID + " is created!");
    }

    /**
     * check the full size bitmap storaged is released.
     */
    private void checkIfReleased() {
        // Access after release does not return null. A blank bitmap of the original size replaces
        // it and the flag is cleared, so it can be released again.
        if (released) {
            Log.e(TAG, "Attempting to access released Mat of OcrImage id is = " + imageID);
            frameBmpAtomic.set(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
            released = false;
        }
    }

    /**
     * check the half size bitmap stored is released.
     */
    private void checkIfReleasedHalfSize() {
        if (releasedHalfSize) {
            Log.e(TAG, "Attempting to access released half size Mat of OcrImage:" + imageID);
            // Half size truncates: 641x481 gives 320x240.
            Bitmap src = Bitmap.createBitmap((int) (width * HALF_SCALE), (int)(height * HALF_SCALE), Bitmap.Config.ARGB_8888);
            frameHalfSizeBmpAtomic.set(src);
            releasedHalfSize = false;
        }
    }

    /**
     * release the Bitmap.
     */
    private void release() {
        releaseFullSize();
        releaseHalfSize();
    }

    /**
     * add bufferd times here.
     */
    public int addUsedCounter() {
        int bufferTime = bufferedTimes.incrementAndGet();
        Log.d(TAG, "image " + imageID + " current useage " + bufferTime + " is now add to a buffer!");
        return bufferTime;
    }

    /**
     * check whether happen can be released.
     */
    public void checkCanRelease() {
        // Releases only if no buffer holds the image; a buffer added before this call keeps it
        // alive.
        if (bufferedTimes.get() == 0) {
            Log.d(TAG, "image " + imageID + " is now releaseing! due to direct no need to buffer");
            release();
        }
    }

    /**
     * return the full size bitmap.
     *
     * @return the bitmap.
     */

    public Bitmap getBitmap() {
        checkIfReleased();
        if (frameBmpAtomic.get() == null) {
            Log.d(TAG,"Get full sized bitmap failed!");
        }
        return frameBmpAtomic.get();
    }

    /**
     * Get the frame image of half size.
     */
    public Bitmap getHalfSizeBitmap() {
        // After a half-size release this yields a blank bitmap, so no rescaled copy is made.
        checkIfReleasedHalfSize();
        if (frameHalfSizeBmpAtomic.get() == null) {
            // Built lazily by scaling the full bitmap by half. With a zero-sized source nothing is
            // built and null is returned.
            Bitmap originalBmp = getBitmap();
            if (originalBmp.getWidth() > 0 && originalBmp.getHeight() > 0) {
                Matrix matrix = new Matrix();
                matrix.postScale(HALF_SCALE, HALF_SCALE);
                Bitmap halfSizeBmp = Bitmap.createBitmap(originalBmp, 0, 0, originalBmp.getWidth(), originalBmp.getHeight(), matrix, true);
                frameHalfSizeBmpAtomic.set(halfSizeBmp);
            }
        }
        return frameHalfSizeBmpAtomic.get();
    }

    /**
     * return the height of given bitmap.
     *
     * @return get the height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * return the id of the image.
     *
     * @return get image id.
     */
    public long getImageID() {
        return imageID;
    }

    /**
     * return the orientation of the image.
     *
     * @return get the orientation.
     */
    public Orientation getOrientation() {
        return orientation;
    }

    /**
     * return the width of given bitmap.
     *
     * @return get the width.
     */
    public int getWidth() {
        return width;
    }

    /**
     * get the released attribute.
     *
     * @return true is released.false is not.
     */
    public boolean isReleased() {
        return released;
    }

    /**
     * return the half size bitmap is released.
     */
    public boolean isReleasedHalfSize() {
        return releasedHalfSize;
    }

    /**
     * reduce the buffered time.
     */
    public void reduceUsedCounter() {
        int bufferTime = bufferedTimes.decrementAndGet();
        // At zero both bitmaps are released. Below zero only an error is logged, and the released
        // flags prevent recycling twice.
        if (bufferTime == 0) {
            Log.d(TAG, "image " + imageID + " current useage " + bufferTime + " is now releaseing!");
            release();
        } else if(bufferTime < 0){
            Log.e(TAG, "image " + imageID + " current useage " + bufferTime + " is now releaseing! release again!");
        } else {
            Log.d(TAG, "image " + imageID + " current useage " + bufferTime + " reduced use by one");
        }
    }

    /**
     * reduce the buffered time without release.
     */
    public void reduceUsedCounterNoRelease() {
        // Release is left to a later checkCanRelease or reduceUsedCounter, even if the count
        // reaches 0 here.
        int bufferTime = bufferedTimes.decrementAndGet();
        Log.d(TAG, "image " + imageID + " current useage " + bufferTime +  " is not accept by a buffer, current moment will not release");
    }

    /**
     * release the full size bitmap.Change the released attribute to true.
     */
    public void releaseFullSize() {
        if (!released) {
            // Recycled before the reference is dropped; the flag makes repeated calls no-ops.
            if (frameBmpAtomic.get() != null) {
                frameBmpAtomic.get().recycle();
                frameBmpAtomic.set(null);
            }
            released = true;
            Log.d(TAG, "OcrImage Mat released id is = " + imageID);
        }
    }

    /**
     * release the half size bitmap.
     */
    public void releaseHalfSize() {
        if (!releasedHalfSize) {
            if (frameHalfSizeBmpAtomic.get() != null) {
                frameHalfSizeBmpAtomic.get().recycle();
                frameHalfSizeBmpAtomic.set(null);
            }
            releasedHalfSize = true;
            Log.v(TAG, "OcrImage Mat half size released id is = " + imageID);
        }
    }
}
