/*
 * Lists text orientations; ROTATE_0 is its only constant, so values() holds a single entry.
 */
package com.huawei.hms.mlkit.ocr.impl;

/**
 * Orientation of the text in an image.
 */
public enum Orientation {
    ROTATE_0
}
