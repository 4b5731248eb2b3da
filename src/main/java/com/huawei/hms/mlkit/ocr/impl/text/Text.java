/*
 * Top of the recognised-text tree: a page-level value with its blocks, rectangle, corner points,
 * probability and language code, mapped to JSON keys by Gson. Corner points are copied as an array
 * on the way in and out, while blocks and the rectangle are held as shared references. setText
 * overwrites this object from another one in place.
 */
package com.huawei.hms.mlkit.ocr.impl.text;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Text
 */
public class Text
{
    public List<TextBlock> getBlocks() {
        return blocks;
    }

    /**
     * Array clone is shallow, so callers get a new array but the same Point objects, which are
     * mutable.
     */
    public Point[] getCornerPoints()
    {
        if (cornerPoints == null) {
            return null;
        }
        return cornerPoints.clone();
    }

    public int getPageLanguage()
    {
        return pageLanguage;
    }

    public float getProbability()
    {
        return probability;
    }

    public Rect getTextRect()
    {
        return textRect;
    }

    public String getValue()
    {
        return value;
    }

    public void setBlocks(List<TextBlock> blocks) {
        this.blocks = blocks;
    }

    public void setCornerPoints(Point[] cornerPoints)
    {
        this.cornerPoints = (cornerPoints == null ? null : cornerPoints.clone());
    }

    public void setPageLanguage(int pageLanguage)
    {
        this.pageLanguage = pageLanguage;
    }

    public void setProbability(float probability)
    {
        this.probability = probability;
    }

    /**
     * A null source leaves every field unchanged. Blocks and textRect become shared with the
     * source, so later changes through either object show in both. cornerPoints needs no second
     * copy because the getter already returns a fresh array.
     */
    public void setText(Text text) {
        if (text != null) {
            this.value = text.getValue();
            this.blocks = text.getBlocks();
            this.textRect = text.getTextRect();
            this.cornerPoints = text.getCornerPoints();
            this.probability = text.getProbability();
            this.pageLanguage = text.getPageLanguage();
        }
    }

    public void setTextRect(Rect textRect)
    {
        this.textRect = textRect;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
    /**
     * When Gson builds this through the default constructor, any key missing from the JSON keeps
     * the default set here: null, 0.0 or 0.
     */
    @SerializedName("value")
    private String value = null;
    @SerializedName("blocks")
    private List<TextBlock> blocks = null;

    @SerializedName("textRect")
    private Rect textRect = null;
    @SerializedName("cornerPoints")
    private Point[] cornerPoints = null;
    @SerializedName("probability")
    private float probability = 0.0F;
    @SerializedName("pageLanguage")
    private int pageLanguage = 0;
}
