package com.huawei.hms.mlkit.ocr.impl.datastructure;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

/**
 * The OCR inclined rectangle structure.
 */
public class OcrRotatedRect implements Cloneable {
    private static final String TAG = OcrRotatedRect.class.getSimpleName();

    /**
     * This is the copy of the center point of the current rectangle.
     */
    public PointF center = new PointF();

    /**
     * The width and height of the rectangle.
     */
    public OcrSize size;

    /**
     * The angle of rotation of the rectangle around the center point, expressed in degrees.
     */
    public float angle;

    /**
     * constructs an instance of OcrRotatedRect with default values for its properties.
     */
    public OcrRotatedRect() {
        size = new OcrSize();
        angle = 0;
    }

    private float max(float a, float b) {
        if (a>b) {
            return a;
        }
        return b;
    }

    private float min(float a, float b) {
        if (a<b){
            return a;
        }
        return b;
    }

    /**
     * Array layout is [centerX, centerY, width, height, angle]. Missing trailing values become 0,
     * and null zeroes everything.
     */
    private void set(float[] vals) {
        if (vals != null) {
            center.x = vals.length > 0 ? vals[0] : 0;
            center.y = vals.length > 1 ? vals[1] : 0;
            size.width = vals.length > 2 ? vals[2] : 0;
            size.height = vals.length > 3 ? vals[3] : 0;
            angle = vals.length > 4 ? vals[4] : 0;
        } else {
            center.x = center.y = 0.f;
            size.width = size.height = 0.f;
            angle = 0.f;
        }
    }

    /**
     * Returns the integer rectangle enclosing the four vertices.
     *
     * @return the minimum potential enclosing rectangle
     */
    public Rect boundingRect() {
        PointF[] pt = new PointF[4];
        points(pt);
        // Takes the floor of the minimum and the ceiling of the maximum plus one, so right and
        // bottom lie past the corners: x from 2.3 to 7.6 gives left 2 and right 9.
        return new Rect((int) Math.floor(min(min(min(pt[0].x, pt[1].x), pt[2].x), pt[3].x)),
                (int) Math.floor(min(min(min(pt[0].y, pt[1].y), pt[2].y), pt[3].y)),
                (int) Math.ceil(max(max(max(pt[0].x, pt[1].x), pt[2].x), pt[3].x)) + 1,
                (int) Math.ceil(max(max(max(pt[0].y, pt[1].y), pt[2].y), pt[3].y)) + 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OcrRotatedRect)){
            return false;
        }
        OcrRotatedRect other = (OcrRotatedRect) obj;
        // Float.MIN_VALUE is the smallest positive float, so angles must be exactly equal.
        return center.equals(other.center) && size.equals(other.size) && Math.abs(angle - other.angle) < Float.MIN_VALUE;
    }

    @Override
    public int hashCode() {
        long hashCenterX = Double.doubleToLongBits(center.x);
        int hash = 31 + (int) (hashCenterX ^ (hashCenterX >>> 32));
        long hashCenterY = Double.doubleToLongBits(center.y);
        hash = hash * 31 + (int) (hashCenterY ^ (hashCenterY >>> 32));
        long hashWidth = Double.doubleToLongBits(size.width);
        hash = hash * 31 + (int) (hashWidth ^ (hashWidth >>> 32));
        long hashHeight = Double.doubleToLongBits(size.height);
        hash = hash * 31 + (int) (hashHeight ^ (hashHeight >>> 32));
        long hashAngle = Double.doubleToLongBits(angle);
        hash = hash * 31 + (int) (hashAngle ^ (hashAngle >>> 32));
        return hash;
    }


    /**
     * calculate the coordinates of the vertex using the center coordinates, width and height.
     *
     * @param pt the four vertices of the rectangular area
     */
    public void points(PointF[] pt) {
        // cos and sin are pre-halved so that multiplying by width or height gives half-extents. pt
        // needs at least four slots. For example, center (10,10), size 4x2 and angle 0 give
        // (8,11), (8,9), (12,9), (12,11).
        double cosR = 0.5 * Math.cos(angle * Math.PI / 180.0);
        double sinR = 0.5 * Math.sin(angle * Math.PI / 180.0);

        pt[0]= new PointF((float) (center.x - sinR * size.height - cosR * size.width),
                (float) (center.y + cosR * size.height - sinR * size.width));
        pt[1]= new PointF((float) (center.x + sinR * size.height - cosR * size.width),
                (float) (center.y - cosR * size.height - sinR * size.width));
        // pt[2] and pt[3] are pt[0] and pt[1] mirrored through the center.
        pt[2]= new PointF(center.x * 2.f - pt[0].x, 2.f * center.y - pt[0].y);
        pt[3]= new PointF(center.x * 2.f - pt[1].x, 2.f * center.y - pt[1].y);
    }

    @Override
    public String toString() {
        return "{ " + center + " " + size + " * " + angle + " }";
    }

    @Override
    public OcrRotatedRect clone() throws CloneNotSupportedException {
        // Center and size are copied, so the clone shares no mutable parts. If OcrSize cannot be
        // cloned, size stays the reference copied by super.clone.
        if (super.clone() instanceof OcrRotatedRect){
            OcrRotatedRect result = (OcrRotatedRect) super.clone();
            result.center = new PointF();
            result.center.x = center.x;
            result.center.y = center.y;
            try {
                result.size = size.clone();
            } catch (CloneNotSupportedException e) {
                Log.d(TAG, "Fail to clone OcrSize");
            }
            result.angle = angle;
            return result;
        }
        return null;
    }

    /**
     * constructs a OcrRotatedRect object with the specified center, size and angle of rotation.
     *
     * @param center   center coordinate
     * @param size     size of OCRRotated rectangle
     * @param angle    OCRRotated rectangle angle
     */
    public OcrRotatedRect(PointF center, OcrSize size, float angle) {
        this.center.x = center.x;
        this.center.y = center.y;
        try {
            // Size is cloned, not shared. If cloning throws, size stays null, because this
            // constructor does not run the default one.
            this.size = size.clone();
        }  catch (CloneNotSupportedException e) {
            Log.d(TAG, "Fail to clone OcrSize");
        }
        this.angle = angle;
    }

    /**
     * constructs a OcrRotatedRect object from an array of values.
     *
     * @param rect OCRRotated rectangle
     */
    public OcrRotatedRect(float[] rect) {
        // Runs the default constructor first so size exists before set writes into it.
        this();
        set(rect);
    }
}
