/*
 * One block of recognised text with its box, lines, value, corner points and probability,
 * serialised by Gson. Two static helpers convert between BoundingBox and an Android Rect.
 */
package com.huawei.hms.mlkit.ocr.impl.text;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * TextBlock
 */
public class TextBlock
{
    /**
     * A null box yields an all-zero Rect rather than null. Otherwise right and bottom are left
     * plus width and top plus height: box (10, 20, 30, 40) becomes Rect(10, 20, 40, 60).
     */
    public static Rect BoundingBoxToRect(BoundingBox box) {
        Rect rect = new Rect();
        if (box != null) {
            int left = box.getLeft();
            int top = box.getTop();
            rect.set(left, top, left + box.getWidth(), top + box.getHeight());
        }
        return rect;
    }

    /**
     * Left and top are taken unchanged, but width and height are absolute differences. An inverted
     * rect with left 50 and right 20 gives left 50, width 30, so converting back yields x 50 to
     * 80, not the original span. A null rect gives an all-zero box.
     */
    public static BoundingBox RectToBoundingBox(Rect rect) {
        BoundingBox box = new BoundingBox();
        if (rect != null) {
            box.setLeft(rect.left);
            box.setTop(rect.top);
            box.setHeight(Math.abs(rect.bottom - rect.top));
            box.setWidth(Math.abs(rect.right - rect.left));
        }
        return box;
    }

    /**
     * Returns the stored box itself, so calling doScale on the result rescales this block.
     */
    public BoundingBox getBoundingBox() {
        return this.boundingBox;
    }

    /**
     * The array is a new copy, but the Point objects in it are shared with this block.
     */
    public Point[] getCornerPoints()
    {
        if (cornerPoints == null) {
            return null;
        }
        return cornerPoints.clone();
    }

    public float getProbability()
    {
        return probability;
    }

    public List<TextLine> getTextLines() {
        return textLines;
    }

    public String getValue()
    {
        return value;
    }

    public void setBoundingBox(BoundingBox box) {
        this.boundingBox = box;
    }

    public void setCornerPoints(Point[] cornerPoints)
    {
        this.cornerPoints = (cornerPoints == null ? null : cornerPoints.clone());
    }

    public void setProbability(float probability)
    {
        this.probability = probability;
    }

    public void setTextLines(List<TextLine> textLines) {
        this.textLines = textLines;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
    @SerializedName("boundingBox")
    private BoundingBox boundingBox = null;
    @SerializedName("textLines")
    private List<TextLine> textLines = null;
    @SerializedName("value")
    private String value = null;
    @SerializedName("cornerPoints")
    private Point[] cornerPoints = null;
    @SerializedName("probability")
    private float probability = 0.0F;
}
