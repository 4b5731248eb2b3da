/*
 * Holds one recognized text element: its string value, an upright rectangle and corner points,
 * settable after the no-argument constructor.
 */
package com.huawei.hms.mlkit.ocr.impl.datastructure;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.Objects;

/**
 * A recognized text element with its bounding rectangle and corner points.
 */
public class OcrTextElement {
    private String value;
    private Rect rect;
    private PointF[] cornerPoints;

    public OcrTextElement() {
    }

    public OcrTextElement(String value, Rect rect, PointF[] cornerPoints) {
        Objects.requireNonNull(rect);
        this.value = value;
        this.rect = rect;
        this.cornerPoints = cornerPoints;
    }

    /**
     * Shifts the rectangle in place by the ROI's left and top offset; the corner points keep their
     * coordinates, and a null rectangle from the no-argument constructor throws.
     */
    public void adjustCharactersToRoi(Rect rect) {
        Objects.requireNonNull(rect);
        this.rect.left += rect.left;
        this.rect.right += rect.left;
        this.rect.top += rect.top;
        this.rect.bottom += rect.top;
    }

    public PointF[] getCornerPoints() {
        return cornerPoints;
    }

    public Rect getRect() {
        return rect;
    }

    public String getValue() {
        return value;
    }

    public void setCornerPoints(PointF[] cornerPoints) {
        this.cornerPoints = cornerPoints;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
