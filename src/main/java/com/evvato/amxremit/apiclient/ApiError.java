/*
 * Holds a failure's type and message, both fixed at construction. getErrorType and getType return
 * the same value, and toString joins the two as "TYPE: message".
 */
package com.evvato.amxremit.apiclient;

/**
 * A failed request: what went wrong and the server's message, if any.
 */
public class ApiError {
    private final ErrorType errorType;
    private final String message;

    public ApiError(ErrorType errorType, String message) {
        this.errorType = errorType;
        this.message = message;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public ErrorType getType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return errorType + ": " + message;
    }
}
