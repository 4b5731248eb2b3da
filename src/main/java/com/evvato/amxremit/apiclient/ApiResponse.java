package com.evvato.amxremit.apiclient;

import org.json.JSONObject;

/**
 * The status part of a server reply.
 */
public class ApiResponse {
    private final String status;
    private final String message;
    private final String messageKey;
    private final String detail;

    public ApiResponse(JSONObject reply) {
        status = reply.optString("status");
        message = reply.optString("message");
        messageKey = reply.optString("messageKey");
        detail = reply.optString("detail");
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getmMessage() {
        return message;
    }

    public String getMessageKey() {
        return messageKey;
    }

    /**
     * The reply's detail, such as the wait before the next try ("WAIT:30")
     */
    public String getDetail() {
        return detail;
    }
}
