/*
 * One line of recognised text: value, rectangle, corner points, probability, an integer language
 * code and the id of its owning block, plus its elements, all serialised by Gson. Lists and
 * rectangles are held by reference, and corner-point arrays are copied shallowly.
 */
package com.huawei.hms.mlkit.ocr.impl.text;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Text line
 */
public class TextLine
{
    /**
     * blockId is an integer stored exactly as set or parsed; nothing here checks it against any
     * block list.
     */
    public int getBlockId() {
        return blockId;
    }

    public Point[] getCornerPoints()
    {
        if (cornerPoints == null) {
            return null;
        }
        return cornerPoints.clone();
    }

    /**
     * Returns the live list, so adding or removing elements through it changes this line.
     */
    public List<TextElement> getElements() {
        return this.elements;
    }

    public int getLanguageType()
    {
        return languageType;
    }

    public Rect getLineRect()
    {
        return lineRect;
    }

    public float getProbability()
    {
        return probability;
    }

    public String getValue()
    {
        return value;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    /**
     * The array is copied but the Points are shared, so moving a Point after this call still
     * changes this line.
     */
    public void setCornerPoints(Point[] cornerPoints)
    {
        this.cornerPoints = (cornerPoints == null ? null : cornerPoints.clone());
    }

    public void setElements(List<TextElement> elements) {
        this.elements = elements;
    }

    public void setLanguageType(int languageType)
    {
        this.languageType = languageType;
    }

    public void setLineRect(Rect lineRect)
    {
        this.lineRect = lineRect;
    }

    public void setProbability(float probability)
    {
        this.probability = probability;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
    /**
     * Primitive fields keep their defaults of 0 and 0.0 when the JSON has no matching key.
     */
    @SerializedName("blockId")
    private int blockId = 0;
    @SerializedName("value")
    private String value = null;
    @SerializedName("cornerPoints")
    private Point[] cornerPoints = null;
    @SerializedName("probability")
    private float probability = 0.0F;
    @SerializedName("lineRect")
    private Rect lineRect = null;
    @SerializedName("elements")
    private List<TextElement> elements = null;
    @SerializedName("languageType")
    private int languageType = 0;
    /**
     * Being static, this is not serialised, since Gson skips static fields by default.
     */
    private static String TAG = "TextLine";
}
