/*
 * Logs an exception at error level under one tag, and passing the throwable to Log.e adds its
 * stack trace to the log.
 */
package com.huawei.hms.mlkit.ocr.impl.exceptions;

import android.util.Log;

/**
 * Logs exceptions caught on the tracking thread.
 */
public final class ExceptionHandler {
    private static final String TAG = "ExceptionHandler";

    private ExceptionHandler() {
    }

    public static void handle(Exception e) {
        Log.e(TAG, "exception caught: " + e, e);
    }
}
