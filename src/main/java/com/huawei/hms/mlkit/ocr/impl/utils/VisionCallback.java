/*
 * A single interface generic over the result type, with one method for each outcome.
 */
package com.huawei.hms.mlkit.ocr.impl.utils;

/**
 * Receives the progress, result or error code of an asynchronous recognition.
 */
public interface VisionCallback<T> {
    void onProcessing(float progress);

    void onResult(T result);

    void onError(int error);
}
