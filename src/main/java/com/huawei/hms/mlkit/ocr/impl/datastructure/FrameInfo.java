/*
 * Pairs one OCR image with its recognized lines and, optionally, one tracked rotated rectangle per
 * line, and converts between the Text result model and the internal OcrTextBlock form. The Text
 * constructor turns each line of the first block into an OcrTextLine with a minimum-area rotated
 * rectangle and leaves trackedLocations null, so getRotatedRects falls back to the block's own
 * rectangles. toText goes the other way, building a single TextBlock whose line corners come from
 * the tracked rectangles rather than the recognized ones.
 */
package com.huawei.hms.mlkit.ocr.impl.datastructure;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;

import com.huawei.hms.mlkit.ocr.impl.FocusShootOCREngine;
import com.huawei.hms.mlkit.ocr.impl.Orientation;
import com.huawei.hms.mlkit.ocr.impl.text.Text;
import com.huawei.hms.mlkit.ocr.impl.text.TextBlock;
import com.huawei.hms.mlkit.ocr.impl.text.TextElement;
import com.huawei.hms.mlkit.ocr.impl.text.TextLine;
import com.huawei.hms.mlkit.ocr.impl.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The implementation of FrameInfo.
 */
public class FrameInfo{

    private static final int DEGREE_90 = 90;

    /**
     * Angle threshold for normalizing a rectangle: below it, a rectangle taller than wide is
     * turned by 90 degrees and its sides are swapped, so text lines come out wide rather than
     * tall.
     */
    private static final int ORIENTATION_SWAP_LIMIT_DEGREE = -20;

    /**
     * Both this and POINT_SIZE count the four corners of a rotated rectangle.
     */
    private static final int POINTS_LENGTH = 4;

    private static final int POINT_SIZE = 4;

    private static final String TAG = FrameInfo.class.getSimpleName();

    private final OcrImage ocrImage;

    private final OcrTextBlock textBlock;

    /**
     * Holds one rectangle per text line, in the same order as the block's lines.
     */
    private final OcrRotatedRect[] trackedLocations;

    private float[] wordLocations;

    /**
     * Construction of the class FrameInfo.
     * @param ocrImage ocrImage
     * @param textBlock textBlock
     * @param trackedLocations trackedLocations
     * @param wordLocations word rect locations.
     */
    public FrameInfo(OcrImage ocrImage, OcrTextBlock textBlock, OcrRotatedRect[] trackedLocations,
                     float[] wordLocations) {
        // The block must be present because getRotatedRects reads it whenever trackedLocations is
        // null.
        Objects.requireNonNull(textBlock);
        this.ocrImage = ocrImage;
        this.textBlock = textBlock;
        // Tracked locations can be null for the client text block of the original frame.
        this.trackedLocations = trackedLocations;
        this.wordLocations = wordLocations;
    }

    /**
     * Each character becomes one element holding its rectangle and a one-character value; a null
     * array yields an empty list.
     */
    private List<TextElement> ocrCharacterToTextElement(OcrCharacter[] characters) {
        List<TextElement> textElements = new ArrayList<>();
        if (characters != null) {
            for (OcrCharacter character : characters) {
                TextElement textElement = new TextElement();
                textElement.setElementRect(character.getRect());
                textElement.setValue(String.valueOf(character.getUnicode()));
                textElements.add(textElement);
            }
        }
        return textElements;
    }

    private OcrRotatedRect getRotatedRect(Point[] rotatedCorner) {
        // Flattens the corners into x0, y0, x1, y1, and so on, so four points give eight ints for
        // the minimum-rectangle calculation.
        int[] newRotatedCorner = new int[rotatedCorner.length * 2];
        int j = 0;
        for (Point point : rotatedCorner) {
            newRotatedCorner[j++] = point.x;
            newRotatedCorner[j++] = point.y;
        }
        OcrRotatedRect rotatedRect = new OcrRotatedRect(FocusShootOCREngine.calculateMinRectFromCorner(newRotatedCorner));
        // Example: angle -70, width 10, height 40 becomes angle 20, width 40, height 10; an angle
        // of -10 is left unchanged.
        if (rotatedRect.angle < ORIENTATION_SWAP_LIMIT_DEGREE && rotatedRect.size.width < rotatedRect.size.height) {
            rotatedRect.angle += DEGREE_90;
            float temp = rotatedRect.size.width;
            rotatedRect.size.width = rotatedRect.size.height;
            rotatedRect.size.height = temp;
        }
        return rotatedRect;
    }

    private OcrTextLine parseOneLine(TextLine textLine) {
        String word = textLine.getValue();
        int contourId = textLine.getBlockId();
        Point[] rotatedPoint = textLine.getCornerPoints();
        OcrRotatedRect ocrRotatedRect = getRotatedRect(rotatedPoint);
        PointF[] cornerPoints = new PointF[POINTS_LENGTH];
        // Corner points are recomputed from the normalized rectangle rather than copied from the
        // line, so corners and rectangle stay consistent.
        ocrRotatedRect.points(cornerPoints);
        OcrTextLine ocrTextLine = new OcrTextLine(word, ocrRotatedRect, cornerPoints, contourId);
        ocrTextLine.setElements(OcrTextLine.textElementToOcrTextElement(textLine.getElements()));
        ocrTextLine.setLanguage(textLine.getLanguageType());
        return ocrTextLine;
    }

    public int getNumTextLines() {
        // Returns 0 when the block has no line array.
        if (textBlock != null && textBlock.getTextLines() != null) {
            return textBlock.getTextLines().length;
        }
        return 0;
    }

    public OcrImage getOcrImage() {
        return ocrImage;
    }


    public OcrRotatedRect[] getRotatedRects() {
        // Frames built from recognition results have no tracked locations, so the block's own
        // minimum-area rectangles stand in for them.
        if (trackedLocations == null) {
            return textBlock.getMinAreaRects();
        }

        return trackedLocations;
    }

    public OcrTextBlock getTextBlock() {
        return textBlock;
    }

    public OcrRotatedRect[] getTrackedLocations() {
        return trackedLocations;
    }

    /**
     * Converts this frame info, using the tracked locations, into a Text result.
     *
     * @return Text Result
     */
    public Text toText() {
        List<TextBlock> blockList = new ArrayList();
        TextBlock textBlock = new TextBlock();
        List<TextLine> textLineList = new ArrayList<>();

        OcrTextLine[] ocrLineList = this.textBlock.getTextLines();
        this.textBlock.getBlockIds();

        int lineLength = ocrLineList.length;
        int lineRectCount = trackedLocations.length;
        // The loop is bounded by the smaller count. Example: 5 lines with 3 rectangles emits only
        // the first 3 lines, while 3 lines with 5 rectangles ignores the last 2 rectangles.
        if (lineRectCount != lineLength) {
            if (lineRectCount > lineLength) {
                Log.e(TAG, "tracking return length is more than string length!");
            } else {
                Log.e(TAG, "tracking return length is less than string length!");
                lineLength = lineRectCount;
            }
        }
        StringBuilder pageValue = new StringBuilder(0);
        int language = 0;
        Point[] pagePoint = new Point[POINT_SIZE];
        for (int i = 0; i < lineLength; i++) {
            TextLine textLine = new TextLine();
            PointF[] rectPoints = new PointF[POINT_SIZE];
            Point[] intRectPoints = new Point[POINT_SIZE];

            trackedLocations[i].points(rectPoints);
            // Corners are stored starting from the second vertex, so the order becomes pt1, pt2,
            // pt3, pt0; the int casts truncate the coordinates toward zero.
            for (int j = 1; j < POINT_SIZE; j++) {
                intRectPoints[j - 1] = new Point((int) rectPoints[j].x, (int) rectPoints[j].y);
            }
            intRectPoints[POINT_SIZE - 1] = new Point((int) rectPoints[0].x, (int) rectPoints[0].y);
            textLine.setCornerPoints(intRectPoints);
            textLine.setValue(ocrLineList[i].getText());
            textLine.setBlockId(ocrLineList[i].getBlockId());
            textLine.setElements(OcrTextLine.ocrTextElementToTextElement(ocrLineList[i].getElements()));
            textLine.setLanguageType(ocrLineList[i].getLanguage());
            Log.d(TAG, "add " + textLine.getElements().size() + "to new text");
            textLineList.add(textLine);
            // The page corners start as four null entries and are widened by each line's corners
            // in turn.
            pagePoint = BitmapUtils.extendPoints(pagePoint, intRectPoints);
            pageValue.append(ocrLineList[i].getText());
            // A newline separates lines but is not added after the last one, so "a" and "b" give
            // "a\nb".
            if (i != lineLength - 1) {
                pageValue.append("\n");
            }
            // The page language ends up as the last emitted line's language, or 0 when no line is
            // emitted.
            language = ocrLineList[i].getLanguage();
        }
        textBlock.setTextLines(textLineList);
        textBlock.setCornerPoints(pagePoint);
        textBlock.setValue(String.valueOf(pageValue));
        blockList.add(textBlock);

        Text text = new Text();
        text.setBlocks(blockList);
        text.setPageLanguage(language);
        text.setValue(pageValue.toString());
        return text;
    }

    /**
     * Builds frame info from the lines of the first block of a Text result.
     * Note that no tracked locations are set.
     *
     * @param text        text detection result
     * @param currentBmp  ocr recognition bitmap
     */
    public FrameInfo(Text text, Bitmap currentBmp) {
        List<TextBlock> textBlocks = text.getBlocks();
        // Only the first block is read; an empty block list makes get(0) throw.
        List<TextLine> textLineList = textBlocks.get(0).getTextLines();

        int textLen = textLineList.size();
        Log.d(TAG, "received ocr length: " + textLen);
        OcrTextLine[] ocrTextLines = new OcrTextLine[textLen];
        for (int j = 0; j < textLen; j++) {
            ocrTextLines[j] = parseOneLine(textLineList.get(j));
        }
        // All lines go into one block with scale 1.0 and no rotation.
        this.textBlock = new OcrTextBlock(ocrTextLines, null, 1.0, Orientation.ROTATE_0);
        trackedLocations = null;
        // A null bitmap leaves ocrImage null, because the OcrImage constructor rejects null.
        if (currentBmp == null) {
            Log.i(TAG,"bitmap is null");
            this.ocrImage = null;
            return;
        }
        this.ocrImage = new OcrImage(currentBmp);
    }
}
