/*
 * Smallest unit of recognised text: a value, probability, rectangle and corner points, read and
 * written by Gson. Corner points are copied as an array on set and get, while the rectangle is
 * stored and returned as the same object.
 */
package com.huawei.hms.mlkit.ocr.impl.text;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;

/**
 * Text element
 */
public class TextElement
{
    /**
     * Null stays null. Otherwise the copy is shallow, so the Points are still shared with this
     * element.
     */
    public Point[] getCornerPoints()
    {
        if (cornerPoints == null) {
            return null;
        }
        return cornerPoints.clone();
    }

    public Rect getElementRect()
    {
        return elementRect;
    }

    public float getProbability()
    {
        return probability;
    }

    public String getValue()
    {
        return value;
    }

    public void setCornerPoints(Point[] cornerPoints)
    {
        this.cornerPoints = (cornerPoints == null ? null : cornerPoints.clone());
    }

    /**
     * No copy is made, so later changes to the caller's Rect also change this element's rectangle.
     */
    public void setElementRect(Rect elementRect)
    {
        this.elementRect = elementRect;
    }

    public void setProbability(float probability)
    {
        this.probability = probability;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
    @SerializedName("value")
    private String value = null;
    @SerializedName("probability")
    private float probability = 0.0F;
    /**
     * The blank line does not matter: this annotation applies to elementRect below.
     */
    @SerializedName("elementRect")

    private Rect elementRect = null;
    @SerializedName("cornerPoints")
    private Point[] cornerPoints = null;
}
