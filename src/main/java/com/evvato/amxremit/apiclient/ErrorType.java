package com.evvato.amxremit.apiclient;

/**
 * Why a request failed.
 */
public enum ErrorType {
    /** The server could not be reached */
    NO_CONNECTION_ERROR,
    /** The server answered with an error or with a reply that could not be read */
    SERVER_ERROR,
    /** The rate changed since it was quoted */
    EXCHANGE_RATE_CHANGED,
    /** The bank needs more fields before it takes the transfer */
    ADDTIONAL_FLEX_FIELD_REQUIRED
}
