package com.evvato.amxremit.apiclient

/**
 * The server's status and message keys that the app acts on.
 */
enum class ApiErrorKey {
    /** A user's details were saved */
    USER_UPDATE_SUCCESS,
    /** Too many failed attempts: the account is locked */
    USER_LOGIN_ATTEMPT_EXCEEDED,
    /** The amount is over what a new beneficiary may receive */
    TRANSACTION_MAX_ALLOWED_LIMIT_EXCEED_NEW_BENE
}
