/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package com.huawei.hms.mlkit.ocr.impl.exceptions;

/**
 * Raised when the tracker fails to start or to track.
 */
public class TrackingException extends Exception {
    public TrackingException(String message) {
        super(message);
    }
}
