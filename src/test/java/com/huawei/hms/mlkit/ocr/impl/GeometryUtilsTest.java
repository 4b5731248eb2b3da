/*
 * Tests GeometryUtils on OcrRotatedRect, which is built from a centre, a size and an angle in
 * degrees. The tests cover the overlap of two rotated rects, the vanishing point of lines through
 * rect centres along their angles, the median angle, the union of rects, and whether tracking
 * boxes are large enough.
 */
package com.huawei.hms.mlkit.ocr.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.Rect;

import com.huawei.hms.mlkit.ocr.impl.datastructure.OcrRotatedRect;
import com.huawei.hms.mlkit.ocr.impl.datastructure.OcrSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryUtilsTest {
    /**
     * The gap is taken between the front's vertex 0-3 edge and the behind's vertex 1-2 edge, i.e.
     * the front's bottom and the behind's top at angle 0.
     */
    @Test
    public void rotatedRectOverlap() {
        OcrRotatedRect front = rect(50, 50, 100, 20, 0);
        // Identical rects overlap by the full height 20, which is not above the bound.
        assertEquals(10.0, GeometryUtils.calcRotatedRectOverlap(front, rect(50, 50, 100, 20, 0)), 1e-6);
        // Wider front: its bottom y 60 against the behind's top y 43.
        assertEquals(8.5, GeometryUtils.calcRotatedRectOverlap(front, rect(50, 55, 80, 24, 0)), 1e-6);
        // Side by side, no edges cross, although the edges are only 15 apart in y.
        assertEquals(0.0, GeometryUtils.calcRotatedRectOverlap(front, rect(200, 55, 100, 20, 0)), 1e-6);
    }

    @Test
    public void vanishingPointOfConcurrentLines() {
        // Each centre lies 100 before (300, 40) along its own angle, so all three lines meet there.
        OcrRotatedRect[] rects = new OcrRotatedRect[3];
        // Angles are in degrees; toRadians converts them for cos and sin.
        float[] angles = {10, 0, 5};
        for (int i = 0; i < rects.length; i++) {
            double rad = Math.toRadians(angles[i]);
            rects[i] = rect((float) (300 - 100 * Math.cos(rad)), (float) (40 - 100 * Math.sin(rad)), 50, 10, angles[i]);
        }
        PointF vanishingPoint = GeometryUtils.getVanishingPoint(rects);
        assertEquals(300f, vanishingPoint.x, 1e-2f);
        assertEquals(40f, vanishingPoint.y, 1e-2f);
    }

    @Test
    public void medianAngle() {
        // Odd count: sorted 0, 5, 10 gives the middle value 5.
        assertEquals(5f, GeometryUtils.getMedianAngle(
            new OcrRotatedRect[] {rect(0, 0, 1, 1, 10), rect(0, 0, 1, 1, 0), rect(0, 0, 1, 1, 5)}), 0f);
        // Even count: sorted 1, 3, 5, 7, and the middle two, 3 and 5, average to 4.
        assertEquals(4f, GeometryUtils.getMedianAngle(new OcrRotatedRect[] {
            rect(0, 0, 1, 1, 7), rect(0, 0, 1, 1, 1), rect(0, 0, 1, 1, 5), rect(0, 0, 1, 1, 3)}), 0f);
    }

    @Test
    public void boundingRectIsUnion() {
        Rect[] rects = {new Rect(10, 20, 30, 40), new Rect(5, 25, 25, 60), new Rect(15, 10, 50, 35)};
        // The union takes the smallest left 5 and top 10, and the largest right 50 and bottom 60.
        assertEquals(new Rect(5, 10, 50, 60), GeometryUtils.calculateBoundingRect(rects));
    }

    @Test
    public void trackingInvalidOnlyWhenAllBoxesSmall() {
        // Bounding box 3x3, small.
        OcrRotatedRect small = rect(10, 10, 2, 2, 0);
        // Bounding box 4x3: 4 wide is not under 4, so this one is not small.
        OcrRotatedRect edge = rect(10.5f, 10, 2, 2, 0);
        // Tracking is valid unless every box is small. Two small boxes fail, and one larger box is
        // enough to pass.
        assertFalse(GeometryUtils.checkValidTracking(new OcrRotatedRect[] {small, small}));
        assertTrue(GeometryUtils.checkValidTracking(new OcrRotatedRect[] {small, edge}));
    }

    private static OcrRotatedRect rect(float cx, float cy, float w, float h, float angle) {
        return new OcrRotatedRect(new PointF(cx, cy), new OcrSize(w, h), angle);
    }
}
