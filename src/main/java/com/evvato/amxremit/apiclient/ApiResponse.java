/*
 * Reads the status fields of one reply object once, in the constructor, into final fields, and the
 * getters only return them. Keys missing from the reply become empty strings through optString,
 * while data and meta stay null. Several getters are aliases: getErrorKey, getmMessageKey and
 * getMessageKey all return messageKey, and getMessage and getmMessage both return message.
 */
package com.evvato.amxremit.apiclient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The status part of a server reply.
 */
public class ApiResponse {
    private final String status;
    private final String message;
    private final String messageKey;
    private final String detail;
    private final String statusCode;
    private final Object data;
    private final JSONArray meta;

    public ApiResponse(JSONObject reply) {
        status = reply.optString("status");
        message = reply.optString("message");
        messageKey = reply.optString("messageKey");
        detail = reply.optString("detail");
        // Must come after status is read. The fallback is "200" only when status is exactly
        // "SUCCESS" and the reply names no code; otherwise a missing code is the empty string.
        statusCode = reply.optString("statusCode", "SUCCESS".equals(status) ? "200" : "");
        data = reply.opt("data");
        meta = reply.optJSONArray("meta");
    }

    /** The reply's code, "200" for a success that names none */
    public String getStatusCode() {
        return statusCode;
    }

    /** The reply's data as text (a payment address, say), or null when it has none */
    public String getData() {
        // JSON null counts as no data, so "data": null gives null rather than the text "null".
        return data == null || data == JSONObject.NULL ? null : data.toString();
    }

    /** The extra fields the server asks for, if any */
    public JSONArray getMeta() {
        return meta;
    }

    public String getmMessageKey() {
        return messageKey;
    }

    public String getErrorKey() {
        return messageKey;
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
