/*
 * Converts and reshapes Android bitmaps for the OCR pipeline. It decodes NV21 camera bytes into
 * ARGB bitmaps, scales bitmaps to a size, a byte budget or a side length, and flattens pixels into
 * planar float RGB. It also encodes bitmaps as Base64 JPEG and grows four-corner point boxes.
 * Every public method is static and the class keeps no mutable state, so calls need no set order.
 * decodeNv21ToBitmap and extendPoints rely on the helpers here: the colour constants, the
 * PointCoordinate indices, and min and max.
 */
package com.huawei.hms.mlkit.ocr.impl.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Provide some utilities about bitmap process.
 */
public class  BitmapUtils {
    private static final int DEFAULTINSAMPLESIZE = 1;

    /**
     * Threshold up to which sample ratios round to a power of two, and the step that larger ratios
     * round up to.
     */
    private static final int COMPUTE_SAMPLE_SIZE = 8;

    private static final int HALF_INT_DIGIT = 8;

    /**
     * Serves both as the 16-bit shift for the red channel and as the luma offset 16 subtracted in
     * the NV21 conversion.
     */
    private static final int INT_DIGIT = 16;

    private static final int LONG_INT_DIGIT = 0xFF;

    private static final int NEXT_POWER_2 = 2;

    private static final int NEXT_POWER_4 = 4;

    private static final int NEXT_POWER_8 = 8;

    private static final int NEXT_POWER_16 = 16;

    private static final int NEXT_POWER_MAX = 30;

    private static final float YUV_RED_FACTOR = 1.596f;

    private static final float YUV_GREEN_FACTOR = 0.813f;

    private static final float YUV_GREEN_DECREASE_FACTOR = 0.391f;

    private static final float YUV_BLACK_FACTOR = 2.018f;

    private static final float YUV_DISPLACEMENT_FACTOR = 1.164f;

    private static final int YUV_TRANSFER_MEDIUM = 255;

    /**
     * Centre of the 0-255 chroma range; U and V are taken relative to it.
     */
    private static final int YUV_TOTAL_DIGIT = 128;

    private static final int QUALITY_HIGH = 100;

    /**
     * Alpha byte 0xFF in bits 24-31, so every decoded pixel is fully opaque.
     */
    private static final int RGBA_TRANSFER_MEDIUM = 0XFF << 24;

    private static final String TAG = "BitmapUtils";

    /*
    PointCoordinate is used to describe a rectangle's four coordinate location.
 */
    enum PointCoordinate {
        COORDINATE_ZERO(0),
        COORDINATE_ONE(1),
        COORDINATE_TWO(2),
        COORDINATE_THREE(3),
        POINT_COORDINATE_LENGTH(4);

        private final int value;

        PointCoordinate(int value) {
            this.value = value;
        }

        /**
         * Returns the stored value, used as an index into the four-corner array or, for
         * POINT_COORDINATE_LENGTH, as the required array length; it is not Enum.ordinal(), though
         * the values happen to match.
         */
        public final int getOrdinal() {
            return value;
        }
    }

    private BitmapUtils() {
    }

    /**
     * Returns the smallest power of two not below n for n from 1 to 2^30. Subtracting 1 first
     * keeps exact powers unchanged, and the shifts copy the highest set bit into every lower bit
     * before 1 is added. Example: n = 5 becomes 4 (binary 100), is smeared to 7 and returns 8; n =
     * 8 becomes 7 and returns 8.
     */
    private static int nextPowerOf2(int n) {
        int n1 = n;
        if (n > 0 && n <= (1 << NEXT_POWER_MAX)) {
            n1 = n - 1;
        }
        n1 |= n1 >> INT_DIGIT;
        n1 |= n1 >> HALF_INT_DIGIT;
        n1 |= n1 >> NEXT_POWER_4;
        n1 |= n1 >> NEXT_POWER_2;
        n1 |= n1 >> 1;
        return 1 + n1;
    }

    /**
     * Compute the sample size from a scale factor.
     *
     * @param miniThumb the scale factor.
     * @return Returns the computed sample size.
     */
    public static int computeSampleSize(float miniThumb) {
        float scale = miniThumb;
        int result = DEFAULTINSAMPLESIZE;
        if (scale > 0) {
            // The inverse of the scale is rounded up. Scale 0.3 gives 4, which stays 4 as a power
            // of two; scale 0.1 gives 10, which takes the else branch and rounds up to the next
            // multiple of 8, which is 16. A scale of 1 or more gives 1, and a zero, negative or
            // NaN scale skips this block and returns 1.
            int roundedSize = (int) Math.ceil(DEFAULTINSAMPLESIZE / scale);
            if (roundedSize <= 0) {
                roundedSize = DEFAULTINSAMPLESIZE;
            }
            if (roundedSize <= COMPUTE_SAMPLE_SIZE) {
                result = nextPowerOf2(roundedSize);
            } else {
                result = (roundedSize + COMPUTE_SAMPLE_SIZE - DEFAULTINSAMPLESIZE)
                        / COMPUTE_SAMPLE_SIZE * COMPUTE_SAMPLE_SIZE;
            }
        }
        return result;
    }

    //src: Source image data, in NV21 format
    public static Bitmap decodeNv21ToBitmap(final byte[] src, final int width, final int height) {
        Bitmap imgRgb;
        int yIndex;
        // src holds width*height luma bytes followed by interleaved V,U pairs, one pair per 2x2
        // pixel block; for even dimensions it must hold at least width*height*3/2 bytes, or
        // indexing throws ArrayIndexOutOfBoundsException.
        int[] rgbData = new int[width * height];
        int uvStartPos = width * height;
        //Accessed YUV data
        int yData = 0;
        int uData = 0;
        int vData = 0;
        int rowStart;
        int uvStartOfRow;
        int uvIndex;
        float yValue;
        int rValue;
        int gValue;
        int bValue;
        for (int rowIndex = 0; rowIndex < height; rowIndex++) {
            yIndex = rowIndex * width;
            rowStart = yIndex;
            // Two luma rows share one chroma row: rows 0 and 1 both read the chroma row at
            // uvStartPos, rows 2 and 3 read the next one, and each chroma row is width bytes long.
            uvStartOfRow = uvStartPos + (rowIndex >> 1) * width;
            for (int columnIndex = 0; columnIndex < width; columnIndex++) {
                // Clearing bit 0 makes columns 2k and 2k+1 share the pair at even offset 2k, with
                // V first and U second as NV21 stores them.
                uvIndex = (columnIndex & 0xFFFFFFFE) + uvStartOfRow;
                yData = 0xFF & src[yIndex];
                vData = 0xFF & src[uvIndex + 0];
                uData = 0xFF & src[uvIndex + 1];
                yIndex++;

                // Luma below 16 is raised to 16 so yValue is never negative; with U = V = 128, Y =
                // 16 decodes to black and Y = 235 gives 1.164 * 219, which rounds to 255, white.
                if (yData < 16) {
                    yData = 16;
                }
                yValue = YUV_DISPLACEMENT_FACTOR * (yData - INT_DIGIT);
                rValue = Math.round(yValue + YUV_RED_FACTOR * (vData - YUV_TOTAL_DIGIT));
                gValue = Math.round(yValue - YUV_GREEN_FACTOR * (vData - YUV_TOTAL_DIGIT)
                        - YUV_GREEN_DECREASE_FACTOR * (uData - YUV_TOTAL_DIGIT));
                bValue = Math.round(yValue + YUV_BLACK_FACTOR * (uData - YUV_TOTAL_DIGIT));

                // The chroma terms can push a channel outside 0-255, which would spill into
                // neighbouring bytes when packed, so each channel is clamped.
                rValue = rValue < 0 ? 0 : rValue > YUV_TRANSFER_MEDIUM ? YUV_TRANSFER_MEDIUM : rValue;
                gValue = gValue < 0 ? 0 : gValue > YUV_TRANSFER_MEDIUM ? YUV_TRANSFER_MEDIUM : gValue;
                bValue = bValue < 0 ? 0 : bValue > YUV_TRANSFER_MEDIUM ? YUV_TRANSFER_MEDIUM : bValue;
                // Packs opaque alpha, rValue in bits 16-23, gValue in bits 8-15 and bValue in bits
                // 0-7, the ARGB order that setPixels reads.
                rgbData[rowStart++] = RGBA_TRANSFER_MEDIUM | (rValue << INT_DIGIT)
                        | (gValue << HALF_INT_DIGIT) | bValue;
            }
        }
        // setPixels reads rgbData from index 0 with a stride of width, matching the row-major fill
        // above.
        imgRgb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        imgRgb.setPixels(rgbData, 0, width, 0, 0, width, height);
        return imgRgb;
    }

    /**
     * Encode a bitmap image to a Base64-encoded string.
     *
     * @param bitmap original Bitmap file.
     * @return Returns encoded BASE64 string.
     */
    public static String encodeImage(Bitmap bitmap) {
        // The bitmap is written as JPEG at quality 100 and Base64-encoded with NO_WRAP, giving a
        // single line without breaks; a null bitmap yields null, and a failure to close the stream
        // is only logged.
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY_HIGH, byteArrayOutputStream);
        String imgString = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
        try {
            byteArrayOutputStream.close();
        } catch (IOException exp) {
            Log.e(TAG, exp.getMessage());
        }
        return imgString;
    }

    /*
    Extend the block rectangle so that it covers the given points.
 */
    public static Point[] extendPoints(Point[] extendedBlockPoint, Point[] points) {
        // An array with fewer than four entries is logged and returned untouched; points itself is
        // not length-checked, so the seeding branch needs at least four points.
        if (extendedBlockPoint.length < PointCoordinate.POINT_COORDINATE_LENGTH.getOrdinal()) {
            Log.e(TAG, "Invalid block points number: " + extendedBlockPoint.length);
            return extendedBlockPoint;
        }
        // A null first corner marks an empty box, which is seeded with copies of the first four
        // points so that later in-place growth never moves the caller's points; only the first
        // corner is tested for null.
        if (extendedBlockPoint[PointCoordinate.COORDINATE_ZERO.getOrdinal()] == null) {
            extendedBlockPoint[PointCoordinate.COORDINATE_ZERO.getOrdinal()] = copy(
                    points[PointCoordinate.COORDINATE_ZERO.getOrdinal()]);
            extendedBlockPoint[PointCoordinate.COORDINATE_ONE.getOrdinal()] = copy(
                    points[PointCoordinate.COORDINATE_ONE.getOrdinal()]);
            extendedBlockPoint[PointCoordinate.COORDINATE_TWO.getOrdinal()] = copy(
                    points[PointCoordinate.COORDINATE_TWO.getOrdinal()]);
            extendedBlockPoint[PointCoordinate.COORDINATE_THREE.getOrdinal()] = copy(
                    points[PointCoordinate.COORDINATE_THREE.getOrdinal()]);
        } else {
            // Each corner grows on its own and in place: 0 takes the smallest x and y, 1 the
            // largest x and smallest y, 2 the largest of both, and 3 the smallest x and largest y.
            // Example: box (0,0),(10,0),(10,5),(0,5) with point (12,-2) becomes
            // (0,-2),(12,-2),(12,5),(0,5).
            for (Point pt : points) {
                extendedBlockPoint[PointCoordinate.COORDINATE_ZERO.getOrdinal()].x = (min(extendedBlockPoint[PointCoordinate.
                        COORDINATE_ZERO.getOrdinal()].x, pt.x));
                extendedBlockPoint[PointCoordinate.COORDINATE_ZERO.getOrdinal()].y = min(
                        extendedBlockPoint[PointCoordinate.COORDINATE_ZERO.getOrdinal()].y, pt.y);

                extendedBlockPoint[PointCoordinate.COORDINATE_ONE.getOrdinal()].x = max(
                        extendedBlockPoint[PointCoordinate.COORDINATE_ONE.getOrdinal()].x, pt.x);
                extendedBlockPoint[PointCoordinate.COORDINATE_ONE.getOrdinal()].y = min(
                        extendedBlockPoint[PointCoordinate.COORDINATE_ONE.getOrdinal()].y, pt.y);

                extendedBlockPoint[PointCoordinate.COORDINATE_TWO.getOrdinal()].x = max(
                        extendedBlockPoint[PointCoordinate.COORDINATE_TWO.getOrdinal()].x, pt.x);
                extendedBlockPoint[PointCoordinate.COORDINATE_TWO.getOrdinal()].y = max(
                        extendedBlockPoint[PointCoordinate.COORDINATE_TWO.getOrdinal()].y, pt.y);

                extendedBlockPoint[PointCoordinate.COORDINATE_THREE.getOrdinal()].x = min(
                        extendedBlockPoint[PointCoordinate.COORDINATE_THREE.getOrdinal()].x, pt.x);
                extendedBlockPoint[PointCoordinate.COORDINATE_THREE.getOrdinal()].y = max(
                        extendedBlockPoint[PointCoordinate.COORDINATE_THREE.getOrdinal()].y, pt.y);
            }
        }
        return extendedBlockPoint;
    }

    private static Bitmap.Config getConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        // Falls back to ARGB_8888 when the bitmap reports no config.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }

    private static Point copy(Point in) {
        return new Point(in.x, in.y);
    }

    /**
     * Returns an array containing all of the pixels of bitmap input, getting pixel data from RGB.
     * <p>
     * Get color channel from pixel, separate the channel into red, green, blue.
     * create new bitmap from input bitmap.
     *
     * @param inputBitmap input bitmap
     * @param w target width
     * @param h target height
     * @return returns an float array containing all of the pixels in bitmap.
     */
    public static float[] getPixel(Bitmap inputBitmap, int w, int h) {
        // Size is checked before the bitmap, so a non-positive size returns an empty array even
        // for a null bitmap; every failure returns an empty array, never null.
        if ((w <= 0) || (h <= 0)) {
            Log.e(TAG, "Input image size zero");
            return new float[]{};
        }
        if (inputBitmap == null) {
            Log.e(TAG, "error: Try to get pixel on a null bitmap.");
            return new float[]{};
        }
        if (inputBitmap.isRecycled()) {
            Log.e(TAG, "error: Try to get pixel on a recycled bitmap.");
            return new float[]{};
        }
        Bitmap scaledBitmap = null;
        // At the same size createScaledBitmap can return the input itself, so a mutable ARGB_8888
        // copy is taken to keep the recycle below from freeing the caller's bitmap.
        if (w == inputBitmap.getWidth() && h == inputBitmap.getHeight()) {
            scaledBitmap = Bitmap.createScaledBitmap(inputBitmap, w, h, true)
                    .copy(Bitmap.Config.ARGB_8888, true);
        } else {
            scaledBitmap = Bitmap.createScaledBitmap(inputBitmap, w, h, true);
        }
        if (scaledBitmap == null) {
            Log.e(TAG, "error: Try to createScaledBitmap ");
            return new float[]{};
        }
        // Output is planar: all red values row by row, then all green, then all blue, each a block
        // of w*h floats holding raw 0-255 values. Example: w = 2, h = 1 gives R0, R1, G0, G1, B0,
        // B1.
        float[] pixels = new float[w * h * 3];
        int[] intValues = new int[w * h];
        scaledBitmap.getPixels(intValues, 0, w, 0, 0, w, h);

        int intValIdx = 0;
        int imgSize = w * h;
        for (int i = 0; i < h; ++i) {
            for (int j = 0; j < w; ++j) {
                pixels[i * w + j] = Color.red(intValues[intValIdx]);
                pixels[imgSize + i * w + j] = Color.green(intValues[intValIdx]);
                pixels[2 * imgSize + i * w + j] = Color.blue(intValues[intValIdx]);
                ++intValIdx;
            }
        }
        // The scaled bitmap is made by this method, so it is recycled once its pixels have been
        // copied out.
        if (!scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }
        return pixels;
    }


    /**
     * resize bitmap to target bytes.
     *
     * @param imgbitmap  original bitmap
     * @param targetSize target bytes
     * @return new bitmap
     */
    public static Bitmap resizeBitmap(Bitmap imgbitmap, int targetSize) {
        if (imgbitmap == null) {
            Log.e(TAG, "bitmap is null");
            return null;
        }

        final Matrix matrix = new Matrix();
        // The factor is the square root of the byte ratio because it scales both sides, so the
        // byte count scales by the ratio itself. Example: a 1000x1000 ARGB_8888 bitmap holds
        // 4,000,000 bytes, and a target of 1,000,000 gives 0.5 and a 500x500 result. A target
        // above the current size enlarges the image.
        float compressSize = (float) Math.sqrt((float) targetSize / imgbitmap.getByteCount());
        Log.i(TAG, "compressSize=" + compressSize);
        matrix.postScale(compressSize, compressSize);
        return Bitmap.createBitmap(imgbitmap, 0, 0, imgbitmap.getWidth(), imgbitmap.getHeight(),
                matrix, true);
    }

    /**
     * Scale input bitmap to targetWidth and targetHeight.
     *
     * @param inputBitmap  input bitmap
     * @param targetWidth  targetWidth
     * @param targetHeight targetHeight
     * @return resizeBitmap
     */
    public static Bitmap resizeBitmap(Bitmap inputBitmap, int targetWidth, int targetHeight) {
        Bitmap ret = null;
        if (inputBitmap == null) {
            Log.e(TAG, "inputBitmap is null");
            return ret;
        }
        Log.d(TAG, "resizeBitmap started");
        long start = System.currentTimeMillis();
        // Scaling uses filtering, and the result is then switched to ARGB_8888.
        ret = Bitmap.createScaledBitmap(inputBitmap, targetWidth, targetHeight, true);
        ret.setConfig(Bitmap.Config.ARGB_8888);
        Log.d(TAG, "resizeBitmap stopped, cost "
                + (System.currentTimeMillis() - start) + " ms.");
        return ret;
    }

    public static Bitmap resizeBitmap(Bitmap inputBitmap, int targetWidth, int targetHeight,
                                      Bitmap.Config config) {
        Bitmap ret = null;
        if (inputBitmap == null) {
            Log.e(TAG, "inputBitmap is null");
            return ret;
        }
        Log.d(TAG, "resizeBitmap started");
        long start = System.currentTimeMillis();
        // Filtering is off here, so pixels are sampled rather than blended, and the caller chooses
        // the config.
        ret = Bitmap.createScaledBitmap(inputBitmap, targetWidth, targetHeight, false);
        ret.setConfig(config);
        Log.d(TAG, "resizeBitmap stopped, cost "
                + (System.currentTimeMillis() - start) + " ms.");
        return ret;
    }

    /**
     * Returns the scale factor required to resize the input image to a given target size.
     *
     * @param imageWidth               original bitmap width
     * @param imageHeight              original bitmap height
     * @param targetSideLengthInPixels the target side length
     * @return the scale factor required to resize the input image
     */
    public static float getScaleBySideLength(int imageWidth, int imageHeight, int targetSideLengthInPixels) {
        float scaledByWidth = targetSideLengthInPixels / (float) imageWidth;
        float scaledByHeight = targetSideLengthInPixels / (float) imageHeight;
        // The smaller ratio fits the longer side to the target: 400x200 with target 100 gives 0.25
        // and 0.5, so 0.25 is returned and the result is 100x50.
        return (scaledByWidth > scaledByHeight) ? scaledByHeight : scaledByWidth;
    }

    /**
     * Get the larger one of two integer.
     *
     * @param a first int
     * @param b second int
     * @return the larger int
     */
    public static int max(int a, int b) {
        // With equal inputs a is returned; extendPoints uses this and min to grow corners.
        return (a >= b) ? a : b;
    }

    /**
     * Get the lower one of two integer.
     *
     * @param a first int
     * @param b second int
     * @return the lower int
     */
    public static int min(int a, int b) {
        return (a <= b) ? a : b;
    }
}
