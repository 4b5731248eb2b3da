/*
 * Holds the recognized lines of one text block together with the block's bounding rectangle,
 * enlargement factor and orientation. checkTextLineSpacing drops lines whose text parses as a
 * number, then walks each remaining line's characters and cuts the line wherever a gap or a single
 * character is wide compared with that line's average character width. Each piece's text is
 * rebuilt with spaces taken from the original line text, and the pieces replace the block's line
 * array before straightenLines snaps line angles toward a shared vanishing point or the median
 * angle. The split helpers share two cursor fields, which are reset per line and advanced in
 * character order.
 */
package com.huawei.hms.mlkit.ocr.impl.datastructure;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.huawei.hms.mlkit.ocr.impl.GeometryUtils;
import com.huawei.hms.mlkit.ocr.impl.Orientation;
import com.huawei.hms.mlkit.ocr.impl.exceptions.OcrException;

import java.util.ArrayList;
import java.util.Objects;

/**
 * This class represents a block of OCR results.
 */
public class OcrTextBlock {
    private static final String TAG = OcrTextBlock.class.getSimpleName();

    /**
     * Recognition text line
     */
    private OcrTextLine[] ocrTextLines;
    private Rect boundingRect;
    /**
     * Image Enlargement Factor
     */
    private double enlargeScale = 1.0;

    /**
     * Text Angle
     */
    private Orientation textOrientation = Orientation.ROTATE_0;
    /**
     *
     * @param ocrTextLines ,OCR text field
     * @param boundingRect ,Bounding rectangle of the block, computed from the lines when null
     * @param enlargeScale ,Image Enlargement Factor
     * @param textOrientation ,Text orientation
     *
     * @throws NullPointerException When a required input is null.
     */
    public OcrTextBlock(final OcrTextLine[] ocrTextLines, Rect boundingRect,
            final double enlargeScale, final Orientation textOrientation) {
        Objects.requireNonNull(ocrTextLines);
        Objects.requireNonNull(enlargeScale);
        Objects.requireNonNull(textOrientation);

        // Only the array is copied; the line objects themselves are shared with the caller.
        this.ocrTextLines = new OcrTextLine[ocrTextLines.length];
        System.arraycopy(ocrTextLines, 0, this.ocrTextLines, 0, ocrTextLines.length);

        this.boundingRect = boundingRect;
        // Without a given rectangle, the block's rectangle is computed by GeometryUtils from every
        // line's bounding rectangle, so each line must be non-null here.
        if (boundingRect == null) {
            Rect[] ocrTextLineRect = new Rect[ocrTextLines.length];
            for (int i = 0; i < ocrTextLines.length; i++) {
                ocrTextLineRect[i] = ocrTextLines[i].getBoundingRect();
            }
            this.boundingRect = GeometryUtils.calculateBoundingRect(ocrTextLineRect);
        }

        this.enlargeScale = enlargeScale;
        this.textOrientation = textOrientation;
    }

    /**
     * Adds the piece only when neither its full text nor the text minus its first or last
     * character parses as a number; for example "x3.5" is dropped because "3.5" parses. If the
     * OcrTextLine constructor rejects the pairing of characters and rectangles, the piece is
     * logged and left out.
     */
    private void addTextString(ArrayList<OcrTextLine> arrayList, StringBuilder stringBuilder,
            Rect[] splitChar) {
        String sumText = stringBuilder.toString();
        StringBuilder stringBuilderPre = new StringBuilder(sumText);
        StringBuilder stringBuilderPost = new StringBuilder(sumText);
        String sumTextPre = stringBuilderPre.deleteCharAt(0).toString();
        String sumTextPost = stringBuilderPost.deleteCharAt(sumText.length() - 1).toString();
        if (!(isDouble(sumText) || isDouble(sumTextPre) || isDouble(sumTextPost))) {
            try {
                arrayList.add(new OcrTextLine(sumText, splitChar));
            } catch (OcrException e) {
                Log.e(TAG, "checkTextLineSpacing exception");
            }
        }
    }

    /**
     * Index in the current line's character array where the next piece starts; shared with
     * separatedText and reset per line.
     */
    private int splitIndexBegin = 0;

    /**
     * Position in the current line's text where the next piece's text starts, advanced by
     * separatedText after each piece.
     */
    private int textIndexBegin = 0;

    /**
     * Cuts at character j when the gap from its right edge to the next character's left edge
     * exceeds 1.75 times the average width, when j is the last character, or when character j is
     * at least 2.5 times the average wide. With average 10, a gap of 20 exceeds 17.5 and cuts. If
     * the first cut falls on the last character, no earlier cut happened and the original line is
     * added unchanged.
     */
    private ArrayList<OcrTextLine> getSeparatedTextLine(ArrayList<OcrTextLine> arrayList, int lineIndex,
            OcrCharacter[] ocrCharacters, double average) {
        splitIndexBegin = 0;
        textIndexBegin = 0;
        double distance;
        for (int j = 0; j < ocrCharacters.length; j++) {
            if (j < ocrCharacters.length - 1) {
                distance = Math.abs(
                        ocrCharacters[j].getRect().right - ocrCharacters[j + 1].getRect().left);
            } else {
                distance = 0;
            }
            boolean isLargeDist = ocrCharacters[j].getRect().width() >= 2.5 * average;
            if (distance > 1.75 * average || j == ocrCharacters.length - 1 || isLargeDist) {
                if (j == ocrCharacters.length - 1 && splitIndexBegin == 0) {
                    // only one effective text in textLine.
                    arrayList.add(ocrTextLines[lineIndex]);
                    return arrayList;
                } else {
                    arrayList = separatedText(arrayList, ocrTextLines[lineIndex], ocrCharacters, j,
                            isLargeDist);
                }
            }
        }
        return arrayList;
    }

    /**
     * Relies on Double.parseDouble, which also accepts forms such as "1e5" and ignores surrounding
     * whitespace.
     */
    private boolean isDouble(String string) {
        try {
            Double.parseDouble(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Collects characters splitIndexBegin through j, so count is j + 1 - splitIndexBegin and never
     * below one here.
     */
    private ArrayList<OcrTextLine> separatedText(ArrayList<OcrTextLine> arrayList, OcrTextLine textLine,
            OcrCharacter[] ocrCharacters, int j, boolean isLargeDist) {
        int count = Math.abs(splitIndexBegin - (j + 1));
        Rect[] splitChar = new Rect[count];
        StringBuilder stringBuilder = new StringBuilder();
        for (int k = 0; k < count; k++) {
            stringBuilder.append(ocrCharacters[splitIndexBegin + k].getUnicode());
            splitChar[k] = ocrCharacters[splitIndexBegin + k].getRect();
        }
        char[] textChars = textLine.getText().toCharArray();
        char[] sumChars = stringBuilder.toString().toCharArray();
        int spaceCount = 0;
        // Walks the original text from textIndexBegin over as many positions as the collected text
        // has characters, inserting a space wherever the original has one that the collected text
        // lacks. For collected "abc" against "a bc", position 1 gets a space, giving "a bc".
        for (int k = textIndexBegin; k < textChars.length; k++) {
            int pos = k - textIndexBegin;
            if (pos < sumChars.length) {
                if ((sumChars[pos - spaceCount] != textChars[k] && textChars[k] == ' ')) {
                    Log.d(TAG, "add space to text.");
                    stringBuilder.insert(pos, " ");
                    spaceCount++;
                }
            } else {
                break;
            }
        }
        // A piece ending on an oversized character, other than one of the last two, gets two
        // trailing spaces, but spaceCount grows by one.
        if (isLargeDist && j < ocrCharacters.length - 2) {
            stringBuilder.append("  ");
            Log.d(TAG, "add space to text.");
            spaceCount++;
        }

        // Moves past this piece's characters and counted spaces plus one more position for the
        // separator between pieces in the line text.
        textIndexBegin += sumChars.length + spaceCount + 1;

        splitIndexBegin = j + 1;

        addTextString(arrayList, stringBuilder, splitChar);
        return arrayList;
    }

    /**
     * Moves every line, and through each line its characters, by the ROI's left and top offset.
     */
    public void adjustTextBlockToRoi(Rect rect) {
        for (OcrTextLine textLine : ocrTextLines) {
            textLine.adjustTextLinesToRoi(rect);
        }
    }

    /**
     * Removes numeric-only lines and splits lines at wide character gaps.
     */
    public void checkTextLineSpacing() {
        ArrayList<OcrTextLine> preList = new ArrayList<>();
        for (OcrTextLine textLine : ocrTextLines) {
            // Lines whose whole text parses as a number are discarded before any splitting.
            if (!isDouble(textLine.getText())) {
                preList.add(textLine);
            }
        }
        ocrTextLines = preList.toArray(new OcrTextLine[preList.size()]);
        // One average is stored only for lines that have characters, so index k in the loop below
        // advances only for those same lines and stays aligned.
        ArrayList<Double> allCharactersAverageWidth = new ArrayList<>();
        for (OcrTextLine textLine : ocrTextLines) {
            OcrCharacter[] ocrCharacters = textLine.getCharacters();
            if (ocrCharacters != null) {
                double sumWidth = 0;
                for (OcrCharacter character : ocrCharacters) {
                    sumWidth += Math.abs(character.getRect().left - character.getRect().right);
                }
                allCharactersAverageWidth.add(sumWidth / ocrCharacters.length);
            }
        }
        int k = 0;
        ArrayList<OcrTextLine> arrayList = new ArrayList<>();
        for (int i = 0; i < ocrTextLines.length; i++) {
            OcrCharacter[] ocrCharacters = ocrTextLines[i].getCharacters();
            if (ocrCharacters == null) {
                continue;
            }
            arrayList = getSeparatedTextLine(arrayList, i, ocrCharacters,
                    allCharactersAverageWidth.get(k++));
        }
        // Lines without characters were skipped above, so they are absent from the new array.
        OcrTextLine[] ocrList = new OcrTextLine[arrayList.size()];

        for (int i = 0, size = arrayList.size(); i < size; i++) {
            ocrList[i] = arrayList.get(i);
        }
        ocrTextLines = ocrList;

        straightenLines();
    }

    /**
     * One id per current line, in line order.
     */
    public int[] getBlockIds() {
        int[] blockIds = new int[ocrTextLines.length];
        for (int i = 0; i < ocrTextLines.length; i++) {
            blockIds[i] = ocrTextLines[i].getBlockId();
        }
        return blockIds;
    }

    public Rect getBoundingRect() {
        return boundingRect;
    }

    public double getEnlargeScale() {
        return enlargeScale;
    }

    public OcrRotatedRect[] getMinAreaRects() {
        OcrRotatedRect[] minAreaRects = new OcrRotatedRect[ocrTextLines.length];
        for (int i = 0; i < minAreaRects.length; i++) {
            minAreaRects[i] = ocrTextLines[i].getMinAreaRect();
        }
        return minAreaRects;
    }

    public String[] getText() {
        String[] text = new String[ocrTextLines.length];
        for (int i = 0; i < ocrTextLines.length; i++) {
            text[i] = ocrTextLines[i].getText();
        }
        return text;
    }

    /**
     * @return This ocr text line
     */
    public OcrTextLine[] getTextLines() {
        return ocrTextLines;
    }

    /**
     * @return text orientation
     */
    public Orientation getTextOrientation() {
        return textOrientation;
    }

    /**
     * Text alignment
     */
    public void straightenLines() {
        // With two or fewer lines nothing changes. Each line's target angle points from its center
        // to the vanishing point when GeometryUtils finds one, otherwise it is the median line
        // angle. The line is forced only when the target is within 3 degrees of its own angle, so
        // a rectangle at 10 degrees is forced to a target of 12 but left alone for a target of 14.
        if (ocrTextLines.length <= 2) {
            return;
        }
        OcrRotatedRect[] minRect = getMinAreaRects();
        PointF vanishingPoint = GeometryUtils.getVanishingPoint(minRect);
        float medianAngle = GeometryUtils.getMedianAngle(minRect);
        for (OcrTextLine line : ocrTextLines) {
            double rectAngle = line.getMinAreaRect().angle;
            float angle = vanishingPoint != null ? (float) GeometryUtils
                    .getLineAngle(line.getMinAreaRect().center, vanishingPoint) : medianAngle;

            if (Math.abs(angle - rectAngle) < 3.0) {
                line.forceAngle(angle);
            }
        }
    }
}
