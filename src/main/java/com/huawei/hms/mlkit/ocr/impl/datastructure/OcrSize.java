/*
 * Holds a mutable float width and height pair, built from zeros, from a PointF or Point (x becomes
 * width, y becomes height), from two floats or from an array. Equality compares both fields,
 * hashing widens each float to a double and mixes height before width, and toString truncates each
 * side to an int, so 3.7 by 2.2 prints as 3x2.
 */
package com.huawei.hms.mlkit.ocr.impl.datastructure;

import android.graphics.Point;
import android.graphics.PointF;

public class OcrSize implements Cloneable {
    public float width;
    public float height;

    public OcrSize() {
        this(0.0f, 0.0f);
    }

    public OcrSize(PointF point) {
        width = point.x;
        height = point.y;
    }

    public OcrSize(Point point) {
        this.width = point.x;
        this.height = point.y;
    }

    public OcrSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public OcrSize(float[] values) {
        this.set(values);
    }

    /**
     * A missing entry falls back to zero, so {5} gives 5x0 and a null array gives 0x0.
     */
    private void set(float[] values) {
        if (values != null) {
            this.width = values.length > 0 ? values[0] : 0.0f;
            this.height = values.length > 1 ? values[1] : 0.0f;
        } else {
            this.width = 0.0f;
            this.height = 0.0f;
        }
    }

    public float area() {
        return this.width * this.height;
    }

    /**
     * Either side being zero or negative counts, so both 5x0 and -1x3 are empty.
     */
    public boolean empty() {
        return this.width <= 0 || this.height <= 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OcrSize)) {
            return false;
        }
        OcrSize size = (OcrSize) obj;
        // The only absolute difference below Float.MIN_VALUE is zero, so both sides must match
        // exactly, and a NaN field never compares equal.
        return Math.abs(this.width - size.width) < Float.MIN_VALUE && Math.abs(this.height - size.height) < Float.MIN_VALUE;
    }

    public int hashCode() {
        long heightBits = Double.doubleToLongBits(this.height);
        int result = 31 + (int) (heightBits ^ (heightBits >>> 32));
        long widthBits = Double.doubleToLongBits(this.width);
        return (result * 31) + (int) (widthBits ^ (widthBits >>> 32));
    }

    public String toString() {
        return ((int) this.width) + "x" + (int) this.height;
    }

    @Override
    public OcrSize clone() throws CloneNotSupportedException {
        if (super.clone()instanceof OcrSize) {
            OcrSize cloneOcrSize = (OcrSize) super.clone();
            cloneOcrSize.height = this.height;
            cloneOcrSize.width = this.width;
            return cloneOcrSize;
        }
        return null;
    }
}
