/*
 * Runs text recognition on Android bitmaps through the native HwFSOCR library and turns its
 * delimited string output into a Text tree of one block, its lines and their word elements.
 * init(Context) must come first: it loads the library and keeps the Context whose assets prepare
 * reads, per language, into direct buffers for loadModelsFromPath. Each run call picks a detection
 * size with getFinetuneSize, derives width and height rates with getWidthAndHeight, scales two
 * bitmaps and calls runOCRText. parseTextResult then maps the returned coordinates back to the
 * original bitmap size using those rates. The rates, sizes, loaded language and isPrepared are
 * instance fields shared across calls, and track hands frames to a lazily created OcrAndTracker.
 */
package com.huawei.hms.mlkit.ocr.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.huawei.hms.mlkit.ocr.impl.text.Text;
import com.huawei.hms.mlkit.ocr.impl.text.TextBlock;
import com.huawei.hms.mlkit.ocr.impl.text.TextElement;
import com.huawei.hms.mlkit.ocr.impl.text.TextLine;
import com.huawei.hms.mlkit.ocr.impl.tracking.TextTrackingParam;
import com.huawei.hms.mlkit.ocr.impl.tracking.TrackingResult;
import com.huawei.hms.mlkit.ocr.impl.utils.BitmapUtils;
import com.huawei.hms.mlkit.ocr.impl.utils.VisionCallback;
import com.huawei.hms.mlkit.ocr.impl.utils.VisionImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FocusShootOCREngine {
    private static final String TAG = FocusShootOCREngine.class.getSimpleName();

    /**
     * Number of corner points per word element; getTextElementList reads this many x,y pairs for
     * each element.
     */
    private static final int POINTS_LENGTH = 4;
    private static final double RESIZED_LENGTH = 960.0;
    private static final double MAX_WIDTH_HEIGHT_RATE_LONG = 5.0;
    private static final double MIN_WIDTH_HEIGHT_RATE_LONG = 0.25;
    private static final double MAX_WIDTH_HEIGHT_RATE_SHORT = 2.5;
    private static final double MIN_WIDTH_HEIGHT_RATE_SHORT = 0.4;
    private static final double ADDED_WIDTH_HEIGHT_RATE = 0.5;
    private static final double MIN_ADD_WHITE_WIDTH_HEIGHT_RATE = 0.02;
    private static final double MAX_ADD_WHITE_WIDTH_HEIGHT_RATE = 50.0;
    /**
     * Negative split limit, so String.split keeps trailing empty fields; an element whose text
     * part is empty still splits into two parts.
     */
    private static final int STRING_SPLT_NO_LIMIT = -1;

    private static final int OCR_RETURN_STRING_LENGTH = 5;
    /**
     * Each word element must split into exactly two parts, coordinates then text, or it is
     * skipped.
     */
    private static final int WORD_PROPERTY_LEN = 2;
    /**
     * Four corners times x and y; an element whose coordinate field holds any other count of
     * numbers is skipped.
     */
    private static final int COORDINATES_LEN = 8;
    /**
     * Cap on the longer side of the recognition bitmap handed to runOCRText.
     */
    private static final int MAX_WIDTH_HEIGHT_FOR_FS_OCR = 1200;

    private static final int MAX_LENGTH = 2560;
    /**
     * Detection bitmap size, one of seven fixed pairs chosen by getFinetuneSize; getWidthAndHeight
     * divides by these values, so they must be set first.
     */
    private int detectWidth;
    private int detectHeight;
    private int mLongestSide;

    private double mAddHeight = 0.0;
    private double mAddWidth = 0.0;

    // 当前 bitmap尺寸
    private int mCurrentWidth;
    private int mCurrentHeight;
    /**
     * Factor from native coordinates to the original bitmap, original height over detectHeight;
     * parsePoint multiplies every parsed y by it, so parsed results use the rates of the latest
     * run.
     */
    private double mHeightRate = 1.0;
    private double mWidthRate = 1.0;
    /**
     * Language whose models are loaded; 4 selects the detect plus latin pair in loadModelSync. It
     * is also stamped on every line and on the page language of the parsed Text.
     */
    public int mUserLanguage = 4;
    /**
     * Separates word elements inside one line's WORD_COORD entry; SPLITOR13 then splits each
     * element into its coordinates and its text.
     */
    protected static final String SPLITOR12 = "\u247F";// "⑿";
    protected static final String SPLITOR13 = "\u2480";// "⒀";
    /**
     * Separates the eight numbers of a word element's corner coordinates.
     */
    private static final String COORD_SPLIT = "#";
    /**
     * Separates per-line entries inside the native result strings.
     */
    protected static final String WORD_SPLITOR = "\u247E";// "⑾";

    /**
     * Set by init(Context); loadModelSync reads assets from it and OcrAndTracker is built with it,
     * so calling prepare before init fails on a null Context.
     */
    private Context mContext = null;
    /**
     * True only after loadModelSync returned 0; run and track reload models whenever it is false.
     */
    private boolean isPrepared = false;
    /**
     * Created on the first track call and then reused; release sends it a release request but
     * keeps the reference.
     */
    private OcrAndTracker mOcrAndTracker = null;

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

        public final int getOrdinal() {
            return value;
        }
    }

    /**
     * 旋转矩形
     */
    protected enum BoundingBox {
        LEFT_TOP_X,
        LEFT_TOP_Y,
        RIGHT_TOP_X,
        RIGHT_TOP_Y,
        RIGHT_BOTTOM_X,
        RIGHT_BOTTOM_Y,
        LEFT_BOTTOM_X,
        LEFT_BOTTOM_Y
    }

    /**
     * Slots of the String[] returned by runOCRText; parseTextResult rejects arrays with fewer
     * entries than there are constants, which is six.
     */
    protected enum OcrResult {
        CORNER_POINTS(0),
        TEXT_VALUE(1),
        COST_TIME(2),
        LANG_TYPE(3),
        WORD_COORD(4),
        TEXT_BLOCKS(5);

        private final int mResultIndex;

        OcrResult(int resultIndex) {
            this.mResultIndex = resultIndex;
        }

        public final int getResultIndex() {
            return mResultIndex;
        }
    }

    /**
     * native init
     *
     * @param assetManager : init argument passed to native code
     * @return : native status
     */
    public static native int init(String assetManager);

    /**
     * native loadModelsFromPath
     *
     * @param assetMgr native assetManager
     * @param models models to be loaded
     * @param language lang require to load
     * @return 0 on success
     */
    public static synchronized native int loadModelsFromPath(AssetManager assetMgr, ByteBuffer[] models, int language);

    public static synchronized native int loadSixModel(
        ByteBuffer detectModel,
        ByteBuffer recModelJapa,
        ByteBuffer recModelKo,
        ByteBuffer recModelRus,
        ByteBuffer recModelLa,
        ByteBuffer recModelCn);

    /**
     * native unloadModelSync
     *
     * @return : native status
     */
    public static synchronized native int unloadModelSync();

    /**
     * native calculateBlur
     *
     * @param bitmap : bitmap from user'pic
     * @return : blur value
     */
    public static native double calculateBlur(Bitmap bitmap);

    /**
     * jni function for returning the frame accuracy for two bitmaps
     *
     * @param src first bitmap
     * @param dst second bitmap
     * @return frameAccuracy
     */
    public static native double calculateFrameAccuracy(Bitmap src, Bitmap dst);

    /**
     * @param detectBitmap bitmap scaled to the detection size
     * @param currentBitmap bitmap scaled to the current size
     * @param key request key
     * @param destW the destination width.
     * @param destH the destination height.
     * @param language language
     * @return the recognized result.
     */
    public static synchronized native String[] runOCRText(Bitmap detectBitmap, Bitmap currentBitmap, String key, int destW, int destH,
        int language);

    /**
     * @param cornerPoints corner points
     * @return the float[] result for minimum rectangle
     */
    public static native float[] calculateMinRectFromCorner(int[] cornerPoints);

    /**
     * @param bitmapTemplate
     * @param detectStartPoint
     * @param recognizeParam
     * @return the native tracker handle
     */
    public static native long initializeTracker(Bitmap bitmapTemplate, float[] detectStartPoint, float[] recognizeParam);

    /**
     * @param tracker native tracker handle
     * @param bitmapUpdating
     * @return the float[] result of the update
     */
    public static native float[] updateTracker(long tracker, Bitmap bitmapUpdating);

    public static native void releaseTracker(long tracker);

    public static native double getCoverageLeft(long tracker);

    public static native float[][] runDetect(float[] data, String key, int width, int height);

    public static native String[] runRecognize(float[] data, String key, int width, int height, float[][] boxes);

    public double getHeightRate() {
        return mHeightRate;
    }

    public double getWidthRate() {
        return mWidthRate;
    }

    /**
     * Builds one TextBlock holding every non-empty line, with block and page value being the line
     * texts joined by newlines. textGraph drives the loop, so wordText and cornerPoints must have
     * at least textGraph.length entries, and word too when isWord holds.
     */
    private Text assemberTextWithBlocks(String[] wordText, String[] word, String[] cornerPoints, String[] textGraph, String[] blocksLangTypeStr) {
        Log.d(TAG, "assemberTextWithBlocks");
        int[] textGraphIndex = new int[textGraph.length];
        try {
            for (int i = 0; i < textGraph.length; i++) {
                textGraphIndex[i] = Integer.parseInt(textGraph[i]);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "meet a NumberFormatException,when get textGraphIndex");
            // A single unparsable entry resets every block id to 0, not only the failing one.
            textGraphIndex = new int[textGraph.length];
        }

        // Word elements are attached only when there is exactly one word entry per line; otherwise
        // lines carry no elements.
        boolean isWord = (wordText.length == word.length);
        List<TextLine> blockTextLines = new ArrayList<>();
        TextBlock textBlock = new TextBlock();
        StringBuilder blockValue = new StringBuilder(0);
        Point[] blockCornerPoints = new Point[POINTS_LENGTH];
        for (int currentLine = 0; currentLine < textGraph.length; currentLine++) {
            // Lines without text are dropped, but their textGraph slot is still consumed, so later
            // lines keep their own block ids.
            if (wordText[currentLine] == null || wordText[currentLine].isEmpty()) {
                Log.d(TAG, "text value is null");
                continue;
            }
            Point[] currentCornerPoints = getCornerPoints(cornerPoints[currentLine]);
            TextLine lineText = new TextLine();
            lineText.setValue(wordText[currentLine]);
            lineText.setCornerPoints(currentCornerPoints);
            if (isWord) {
                lineText.setElements(getTextElementList(word[currentLine]));
            }
            lineText.setLanguageType(this.mUserLanguage);
            lineText.setBlockId(textGraphIndex[currentLine]);
            blockTextLines.add(lineText);
            blockValue.append(wordText[currentLine]);
            // The newline is left out only after the final textGraph index, so lines "ab" and "cd"
            // give the value ab, newline, cd.
            if (currentLine != textGraph.length - 1) {
                blockValue.append("\n");
            }
            // The block outline grows with each kept line through BitmapUtils.extendPoints,
            // starting from an array of four nulls.
            blockCornerPoints = BitmapUtils.extendPoints(blockCornerPoints, currentCornerPoints);
        }
        Text detectText = new Text();
        Log.d(TAG, "graph blocks size = " + blockTextLines.size());
        List<TextBlock> textBlocks = new ArrayList<>();
        textBlock.setTextLines(blockTextLines);
        textBlock.setCornerPoints(blockCornerPoints);
        textBlock.setValue(blockValue.toString());
        textBlocks.add(textBlock);
        detectText.setBlocks(textBlocks);
        detectText.setPageLanguage(this.mUserLanguage);
        detectText.setCornerPoints(blockCornerPoints);
        detectText.setValue(blockValue.toString());
        return detectText;
    }

    /**
     * Reads a comma-separated list as x,y pairs, scaling each by the current rates. For
     * "10,20,30,40" it returns two points; an odd trailing number is ignored because the count is
     * halved with integer division.
     */
    private Point[] getCornerPoints(String cornerPoint) {
        final int textCoordinateZeroIndex = 0;
        String[] textCoordinatePoints = cornerPoint.split(",");
        int textCoordinateLength = textCoordinatePoints.length / 2;
        int currentPointUnit = 2;
        Point[] points = new Point[textCoordinateLength];
        for (int i = 0; i < textCoordinateLength; i++) {
            points[i] = parsePoint(textCoordinatePoints[currentPointUnit * i + textCoordinateZeroIndex], textCoordinatePoints[currentPointUnit * i + 1]);
        }
        return points;
    }

    /**
     * Picks the detection size whose aspect is closest to the source, measuring distance as the
     * ratio difference divided by the larger of the two ratios. For 1920x1080 the ratio is about
     * 1.778; the distance to 1.0 is 0.4375, to 1.5 about 0.156 and to 2.0 about 0.111, so index 4
     * wins and the size becomes 768x384. Always returns true.
     */
    private boolean getFinetuneSize(int srcW, int srcH) {
        Log.e(TAG, "before finetune size is " + srcW + ", " + srcH);
        int newH = 640;
        int newW = 640;
        double target;
        double currentRatio = (double) srcW / srcH;
        int finetuneSizeIndex = 0;
        int scaleRatio = 7;
        double[] standardRatio = new double[] {1.0, 0.5, 0.67, 0.75, 2.0, 1.5, 1.33};
        // 选择尺寸的时候尽量选择最接近标准尺寸的
        target = Math.abs((1.0 - currentRatio) / Math.max(1.0, currentRatio));
        // Index 0, ratio 1.0, seeds the best distance, so the loop starts at 1; the strict
        // comparison keeps the earlier index on a tie.
        for (int sizeIndex = 1; sizeIndex < scaleRatio; sizeIndex++) {
            if (Math.abs((standardRatio[sizeIndex] - currentRatio) / Math.max(standardRatio[sizeIndex], currentRatio)) < target) {
                target = Math.abs((standardRatio[sizeIndex] - currentRatio) / Math.max(standardRatio[sizeIndex], currentRatio));
                finetuneSizeIndex = sizeIndex;
            }
        }
        // Sizes follow the standardRatio order: index 1 (0.5) gives 384x768, index 4 (2.0) gives
        // 768x384, index 6 (1.33) gives 640x480.
        switch (finetuneSizeIndex) {
            case 0:
                newW = 544;
                newH = 544;
                break;
            case 1:
                newW = 384;
                newH = 768;
                break;
            case 2:
                newW = 448;
                newH = 672;
                break;
            case 3:
                newW = 480;
                newH = 640;
                break;
            case 4:
                newW = 768;
                newH = 384;
                break;
            case 5:
                newW = 672;
                newH = 448;
                break;
            case 6:
                newW = 640;
                newH = 480;
                break;
            default:
                break;
        }
        // These fields set the detection bitmap size in run and the rate divisors in
        // getWidthAndHeight.
        this.detectWidth = newW;
        this.detectHeight = newH;
        return true;
    }

    private Text getText(List<TextLine> lines, Point[] pointArray, StringBuilder value, int pageLanguage) {
        TextBlock block = new TextBlock();
        block.setTextLines(lines);
        block.setCornerPoints(pointArray);
        block.setValue(value.toString());

        Text text = new Text();
        text.setBlocks(Collections.singletonList(block));
        text.setCornerPoints(pointArray);
        text.setValue(value.toString());
        text.setPageLanguage(pageLanguage);
        return text;
    }

    /**
     * Parses one line's WORD_COORD entry: elements separated by SPLITOR12, each as coordinates,
     * SPLITOR13, text, with the eight '#'-separated numbers becoming four scaled corner points.
     * Returns an empty list for null input; entries with the wrong part or coordinate count are
     * skipped, so the list can be shorter than the element count.
     */
    private List<TextElement> getTextElementList(String textElementsString) {
        if (textElementsString == null) {
            return new ArrayList<>(0);
        }
        final int textElementsBlocksIndex = 0;
        final int textElementsValueIndex = 1;
        final int textCoordinateZeroIndex = 0;
        final int textCoordinateOneIndex = 1;
        String[] textElementsBlocks = textElementsString.split(SPLITOR12, STRING_SPLT_NO_LIMIT);
        List<TextElement> textElementList = new ArrayList<>(textElementsBlocks.length);
        for (int i = 0; i < textElementsBlocks.length; i++) {
            TextElement currentTextElement = new TextElement();
            String[] textElementsBlock = textElementsBlocks[i].split(SPLITOR13, STRING_SPLT_NO_LIMIT);
            if (textElementsBlock.length != WORD_PROPERTY_LEN) {
                continue;
            }
            String[] textCoordinatePoints = textElementsBlock[textElementsBlocksIndex].split(COORD_SPLIT, STRING_SPLT_NO_LIMIT);
            if (textCoordinatePoints.length != COORDINATES_LEN) {
                continue;
            }
            Point[] cornerPoints = new Point[POINTS_LENGTH];
            for (int pointIndex = 0; pointIndex < POINTS_LENGTH; pointIndex++) {
                cornerPoints[pointIndex] =
                    parsePoint(textCoordinatePoints[textCoordinateZeroIndex + pointIndex * 2], textCoordinatePoints[pointIndex * 2 + textCoordinateOneIndex]);
            }
            currentTextElement.setValue(textElementsBlock[textElementsValueIndex]);
            currentTextElement.setCornerPoints(cornerPoints);
            textElementList.add(currentTextElement);
        }
        return textElementList;
    }

    /**
     * Sets the rates mapping native coordinates back to the original bitmap, plus the capped
     * recognition size. With an original of 1920x1080 and detection size 768x384, the width rate
     * is 2.5 and the height rate 2.8125. Must follow getFinetuneSize, which sets the divisors;
     * always returns true.
     */
    private boolean getWidthAndHeight(Bitmap currentBitmap) {
        int currentWidth = currentBitmap.getWidth();
        int currentHeight = currentBitmap.getHeight();
        Log.i(TAG, "app: call getOcrResultByRect(native) in FocusShootOCREngine plugin;");

        this.setWidthRate((double) currentWidth / this.detectWidth);
        this.setHeightRate((double) currentHeight / this.detectHeight);

        Log.d(TAG, "start runOCRText  HeightRate: " + mHeightRate + ", Widthrate:" + mWidthRate);

        // Caps the longest side of the recognition bitmap at 1200 while keeping its aspect. For
        // example, 1920x1080 gives scale = 1.6 and 1200x675. This is the same rule as
        // refreshBmCurrentSize.
        if (Math.max(currentBitmap.getWidth(), currentBitmap.getHeight()) > MAX_WIDTH_HEIGHT_FOR_FS_OCR) {
            double scale = Math.max(currentBitmap.getWidth(), currentBitmap.getHeight()) / ((double) MAX_WIDTH_HEIGHT_FOR_FS_OCR);
            this.mCurrentWidth = (int) (currentBitmap.getWidth() / scale);
            this.mCurrentHeight = (int) (currentBitmap.getHeight() / scale);
        } else {
            this.mCurrentWidth = currentBitmap.getWidth();
            this.mCurrentHeight = currentBitmap.getHeight();
        }
        return true;
    }

    /**
     * Reads a whole asset into a direct ByteBuffer sized by available(), copying in chunks of 1
     * MiB; returns null when the asset cannot be opened or read, which loadModelSync treats as a
     * missing model.
     */
    private ByteBuffer loadFile(AssetManager assets, String modelPath) {
        try {
            InputStream is = assets.open(modelPath);
            int len = is.available();
            ByteBuffer buffer = ByteBuffer.allocateDirect(len);
            byte[] copyBuffer = new byte[1024 * 1024];
            int readLen;
            while ((readLen = is.read(copyBuffer)) >= 0) {
                buffer.put(copyBuffer, 0, readLen);
            }
            is.close();
            return buffer;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Loads the detection model plus the recognition models chosen by mUserLanguage, where 1, 4
     * and 9 each add one model and any other value adds all three, and hands them to the native
     * loader. Returns 602 if any asset failed to load, otherwise the native status, 0 meaning
     * success.
     */
    private int loadModelSync(Context context, String cacheDir, int language) {
        AssetManager mgr = context.getAssets();
        ByteBuffer[] modelsBuffer;
        ByteBuffer detect = null;
        ByteBuffer recognize = null;

        ByteBuffer recognizeLatin = null;
        ByteBuffer recognizeKj = null;

        // the models to load depend on the current language
        switch (mUserLanguage) {
            case 1:
                detect = loadFile(mgr, "ml_ocr_detect.ms");
                recognize = loadFile(mgr, "ml_ocr_cn.ms");
                modelsBuffer = new ByteBuffer[] {detect, recognize};
                break;

            case 4:
                detect = loadFile(mgr, "ml_ocr_detect.ms");
                recognizeLatin = loadFile(mgr, "ml_ocr_latin.ms");
                modelsBuffer = new ByteBuffer[] {detect, recognizeLatin};
                break;

            case 9:
                detect = loadFile(mgr, "ml_ocr_detect.ms");
                recognizeKj = loadFile(mgr, "ml_ocr_jk.ms");
                modelsBuffer = new ByteBuffer[] {detect, recognizeKj};
                break;

            default:
                detect = loadFile(mgr, "ml_ocr_detect.ms");
                recognize = loadFile(mgr, "ml_ocr_cn.ms");
                recognizeLatin = loadFile(mgr, "ml_ocr_latin.ms");
                recognizeKj = loadFile(mgr, "ml_ocr_jk.ms");
                modelsBuffer = new ByteBuffer[] {detect, recognize, recognizeLatin, recognizeKj};
                break;
        }
        // Any null buffer stops loading before native code receives the array.
        for (ByteBuffer model : modelsBuffer) {
            if (model == null) {
                Log.e(TAG, "ocr load model failed");
                return 602;
            }
        }

        return loadModelsFromPath(mgr, modelsBuffer, language);
    }

    /**
     * Scales native coordinates by the current rates and truncates toward zero: x = 100.7 with
     * width rate 2.5 gives 251. If x fails to parse, both coordinates stay 0; if only y fails, x
     * keeps its scaled value.
     */
    private Point parsePoint(String pointX, String pointY) {
        Point cornerPoint = new Point();
        try {
            cornerPoint.x = Double.valueOf(Float.parseFloat(pointX.trim()) * this.getWidthRate()).intValue();
            cornerPoint.y = Double.valueOf(Float.parseFloat(pointY.trim()) * this.getHeightRate()).intValue();
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException.");
        }
        return cornerPoint;
    }

    /**
     * Creates the tracker once, reuses it on later calls, and returns its prepare status; track
     * stops on any non-zero value.
     */
    private int prepareTracking() {
        if (null == mOcrAndTracker) {
            mOcrAndTracker = new OcrAndTracker(mContext, this, true);
        }

        return mOcrAndTracker.prepare();
    }

    /*
     * 更新mCurrentWidth，mCurrentHeight
     */
    private void refreshBmCurrentSize(Bitmap currentBitmap) {
        if (Math.max(currentBitmap.getWidth(), currentBitmap.getHeight()) > MAX_WIDTH_HEIGHT_FOR_FS_OCR) {
            double scale = Math.max(currentBitmap.getWidth(), currentBitmap.getHeight()) / ((double) MAX_WIDTH_HEIGHT_FOR_FS_OCR);
            this.mCurrentWidth = (int) (currentBitmap.getWidth() / scale);
            this.mCurrentHeight = (int) (currentBitmap.getHeight() / scale);
        } else {
            this.mCurrentWidth = currentBitmap.getWidth();
            this.mCurrentHeight = currentBitmap.getHeight();
        }
        Log.d(TAG, "mCurrentWidth: " + this.mCurrentWidth + " mCurrentHeight: " + this.mCurrentHeight);
    }

    public void setHeightRate(double currentHeight) {
        this.mHeightRate = currentHeight;
    }

    public void setWidthRate(double currentWidth) {
        this.mWidthRate = currentWidth;
    }

    /**
     * Must be called before prepare, run or track: it loads the native library and keeps the
     * Context used for assets. Returns false only when the library cannot be linked; the Context
     * is stored either way.
     */
    public boolean init(Context context) {
        mContext = context;
        boolean result = true;
        try {
            System.loadLibrary("HwFSOCR");
            Log.i(TAG, "loadLibrary succeed");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "failed to load native library: " + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Converts the native result array into a Text with coordinates in original-bitmap pixels.
     * Returns an empty Text when the array is short, when corner points or text are empty, or when
     * their line counts differ.
     */
    public Text parseTextResult(String[] resStr, int actionType) {
        if (resStr.length < OcrResult.values().length) {
            Log.e(TAG, "resStr length not satisfied.");
            return new Text();
        }
        if (resStr[OcrResult.CORNER_POINTS.getResultIndex()].length() == 0 || resStr[OcrResult.TEXT_VALUE.getResultIndex()].length() == 0) {
            Log.e(TAG, "detect is null or recognize is null.");
            return new Text();
        }
        // Corner points are split without a limit, dropping trailing empty entries, while text
        // keeps them; a trailing empty text entry therefore makes the counts differ and the result
        // empty.
        String[] detect = resStr[OcrResult.CORNER_POINTS.getResultIndex()].split(WORD_SPLITOR);
        String[] recognize = resStr[OcrResult.TEXT_VALUE.getResultIndex()].split(WORD_SPLITOR, STRING_SPLT_NO_LIMIT);
        if (detect.length != recognize.length) {
            Log.e(TAG, "detectNum: " + detect.length + "recNum: " + recognize.length);
            return new Text();
        }
        String[] wordProperties = resStr[OcrResult.WORD_COORD.getResultIndex()].split(WORD_SPLITOR, STRING_SPLT_NO_LIMIT);
        String[] othersInfo = resStr[OcrResult.LANG_TYPE.getResultIndex()].split(WORD_SPLITOR, STRING_SPLT_NO_LIMIT);
        // Block indices are split on runs of commas, so empty entries between commas disappear.
        String[] textGraph = resStr[OcrResult.TEXT_BLOCKS.getResultIndex()].split("[,]+");
        Log.d(TAG, "textGraph size = " + textGraph.length);
        if (resStr.length == OCR_RETURN_STRING_LENGTH) {
            othersInfo = resStr[OcrResult.LANG_TYPE.getResultIndex()].split(WORD_SPLITOR, STRING_SPLT_NO_LIMIT);
            try {
                String[] costTimeInfo = resStr[OcrResult.COST_TIME.getResultIndex()].split(WORD_SPLITOR);
                Integer.parseInt(costTimeInfo[1]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "meet a NumberFormatException.");
                return new Text();
            }
        }
        // Argument order matters: recognized texts, word properties, corner points, block indices,
        // language info.
        return assemberTextWithBlocks(recognize, wordProperties, detect, textGraph, othersInfo);
    }

    /**
     * Records the language before loading so loadModelSync picks models for it; returns 0 on
     * success, 602 for a missing asset, or the native loader's status.
     */
    public int prepare(int language) {
        mUserLanguage = language;
        int loadResult = loadModelSync(mContext, "", language);
        // isPrepared is false after a failure, also when another language was loaded before, so
        // the next run or track call retries loading the models.
        isPrepared = loadResult == 0;
        return loadResult;
    }

    /**
     * Sends the tracker a request with only the release flag set and a null image, then clears
     * isPrepared and unloads the native models, returning the native status. A later run or track
     * reloads models through prepare.
     */
    public int release() {
        Log.d(TAG, "release ocr resources");
        if (null != mOcrAndTracker) {
            // release OcrAndTracker
            TrackingResult trackingResult = new TrackingResult();
            TextTrackingParam param = new TextTrackingParam();
            param.setTrackingRelease(1);
            mOcrAndTracker.trackText(null, trackingResult, param);
        }

        isPrepared = false;
        return unloadModelSync();
    }

    /**
     * Synchronous recognition: returns null when models cannot load or the image has no bitmap,
     * otherwise the parsed Text, which may be empty.
     */
    public Text run(VisionImage image, int language) {
        // If it's not prepared, or prepared for another language, prepare first.
        if (!isPrepared || language != mUserLanguage) {
            if (prepare(language) != 0) {
                return null;
            }
        }

        if ((image == null) || (image.getBitmap() == null)) {
            Log.e(TAG, "bitmap is null");
            return null;
        }

        // A converted copy belongs to this call and is recycled at the end; the caller's own
        // bitmap is not recycled here.
        boolean isCopy = false;
        Bitmap originBitmap = image.getBitmap();
        if (originBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            originBitmap = originBitmap.copy(Bitmap.Config.ARGB_8888, true);
            isCopy = true;
            if (originBitmap == null) {
                Log.e(TAG, "bitmap copy failed!");
                return null;
            }
        }

        // getFinetuneSize must come before getWidthAndHeight, since the rates divide by the
        // detection size it sets.
        if (!getFinetuneSize(originBitmap.getWidth(), originBitmap.getHeight())) {
            Log.e(TAG, "set detectwidth and detectheight rate fail");
            return null;
        }

        if (!getWidthAndHeight(originBitmap)) {
            Log.e(TAG, "set width and height rate null");
            return null;
        }
        // Two inputs for native code: the recognition bitmap capped at 1200 on its longer side,
        // and the detection bitmap at the fixed size.
        Bitmap currentBitmap = Bitmap.createScaledBitmap(originBitmap, mCurrentWidth, mCurrentHeight, true).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap detectBitmap = Bitmap.createScaledBitmap(originBitmap, detectWidth, detectHeight, true).copy(Bitmap.Config.ARGB_8888, true);
        String[] resStr = runModelAllSync(detectBitmap, currentBitmap, language, mCurrentWidth, mCurrentHeight);
        if (isCopy && !originBitmap.isRecycled()) {
            originBitmap.recycle();
        }
        // parseTextResult scales with the rates stored by getWidthAndHeight above, so another run
        // on this object between these steps would change them.
        return parseTextResult(resStr, 0);
    }

    /**
     * Passes a fixed key of "0" to runOCRText; that native call is static synchronized, so
     * concurrent calls from any instance run one at a time.
     */
    public String[] runModelAllSync(Bitmap detectBitmap, Bitmap currentBitmap, int language, int currentWidth, int currentHeight) {
        Log.d(TAG, "start runOCRText  currentWidth : " + currentWidth + "currentHeight :" + currentHeight);
        return runOCRText(detectBitmap, currentBitmap, "0", currentWidth, currentHeight, language);
    }

    /**
     * Tracks text in a frame through OcrAndTracker. Returns the prepare status if models cannot
     * load, 200 for a missing bitmap, or the tracker's status; results receives the new
     * TrackingResult only on status 0 and is left unchanged otherwise.
     */
    public int track(VisionImage image, TrackingResult results, TextTrackingParam param) {
        int status = 0;
        if (!isPrepared || param.getLanguage() != mUserLanguage) {
            status = prepare(param.getLanguage());
            if (status != 0) {
                return status;
            }
        }

        if ((image == null) || (image.getBitmap() == null)) {
            Log.e(TAG, "bitmap is null");
            return 200;
        }

        status = prepareTracking();

        if (status != 0) {
            Log.e(TAG, "Can't prepare tracking, try restart app, status " + status);
            return status;
        }

        TrackingResult result = new TrackingResult();
        status = mOcrAndTracker.trackText(image, result, param);

        if (status == 0) {
            results.setTrackingResult(result);
        }

        return status;
    }

    /**
     * Callback form of run: every return path calls the callback exactly once, with 602 when
     * prepare fails whatever its status, 201 for a missing bitmap or failed copy, otherwise
     * onResult with the parsed Text.
     */
    public void run(VisionImage image, int language, VisionCallback<Text> callback) {
        if (!isPrepared || language != mUserLanguage) {
            if (prepare(language) != 0) {
                callback.onError(602);
                return;
            }
        }

        if ((image == null) || (image.getBitmap() == null)) {
            Log.e(TAG, "bitmap is null");
            callback.onError(201);
            return;
        }

        boolean isCopy = false;
        Bitmap originBitmap = image.getBitmap();
        if (originBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            originBitmap = originBitmap.copy(Bitmap.Config.ARGB_8888, true);
            isCopy = true;
            if (originBitmap == null) {
                Log.e(TAG, "bitmap copy failed!");
                callback.onError(201);
                return;
            }
        }

        if (!getFinetuneSize(originBitmap.getWidth(), originBitmap.getHeight())) {
            Log.e(TAG, "set detectwidth and detectheight failed");
            callback.onError(201);
            return;
        }

        if (!getWidthAndHeight(originBitmap)) {
            Log.e(TAG, "set width and height rate null");
            callback.onError(201);
            return;
        }
        Bitmap currentBitmap = Bitmap.createScaledBitmap(originBitmap, mCurrentWidth, mCurrentHeight, true).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap detectBitmap = Bitmap.createScaledBitmap(originBitmap, detectWidth, detectHeight, true).copy(Bitmap.Config.ARGB_8888, true);
        String[] resStr = runModelAllSync(detectBitmap, currentBitmap, language, mCurrentWidth, mCurrentHeight);
        // Only the copy made above is recycled, after native code has finished with the scaled
        // bitmaps.
        if (isCopy && !originBitmap.isRecycled()) {
            originBitmap.recycle();
        }
        callback.onResult(parseTextResult(resStr, 0));
    }
}
