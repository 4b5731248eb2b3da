package com.evvato.amxremit.apiclient;

import org.json.JSONObject;

/**
 * The status part of a server reply.
 */
public class ApiResponse {
    private final String status;
    private final String message;
    private final String messageKey;

    public ApiResponse(JSONObject reply) {
        status = reply.optString("status");
        message = reply.optString("message");
        messageKey = reply.optString("messageKey");
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
