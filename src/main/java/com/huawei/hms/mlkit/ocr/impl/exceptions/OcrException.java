/*
 * A checked exception that carries only a message.
 */
package com.huawei.hms.mlkit.ocr.impl.exceptions;

/**
 * Raised when OCR data is inconsistent.
 */
public class OcrException extends Exception {
    public OcrException(String message) {
        super(message);
    }
}
