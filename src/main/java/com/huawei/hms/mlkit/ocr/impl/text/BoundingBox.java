/*
 * Holds an axis-aligned box as left, top, width and height in whole pixels, with Gson key names
 * matching the field names without their prefix, and can rescale itself in place.
 */
package com.huawei.hms.mlkit.ocr.impl.text;

import com.google.gson.annotations.SerializedName;

/**
 * Bounding box
 */
public class BoundingBox
{
    /**
     * Each field is multiplied by a float and the compound assignment casts back to int, so
     * fractions are cut toward zero: width 15 at scale 0.5 gives 7.5, stored as 7.
     */
    public void doScale(float scale) {
        mLeft *= scale;
        mTop *= scale;
        mWidth *= scale;
        mHeight *= scale;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setHeight(int height)
    {
        mHeight = height;
    }

    public void setLeft(int left)
    {
        mLeft = left;
    }

    public void setTop(int top)
    {
        mTop = top;
    }

    public void setWidth(int width)
    {
        mWidth = width;
    }
    @SerializedName("left")
    private int mLeft;
    @SerializedName("top")
    private int mTop;

    @SerializedName("width")
    private int mWidth;
    @SerializedName("height")
    private int mHeight;
    public BoundingBox() {
    }

    /**
     * Takes a size rather than a right and bottom edge, so BoundingBox(10, 20, 30, 40) spans x 10
     * to 40 and y 20 to 60.
     */
    public BoundingBox(int left, int top, int width, int height) {
        this.mLeft = left;
        this.mTop = top;
        this.mWidth = width;
        this.mHeight = height;
    }
}
