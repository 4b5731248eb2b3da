/*
 * Represents one recognized line with its text, an upright bounding rectangle, a rotated
 * minimum-area rectangle and, depending on the constructor, per-character boxes, corner points,
 * elements and a block id. The three constructors build it from a rotated rectangle, from an
 * upright rectangle plus an angle, or from text plus one rectangle per non-space character. Later
 * steps shift the geometry into ROI coordinates, widen the box across the text direction, or force
 * the rotated rectangle to a given angle, and static helpers convert element lists to and from
 * TextElement.
 */
package com.huawei.hms.mlkit.ocr.impl.datastructure;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.huawei.hms.mlkit.ocr.impl.GeometryUtils;
import com.huawei.hms.mlkit.ocr.impl.exceptions.OcrException;
import com.huawei.hms.mlkit.ocr.impl.text.TextElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class represents a line of OCR result.
 */
public class OcrTextLine {
    private static final String TAG = OcrTextLine.class.getSimpleName();

    /**
     * Each constructor takes the current value and then increments it, so ids follow creation
     * order starting at 0.
     */
    private static long objectCounter = 0;
    /**
     * Unique identifier of this text line.
     */
    private final long uniqueId;
    private String mText;

    private Rect mBoundingRect;

    private OcrRotatedRect mMinAreaRect;

    /**
     * atomic character
     */
    private OcrCharacter[] mCharacters;

    private List<OcrTextElement> mElements; // format:{value, rect boundary, vertex coordinates}

    private int mLanguage = 0;

    // corner points
    private PointF[] mCornerPoints;

    private int mBlockId = 0;

    /**
     * Construtor
     *
     * @param text OCR Text
     * @param minAreaRect Rotating Rectangle
     * @param cornerPoints Corner points of the line
     * @param blockId Block identifier
     */
    public OcrTextLine(String text, OcrRotatedRect minAreaRect, PointF[] cornerPoints,
            int blockId) {
        // The id is taken before the null checks, so a constructor call that throws still consumes
        // a counter value.
        uniqueId = objectCounter++;
        Objects.requireNonNull(text);
        Objects.requireNonNull(minAreaRect);
        Objects.requireNonNull(cornerPoints);
        mCornerPoints = cornerPoints;
        mText = text;
        mBoundingRect = minAreaRect.boundingRect();
        mMinAreaRect = minAreaRect;
        mBlockId = blockId;
        mElements = new ArrayList<>();
    }

    /**
     * Construtor
     *
     * @param text OCR Text
     * @param boundingRect Bounding rectangle
     * @param angle Rotation angle
     */
    public OcrTextLine(String text, Rect boundingRect, float angle) {
        // This constructor leaves characters, corner points and elements null.
        uniqueId = objectCounter++;
        Objects.requireNonNull(text);
        Objects.requireNonNull(boundingRect);
        Objects.requireNonNull(angle);
        mText = text;
        mBoundingRect = boundingRect;
        mMinAreaRect = new OcrRotatedRect();
        mMinAreaRect.angle = angle;
        // For a rectangle with left 10, top 20, right 50 and bottom 30, the size is 40 by 10 and
        // the center is (30, 25).
        mMinAreaRect.size.width = Math.abs(boundingRect.right - boundingRect.left);
        mMinAreaRect.size.height = Math.abs(boundingRect.bottom - boundingRect.top);
        mMinAreaRect.center.x = (float) ((boundingRect.left + boundingRect.right) / 2.0);
        mMinAreaRect.center.y = (float) ((boundingRect.top + boundingRect.bottom) / 2.0);
    }

    /**
     * Construtor
     *
     * @param text OCR Text
     * @param splitChar Rectangle of each character after segmentation
     * @throws OcrException if the number of non-space characters does not match the number of elements in splitChar
     */
    public OcrTextLine(String text, Rect[] splitChar) throws OcrException {
        // Pairs the i-th non-space character with splitChar[i] and stops once every rectangle is
        // paired, so characters after that are not checked; it throws only when the text runs out
        // first. Corner points and elements stay null.
        uniqueId = objectCounter++;
        Objects.requireNonNull(text);
        Objects.requireNonNull(splitChar);
        mText = text;
        mCharacters = new OcrCharacter[splitChar.length];
        char[] textChars = text.toCharArray();
        int textLength = text.length();
        int charLength = splitChar.length;
        int charCount = 0;
        for (int i = 0; i < textLength && charCount < charLength; i++) {
            if (textChars[i] == ' ') {
                continue;
            }
            mCharacters[charCount] = new OcrCharacter(textChars[i], splitChar[charCount]);
            charCount++;
        }
        if (charCount != splitChar.length) {
            throw new OcrException("Number of non-space characters: " + charCount
                    + ", is differentfrom the number of character rectangles:" + splitChar.length);
        }
        mBoundingRect = GeometryUtils.calculateBoundingRect(splitChar);
        mMinAreaRect = GeometryUtils.calculateMinRect(splitChar);
    }

    /**
     * A null list yields an empty list, and a null entry still adds a default TextElement, so
     * output length matches input length.
     */
    public static List<TextElement> ocrTextElementToTextElement(
            List<OcrTextElement> ocrTextElements) {
        List<TextElement> textElements = new ArrayList<>();
        if (ocrTextElements != null) {
            for (OcrTextElement ocrTextElement : ocrTextElements) {
                TextElement textElement = new TextElement();
                if (ocrTextElement != null) {
                    textElement.setValue(ocrTextElement.getValue());
                    textElement.setElementRect(ocrTextElement.getRect());
                    textElement.setCornerPoints(pointfToPoint(ocrTextElement.getCornerPoints()));
                }
                textElements.add(textElement);
            }
            return textElements;
        }
        return textElements;
    }

    private static PointF[] pointToPointF(Point[] points) {
        if (points != null) {
            PointF[] pointFS = new PointF[points.length];
            for (int i = 0; i < points.length; i++) {
                pointFS[i] = new PointF(points[i].x, points[i].y);
            }
            return pointFS;
        }
        return new PointF[0];
    }

    /**
     * Casting truncates toward zero, so (3.9, -1.7) becomes (3, -1); a null array gives an empty
     * one.
     */
    private static Point[] pointfToPoint(PointF[] pointFS) {
        if (pointFS != null) {
            Point[] points = new Point[pointFS.length];
            for (int i = 0; i < pointFS.length; i++) {
                points[i] = new Point((int) pointFS[i].x, (int) pointFS[i].y);
            }
            return points;
        }
        return new Point[0];
    }

    /**
     * Mirrors ocrTextElementToTextElement: a null list gives an empty list, and null entries
     * become default elements.
     */
    public static List<OcrTextElement> textElementToOcrTextElement(List<TextElement> textElements) {
        List<OcrTextElement> ocrTextElements = new ArrayList<>();
        if (textElements != null) {
            for (TextElement textElement : textElements) {
                OcrTextElement ocrTextElement = new OcrTextElement();
                if (textElement != null) {
                    ocrTextElement.setValue(textElement.getValue());
                    ocrTextElement.setRect(textElement.getElementRect());
                    ocrTextElement.setCornerPoints(pointToPointF(textElement.getCornerPoints()));
                }
                ocrTextElements.add(ocrTextElement);
            }
        }
        return ocrTextElements;
    }

    /**
     * Shifts the bounding rectangle, the rotated rectangle's center and any characters by the ROI
     * offset; sizes, angle, corner points and elements are not changed.
     */
    public void adjustTextLinesToRoi(Rect rect) {
        mBoundingRect.left += rect.left;
        mBoundingRect.right += rect.left;
        mBoundingRect.top += rect.top;
        mBoundingRect.bottom += rect.top;
        mMinAreaRect.center.x += rect.left;
        mMinAreaRect.center.y += rect.top;

        if (mCharacters == null) {
            return;
        }
        for (OcrCharacter character : mCharacters) {
            character.adjustCharactersToRoi(rect);
        }
    }

    /**
     * Enlarges the bounding box for a single line of text.
     *
     * @param scaleFactor Scaling factor
     */
    public void enlargeSingleBoundingBox(float scaleFactor) {
        // Pads the shorter side on both ends by scaleFactor times its length, at least 2 pixels.
        // With width 100, height 20 and factor 0.05 the pad is 1, raised to 2, so the height
        // becomes 24. A square box is left unchanged, and the bounding rectangle is rebuilt from
        // the new rotated rectangle.
        float width = mMinAreaRect.size.width;
        float height = mMinAreaRect.size.height;
        float angle = mMinAreaRect.angle;
        PointF center = mMinAreaRect.center;
        if (width > height) {
            float add = height * scaleFactor < 2.0 ? 2 : height * scaleFactor;
            OcrSize size = new OcrSize(width, height + 2 * add);
            mMinAreaRect = new OcrRotatedRect(center, size, angle);
            mBoundingRect = mMinAreaRect.boundingRect();
        } else if (height > width) {
            float add = width * scaleFactor < 2.0 ? 2 : width * scaleFactor;
            OcrSize size = new OcrSize(width + 2 * add, height);
            mMinAreaRect = new OcrRotatedRect(center, size, angle);
            mBoundingRect = mMinAreaRect.boundingRect();
        } else {
            Log.d(TAG, "The height and width of the bounding box are equal.");
        }
    }

    /**
     * Forces the minimum area rectangle to the given angle.
     *
     * @param angle angle in degrees
     */
    void forceAngle(float angle) {
        // Without characters, the size is reprojected through the absolute angle change, keeping
        // the center: for a 90 degree change a 40 by 10 box becomes about 10 by 40.
        if (mCharacters == null || mCharacters.length <= 0) {
            double radAngle = Math.toRadians(Math.abs(angle - mMinAreaRect.angle));
            double cos = Math.cos(radAngle);
            double sin = Math.sin(radAngle);
            double width = mMinAreaRect.size.width;
            double height = mMinAreaRect.size.height;
            double newWidth = sin * height + cos * width;
            double newHeight = cos * height + sin * width;
            mMinAreaRect = new OcrRotatedRect(mMinAreaRect.center, new OcrSize((float) newWidth,
                    (float) newHeight), angle);
            return;
        }

        // With characters, each character corner is rotated by the negative angle (x' = x cos + y
        // sin, y' = y cos - x sin), and the extent of all rotated corners gives the new size. At
        // angle 0 this is simply the union of the character rectangles.
        double radAngle = Math.toRadians(angle);
        double cos = Math.cos(radAngle);
        double sin = Math.sin(radAngle);
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        // Rotate each character's corners into the line's frame and track the extent
        for (OcrCharacter character : mCharacters) {
            Rect charRect = character.getRect();
            PointF[] points = {new PointF((float) cos * charRect.left + (float) sin * charRect.top,
                            (float) cos * charRect.top + (float) (-sin) * charRect.left),
                    new PointF((float) cos * charRect.right + (float) sin * charRect.top,
                            (float) cos * charRect.top + (float) (-sin) * charRect.right),
                    new PointF((float) cos * charRect.left + (float) sin * charRect.bottom,
                            (float) cos * charRect.bottom + (float) (-sin) * charRect.left),
                    new PointF((float) cos * charRect.right + (float) sin * charRect.bottom,
                            (float) cos * charRect.bottom + (float) (-sin) * charRect.right)};

            for (PointF rotatedPoint : points) {
                // The negated comparisons also replace the extreme when a point equals it.
                if (!(minX < rotatedPoint.x)) {
                    minX = rotatedPoint.x;
                }
                if (!(minY < rotatedPoint.y)) {
                    minY = rotatedPoint.y;
                }
                if (!(maxX > rotatedPoint.x)) {
                    maxX = rotatedPoint.x;
                }
                if (!(maxY > rotatedPoint.y)) {
                    maxY = rotatedPoint.y;
                }
            }
        }
        double cX = (minX + maxX) / 2.0;
        double cY = (minY + maxY) / 2.0;

        // rotate the center back into image coordinates
        double cosCX = cos * cX;
        double cosCY = cos * cY;
        double sinCX = sin * cX;
        double sinCY = sin * cY;
        double newCenterX = cosCX - sinCY;
        double newCenterY = sinCX + cosCY;
        mMinAreaRect = new OcrRotatedRect(new PointF((float) newCenterX, (float) newCenterY),
                new OcrSize((float) (maxX - minX), (float) (maxY - minY)), angle);
    }

    public int getBlockId() {
        return mBlockId;
    }

    public Rect getBoundingRect() {
        return mBoundingRect;
    }

    public OcrCharacter[] getCharacters() {
        return mCharacters;
    }

    public PointF[] getCornerPoints() {
        return mCornerPoints;
    }

    /**
     * Returns the live list, which is null for lines built by the second or third constructor
     * unless setElements was called.
     */
    public List<OcrTextElement> getElements() {
        return mElements;
    }

    /**
     * Zero unless setLanguage assigned a code.
     */
    public int getLanguage() {
        return mLanguage;
    }

    public OcrRotatedRect getMinAreaRect() {
        return mMinAreaRect;
    }

    public String getText() {
        return mText;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public void setElements(List<OcrTextElement> elements) {
        mElements = elements;
    }

    public void setLanguage(int language) {
        mLanguage = language;
    }
}
