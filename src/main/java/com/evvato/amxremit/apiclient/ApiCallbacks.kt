/*
 * ResponseCallback fixes the result and error types as generics. ApiClient adapts between it and
 * the untyped ApiCallback in both directions.
 */
package com.evvato.amxremit.apiclient

/**
 * The callbacks of the API requests; each is called on the main thread.
 */
interface ApiCallbacks {
    interface ResponseCallback<T, E> {
        fun onError(error: E?)

        fun onResponse(result: T?, response: ApiResponse?)
    }

    /**
     * A callback whose results the caller casts to what its request returns
     */
    interface ApiCallback {
        fun onError(error: Any?)

        fun onResponse(data: Any?, response: ApiResponse?)
    }
}
