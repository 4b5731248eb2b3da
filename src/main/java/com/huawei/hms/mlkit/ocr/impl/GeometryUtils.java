/*
 * Geometry helpers for OCR text boxes, mostly rotated rectangles given as a centre, a size and an
 * angle in degrees. They measure a vertical offset between two boxes whose edges cross, estimate a
 * common vanishing point from many box angles, fold line angles into [-45, 45], and take the mean
 * or median angle. Other helpers merge axis-aligned Rects into a bounding Rect, or into a minimal
 * rotated rect through FocusShootOCREngine.calculateMinRectFromCorner. They also scale boxes or
 * convert them to and from flat arrays of five floats per box (centre x, centre y, width, height,
 * angle). All methods are static and share no state.
 */
package com.huawei.hms.mlkit.ocr.impl;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.huawei.hms.mlkit.ocr.impl.datastructure.OcrRotatedRect;
import com.huawei.hms.mlkit.ocr.impl.datastructure.OcrSize;

import java.util.Arrays;

/**
 * Static helpers over OcrRotatedRect; the private constructor blocks instantiation.
 */
public class GeometryUtils {
    /**
     * Used both as the vertex count of a rotated rect and, in checkValidTracking, as the pixel
     * size below which a box counts as small.
     */
    private static final int FOUR = 4;
    private static final int PARAMETERS_NUM = 5;
    private static final String TAG = "GeometryUtils";
    private static final int THREE = 3;
    private static final int TWO = 2;
    private static final int ROTATE_ANGLE_90 = 90;
    private static final int ROTATE_ANGLE_45 = 45;
    private static final int ROTATE_ANGLE_NEGATIVE_45 = -45;

    /**
     * Offsets within the block of eight ints that calculateMinRect writes for each Rect: x then y
     * of the four corners, clockwise from top-left.
     */
    enum RectCoord {
        TOP_LEFT_X(0), TOP_LEFT_Y(1), TOP_RIGHT_X(2), TOP_RIGHT_Y(3),
        BOTTOM_RIGHT_X(4), BOTTOM_RIGHT_Y(5), BOTTOM_LEFT_X(6), BOTTOM_LEFT_Y(7);

        private final int mCoordIndex;

        RectCoord(int index) {
            this.mCoordIndex = index;
        }

        public final int getCoordIndex() {
            return mCoordIndex;
        }
    }

    private GeometryUtils() {
    }

    /**
     * Returns half the gap from getOverlapPixels when some edge of one rect crosses an edge of the
     * other. It returns 0 when no edges cross or when the gap exceeds either rect's height.
     * Example: heights 20 and 30 with a gap of 10 give 5, while a gap of 25 exceeds 20 and gives
     * 0.
     */
    public static double calcRotatedRectOverlap(OcrRotatedRect frontRect, OcrRotatedRect behindRect) {
        PointF[] frontRectVers = new PointF[FOUR];
        PointF[] behindRectVers = new PointF[FOUR];
        frontRect.points(frontRectVers);
        behindRect.points(behindRectVers);
        boolean ifOverlap = isOverlap(frontRect, behindRect);
        double pixels = 0;
        if (ifOverlap) {
            pixels = getOverlapPixels(frontRect, behindRect);
        }
        if (pixels > frontRect.size.height || pixels > behindRect.size.height) {
            return 0;
        } else {
            return pixels / TWO;
        }
    }

    /**
     * Takes the wider rect as the reference line and the narrower one as the probe. The probe's
     * midpoint lies between vertices 1 and 2 of the behind rect or vertices 0 and 3 of the front
     * rect, and the reference line is evaluated at the probe's x. Returns the absolute difference
     * of the two y values.
     */
    private static double getOverlapPixels(OcrRotatedRect frontRect, OcrRotatedRect behindRect) {
        PointF[] frontRectVers = new PointF[FOUR];
        PointF[] behindRectVers = new PointF[FOUR];
        frontRect.points(frontRectVers);
        behindRect.points(behindRectVers);
        double frontK = (frontRectVers[THREE].y - frontRectVers[0].y) / (frontRectVers[THREE].x - frontRectVers[0].x);
        double backK = (behindRectVers[THREE].y - behindRectVers[0].y) / (behindRectVers[THREE].x - behindRectVers[0].x);
        double frontTransverseCentre;
        double behindTransverseCentre;
        if (frontRect.size.width > behindRect.size.width) {
            double behindCentreX = (behindRectVers[TWO].x - behindRectVers[1].x) / TWO + behindRectVers[1].x;
            // Both branches give the midpoint of the two y values; only the order of the
            // subtraction differs.
            if (behindRectVers[TWO].y > behindRectVers[1].y) {
                behindTransverseCentre = (behindRectVers[TWO].y - behindRectVers[1].y) / TWO + behindRectVers[1].y;
            } else {
                behindTransverseCentre = (behindRectVers[1].y - behindRectVers[TWO].y) / TWO + behindRectVers[TWO].y;
            }
            // whether the behind centre lies within the front rect's x range
            if (behindCentreX >= frontRectVers[0].x && behindCentreX <= frontRectVers[THREE].x) {
                // Inside the range, y is read off the front rect's line through vertex 0 at the
                // probe's x; outside it, the midpoint of vertices 0 and 3 is used instead.
                frontTransverseCentre = frontK * (behindCentreX - frontRectVers[0].x) + frontRectVers[0].y;
            } else {
                if (frontRectVers[THREE].y > frontRectVers[0].y) {
                    frontTransverseCentre = (frontRectVers[THREE].y - frontRectVers[0].y) / TWO + frontRectVers[0].y;
                } else {
                    frontTransverseCentre = (frontRectVers[0].y - frontRectVers[THREE].y) / TWO + frontRectVers[THREE].y;
                }
            }
        } else {
            double frontCentreX = (frontRectVers[THREE].x - frontRectVers[0].x) / TWO + frontRectVers[0].x;
            if (frontRectVers[THREE].y > frontRectVers[0].y) {
                frontTransverseCentre = (frontRectVers[THREE].y - frontRectVers[0].y) / TWO + frontRectVers[0].y;
            } else {
                frontTransverseCentre = (frontRectVers[0].y - frontRectVers[THREE].y) / TWO + frontRectVers[THREE].y;
            }
            // Mirror case: the front rect is the probe, and the behind rect's x range runs from
            // vertex 1 to vertex 2.
            if (frontCentreX >= behindRectVers[1].x && frontCentreX <= behindRectVers[TWO].x) {
                behindTransverseCentre = backK * (frontCentreX - behindRectVers[1].x) + behindRectVers[1].y;
            } else {
                if (behindRectVers[TWO].y > behindRectVers[1].y) {
                    behindTransverseCentre = (behindRectVers[TWO].y - behindRectVers[1].y) / TWO + behindRectVers[1].y;
                } else {
                    behindTransverseCentre = (behindRectVers[1].y - behindRectVers[TWO].y) / TWO + behindRectVers[TWO].y;
                }
            }
        }
        return Math.abs(frontTransverseCentre - behindTransverseCentre);
    }

    /**
     * Tests every front edge (vertex i to i+1, wrapping at 4) against every behind edge and
     * returns true at the first pair of segments that cross, endpoints included. Only crossings
     * count, so a rect lying wholly inside the other gives false.
     */
    private static boolean isOverlap(OcrRotatedRect frontRect, OcrRotatedRect behindRect) {
        PointF[] frontRectVers = new PointF[FOUR];
        PointF[] behindRectVers = new PointF[FOUR];
        frontRect.points(frontRectVers);
        behindRect.points(behindRectVers);
        boolean isOverlap = false;
        for (int i = 0; i < FOUR; i++) {
            for (int j = 0; j < FOUR; j++) {
                // R and S place the crossing along the two segments, at 0 on the first vertex and
                // 1 on the next. Parallel edges make the shared denominator 0, and the resulting
                // infinite or NaN value fails the range test below.
                float operatorR = (behindRectVers[j].y - behindRectVers[(j + 1) % FOUR].y) * (frontRectVers[i].x - behindRectVers[j].x) + (behindRectVers[(j + 1) % FOUR].x - behindRectVers[j].x) * (frontRectVers[i].y - behindRectVers[j].y);
                double R = operatorR / ((behindRectVers[(j + 1) % FOUR].x - behindRectVers[j].x) * (frontRectVers[i].y - frontRectVers[(i + 1) % FOUR].y) - (frontRectVers[i].x - frontRectVers[(i + 1) % FOUR].x) * (behindRectVers[(j + 1) % FOUR].y - behindRectVers[j].y));
                float operatorS = (frontRectVers[i].y - frontRectVers[(i + 1) % FOUR].y) * (frontRectVers[i].x - behindRectVers[j].x) + (frontRectVers[(i + 1) % FOUR].x - frontRectVers[i].x) * (frontRectVers[i].y - behindRectVers[j].y);
                double S = operatorS / ((behindRectVers[(j + 1) % FOUR].x - behindRectVers[j].x) * (frontRectVers[i].y - frontRectVers[(i + 1) % FOUR].y) - (frontRectVers[i].x - frontRectVers[(i + 1) % FOUR].x) * (behindRectVers[(j + 1) % FOUR].y - behindRectVers[j].y));
                if (R >= 0 && R <= 1 && S >= 0 && S <= 1) {
                    isOverlap = true;
                    break;
                }
            }
            if (isOverlap) {
                return isOverlap;
            }
        }
        return isOverlap;
    }

    /**
     * Fewer than two rects give null, and exactly two give their plain intersection. For more, the
     * baseline score sums |mean angle - angle| * width over every rect, zero-area ones included.
     * Each pairwise intersection is then scored over the other rects by how far the folded angle
     * from their centre to the point lies from their own angle, weighted by width. The lowest
     * score strictly below the baseline wins; if all rects share one angle, the baseline is 0 and
     * the result is null.
     */
    public static PointF getVanishingPoint(OcrRotatedRect[] rects) {
        if (rects.length < TWO) {
            return null;
        }
        if (rects.length == TWO) {
            return getIntersectionPoint(rects[0], rects[1]);
        }

        PointF vanishingPoint = null;
        float average = getAverageAngle(rects);
        float vanishingValue = 0;

        for (OcrRotatedRect rect : rects) {
            vanishingValue += Math.abs(average - rect.angle) * rect.size.width;
        }

        int first;
        int second;
        PointF intersectPoint;
        for (first = 0; first < rects.length; ++first) {
            // Rects with zero or negative area are left out, both as pair members and as scorers.
            if (rects[first].size.area() <= 0) {
                continue;
            }

            for (second = first + 1; second < rects.length; ++second) {
                if (rects[second].size.area() <= 0) {
                    continue;
                }

                intersectPoint = getIntersectionPoint(rects[first], rects[second]);
                if (intersectPoint == null) {
                    continue;
                }

                float vpValue = 0;
                for (int i = 0; i < rects.length; ++i) {
                    if ((i != first) && (i != second)) {
                        if (!(rects[i].size.area() > 0)) {
                            continue;
                        }
                        double lineAngle = getLineAngle(rects[i].center, intersectPoint);
                        vpValue += Math.abs((float)lineAngle - rects[i].angle) * rects[i].size.width;
                    }
                }

                if (vpValue < vanishingValue) {
                    vanishingPoint = intersectPoint;
                    vanishingValue = vpValue;
                }
            }
        }

        return vanishingPoint;
    }

    /**
     * Treats each rect as the line through its centre along its angle and solves the 2x2
     * least-squares system built from both lines, which for two lines is their exact crossing.
     */
    private static PointF getIntersectionPoint(OcrRotatedRect rect1, OcrRotatedRect rect2) {
        // Line equations:
        // sin(angle)*(x-x0)-cos(angle)*(y-y0)=0
        // sin(angle)*x-cos(angle)*y=sin(angle)*x0-cos(angle)*y0
        double rad1 = Math.toRadians(rect1.angle);
        double sin1 = Math.sin(rad1);
        double cos1 = Math.cos(rad1);
        double sin1_sq = sin1 * sin1;
        double cos1_sq = cos1 * cos1;
        double sin_cos1 = sin1 * cos1;
        double rad2 = Math.toRadians(rect2.angle);
        double sin2 = Math.sin(rad2);
        double cos2 = Math.cos(rad2);
        double sin2_sq = sin2 * sin2;
        double cos2_sq = cos2 * cos2;
        double sin_cos2 = sin2 * cos2;

        double A11 = sin1_sq + sin2_sq;
        double A12 = sin_cos1 + sin_cos2;
        double A22 = cos1_sq + cos2_sq;

        PointF centroid1 = rect1.center;
        PointF centroid2 = rect2.center;
        double b1 = sin1_sq * centroid1.x - sin_cos1 * centroid1.y;
        double b2 = -sin_cos1 * centroid1.x + cos1_sq * centroid1.y;
        double b1_ = sin2_sq * centroid2.x - sin_cos2 * centroid2.y;
        double b2_ = -sin_cos2 * centroid2.x + cos2_sq * centroid2.y;

        // In exact arithmetic det_A equals sin^2(angle1 - angle2), so it is 0 only for angles
        // equal modulo 180 degrees, that is for parallel lines, and null is returned.
        double det_A = A11 * A22 - A12 * A12;

        if (det_A != 0) {
            // Applies the inverse of the symmetric matrix [[A11, -A12], [-A12, A22]] to the summed
            // right-hand sides of both lines.
            double ix = (A22 * (b1 + b1_) + A12 * (b2 + b2_)) / det_A;
            double iy = (A12 * (b1 + b1_) + A11 * (b2 + b2_)) / det_A;
            return new PointF(Double.valueOf(ix).floatValue(), Double.valueOf(iy).floatValue());
        } else {
            return null;
        }
    }

    public static double getLineAngle(PointF pt1, PointF pt2) {
        // Angle of the line, folded into [-45, 45] degrees by removing the nearest multiple of 90.
        double degrees = Math.toDegrees(Math.atan2(pt2.y - pt1.y, pt2.x - pt1.x));
        if ((degrees < ROTATE_ANGLE_NEGATIVE_45) || (degrees > ROTATE_ANGLE_45)) {
            // Example: 100 becomes 100 - round(1.11) * 90 = 10, and -170 becomes -170 -
            // round(-1.89) * 90 = 10; exactly 45 or -45 is left as it is.
            degrees -= Math.round(degrees / ROTATE_ANGLE_90) * ROTATE_ANGLE_90;
        }
        return degrees;
    }

    /**
     * Arithmetic mean of the angles; an empty array gives 0 / 0, which is NaN for float.
     */
    public static float getAverageAngle(OcrRotatedRect[] rects) {
        float average = 0;

        for (OcrRotatedRect rect : rects) {
            average += rect.angle;
        }
        return average / rects.length;
    }

    /**
     * Sorts a copy of the angles. An even count averages the two middle values, e.g. [1, 3, 5, 7]
     * gives (5 + 3) / 2 = 4, and an odd count takes the middle one. An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static float getMedianAngle(OcrRotatedRect[] rects) {
        float[] angles = new float[rects.length];
        for (int i = 0; i < rects.length; i++) {
            angles[i] = rects[i].angle;
        }
        Arrays.sort(angles);
        if (angles.length > 1 && angles.length % 2 == 0) {
            return (angles[angles.length / 2] + angles[angles.length / 2 - 1]) / TWO;
        }
        return angles[angles.length / 2];
    }

    /**
     * Keeps the smallest left and top and the largest right and bottom over all inputs; an empty
     * array gives an all-zero Rect.
     */
    public static Rect calculateBoundingRect(Rect[] rects) {
        Rect rect = new Rect();
        if (rects.length > 0) {
            rect.left = rects[0].left;
            rect.right = rects[0].right;
            rect.top = rects[0].top;
            rect.bottom = rects[0].bottom;

            for (int i = 1; i < rects.length; i++) {
                rect.left = (rect.left > rects[i].left) ? rects[i].left : rect.left;
                rect.right = (rect.right > rects[i].right) ? rect.right : rects[i].right;
                rect.top = (rect.top > rects[i].top) ? rects[i].top : rect.top;
                rect.bottom = (rect.bottom > rects[i].bottom) ? rect.bottom : rects[i].bottom;
            }
        }
        return rect;
    }

    /**
     * Packs the four corners of each Rect into one int array and wraps the floats from
     * FocusShootOCREngine.calculateMinRectFromCorner in an OcrRotatedRect; an empty array gives
     * null.
     */
    public static OcrRotatedRect calculateMinRect(Rect[] rects) {
        OcrRotatedRect resRect = null;
        if (rects.length > 0) {
            int[] corners = new int[rects.length * 8];
            int i = 0;
            for (Rect rect : rects) {
                corners[i * 8 + RectCoord.TOP_LEFT_X.getCoordIndex()] = rect.left;
                corners[i * 8 + RectCoord.TOP_LEFT_Y.getCoordIndex()] = rect.top;

                corners[i * 8 + RectCoord.TOP_RIGHT_X.getCoordIndex()] = rect.right;
                corners[i * 8 + RectCoord.TOP_RIGHT_Y.getCoordIndex()] = rect.top;

                corners[i * 8 + RectCoord.BOTTOM_RIGHT_X.getCoordIndex()] = rect.right;
                corners[i * 8 + RectCoord.BOTTOM_RIGHT_Y.getCoordIndex()] = rect.bottom;

                corners[i * 8 + RectCoord.BOTTOM_LEFT_X.getCoordIndex()] = rect.left;
                corners[i * 8 + RectCoord.BOTTOM_LEFT_Y.getCoordIndex()] = rect.bottom;
                i++;
            }
            resRect = new OcrRotatedRect(FocusShootOCREngine.calculateMinRectFromCorner(corners));
            // Brings the angle to -45 or above by a quarter turn, e.g. -80 becomes 10 with width
            // and height swapped, which still describes the same region.
            if (resRect.angle < -ROTATE_ANGLE_45) {
                resRect.angle += ROTATE_ANGLE_90;
                float temp = resRect.size.width;
                resRect.size.width = resRect.size.height;
                resRect.size.height = temp;
            }
        }
        return resRect;
    }

    public static native float[] calculateMinRectFromCorner(int[] corners);

    /**
     * Builds new rects with centre and size multiplied by scale and the angle unchanged; the input
     * rects are not written to here.
     */
    public static OcrRotatedRect[] scaleAllRects(OcrRotatedRect[] rects, float scale) {
        OcrRotatedRect[] result = new OcrRotatedRect[rects.length];
        for (int i = 0; i < result.length; ++i) {
            result[i] = new OcrRotatedRect(
                    new PointF(rects[i].center.x * scale, rects[i].center.y * scale),
                    new OcrSize(rects[i].size.width * scale, rects[i].size.height * scale),
                            rects[i].angle);
        }
        return result;
    }

    /**
     * Reads five floats per box, scales all but the angle, and rejects lengths that are not a
     * multiple of five; e.g. ten floats give two rects.
     */
    public static OcrRotatedRect[] scaleFlattenedRects(float[] rects, float scale) {
        if (rects.length % PARAMETERS_NUM != 0) {
            throw new IllegalArgumentException(
                    "Flattened rect array length " + rects.length + " should be a multiple of " + PARAMETERS_NUM);
        }
        OcrRotatedRect[] result = new OcrRotatedRect[rects.length / PARAMETERS_NUM];
        for (int i = 0; i < result.length; ++i) {
            int index = i * PARAMETERS_NUM;
            result[i] = new OcrRotatedRect(
                    new PointF(rects[index] * scale, rects[index + 1] * scale),
                    new OcrSize(rects[index + TWO] * scale, rects[index + THREE] * scale),
                    rects[index + FOUR]);
        }
        return result;
    }

    /**
     * Invalid when there are no rects, or when every rect's bounding box is under 4 pixels in both
     * width and height; a single 3 by 10 box keeps it valid.
     */
    public static boolean checkValidTracking(OcrRotatedRect[] rects) {
        boolean isValid = true;
        if (rects.length == 0) {
            isValid = false;
        } else {
            int smallRectNum = 0;
            for (OcrRotatedRect rect : rects) {
                if (rect.boundingRect().height() < FOUR && rect.boundingRect().width() < FOUR) {
                    ++smallRectNum;
                }
            }
            if (smallRectNum == rects.length) {
                isValid = false;
            }
        }
        if (!isValid) {
            Log.d(TAG, "checkValidTracking failed!");
        }
        return isValid;
    }

    /**
     * Writes the same five-float layout that scaleFlattenedRects reads, without scaling.
     */
    public static float[] rotatedRectsToFlat(OcrRotatedRect[] rects) {
        float[] flattenedResult = new float[rects.length * PARAMETERS_NUM];
        int index = 0;
        for (int i = 0; i < rects.length; ++i) {
            flattenedResult[index++] = rects[i].center.x;
            flattenedResult[index++] = rects[i].center.y;
            flattenedResult[index++] = rects[i].size.width;
            flattenedResult[index++] = rects[i].size.height;
            flattenedResult[index++] = rects[i].angle;
        }
        return flattenedResult;
    }
}
