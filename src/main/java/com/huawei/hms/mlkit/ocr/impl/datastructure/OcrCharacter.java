package com.huawei.hms.mlkit.ocr.impl.datastructure;

import android.graphics.Rect;

import java.util.Objects;

/**
 * The OCR single character information.
 * containing the character and location in the image.
 */
public class OcrCharacter {
    private final char unicode;

    private final Rect rect;

    /**
     * Construct the class OcrCharacter.
     * @param unicode unicode
     * @param rect rectangle.
     */
    public OcrCharacter(char unicode, Rect rect) {
        // The rect is kept by reference, so getRect callers and adjustCharactersToRoi change the
        // same object.
        Objects.requireNonNull(rect);
        this.unicode = unicode;
        this.rect = rect;
    }

    /**
     * OcrCharacter is generated with respect to the region of interest, convert it with respect to the whole image.
     *
     * @param offset the reference coordinates.
     */
    public void adjustCharactersToRoi(Rect offset) {
        // Shifts by the offset's left and top only, keeping the size. For example, (5,5,15,20)
        // with offset left 100 and top 50 becomes (105,55,115,70). Each call shifts again.
        Objects.requireNonNull(offset);

        rect.left += offset.left;
        rect.right += offset.left;
        rect.top += offset.top;
        rect.bottom += offset.top;
    }

    /**
     * get the character rectangle.
     *
     * @return the bounding rectangle of the current character
     */
    public Rect getRect() {
        return rect;
    }

    /**
     * return the character.
     *
     * @return the Unicode character
     */
    public char getUnicode() {
        return unicode;
    }
}
