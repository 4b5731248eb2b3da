/*
 * Runs every request on a cached thread pool and delivers the result on the main thread through
 * one Handler. execute is the base: call sends through open and parses the reply, and the send
 * overloads layer on top, turning non-SUCCESS replies into errors, dropping the types, or showing
 * a message. download shares open but reads raw bytes. IOException becomes NO_CONNECTION_ERROR,
 * and any other exception becomes SERVER_ERROR.
 */
package com.evvato.amxremit.apiclient

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.evvato.amxremit.AppController
import com.evvato.amxremit.SessionManager
import org.json.JSONObject
import utils.AppUtils
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Sends JSON requests to the backend at [AppController.domainUrl] and hands each reply's
 * `data` object, with its status, to the callback on the main thread.
 */
object ApiClient {
    /**
     * The cached pool starts threads as needed, so several requests run at once and their replies
     * can arrive in any order.
     */
    private val executor = Executors.newCachedThreadPool()
    /**
     * Bound to the main looper, so every callback runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Sends a request whose successful reply's `data` object the callback receives; a reply of
     * another status goes to `onError` with the server's message.
     */
    fun send(method: String, path: String, body: JSONObject?,
             callback: ApiCallbacks.ResponseCallback<JSONObject, ApiError>) {
        execute(method, path, body, object : ApiCallbacks.ApiCallback {
            override fun onError(error: Any?) = callback.onError(error as ApiError?)

            override fun onResponse(data: Any?, response: ApiResponse?) =
                if (response!!.status == "SUCCESS") callback.onResponse(data as? JSONObject, response)
                else callback.onError(ApiError(ErrorType.SERVER_ERROR, response.message))
        })
    }

    /**
     * Sends a request and hands any server reply, whatever its status, to the callback: its
     * `data` as sent (object, array or value) and the reply's status; only a failed connection
     * goes to `onError`.
     */
    fun execute(method: String, path: String, body: JSONObject?, callback: ApiCallbacks.ApiCallback) {
        executor.execute {
            var data: Any? = null
            var response: ApiResponse? = null
            var error: ApiError? = null
            try {
                val reply = call(method, path, body)
                response = ApiResponse(reply)
                // opt returns null when the reply has no data key, so such a reply still counts as
                // a response.
                data = reply.opt("data")
            } catch (e: IOException) {
                error = ApiError(ErrorType.NO_CONNECTION_ERROR, e.message)
            } catch (e: Exception) {
                error = ApiError(ErrorType.SERVER_ERROR, e.message)
            }
            mainHandler.post {
                if (error != null) callback.onError(error) else callback.onResponse(data, response)
            }
        }
    }

    /**
     * Sends one request on the calling thread and returns the server's reply; a reply without a
     * body gets the HTTP status as its message.
     */
    @Throws(IOException::class)
    fun call(method: String, path: String, body: JSONObject?): JSONObject {
        val connection = open(method, path, body)
        val code = connection.responseCode
        // For codes of 400 and above the body is on errorStream; reading inputStream for them
        // would throw.
        val stream = if (code < 400) connection.inputStream else connection.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
        // A 204 with no body becomes {"message":"HTTP 204"}. Non-empty text that is not JSON
        // throws JSONException, which execute reports as SERVER_ERROR.
        return if (text.isEmpty()) JSONObject().put("message", "HTTP $code") else JSONObject(text)
    }

    /**
     * Sends a request whose reply's `data` object the callback receives as `Any?`
     */
    fun send(method: String, path: String, body: JSONObject?, callback: ApiCallbacks.ApiCallback) {
        send(method, path, body, object : ApiCallbacks.ResponseCallback<JSONObject, ApiError> {
            override fun onError(error: ApiError?) = callback.onError(error)

            override fun onResponse(result: JSONObject?, response: ApiResponse?) = callback.onResponse(result, response)
        })
    }

    /**
     * Sends a request whose reply's `data` object goes to [onData]; a failure shows the server's
     * message on the screen
     */
    fun send(activity: Activity, method: String, path: String, body: JSONObject?, onData: (JSONObject) -> Unit) =
        send(method, path, body, object : ApiCallbacks.ResponseCallback<JSONObject, ApiError> {
            // Failures go to the screen rather than to the caller, so onData runs only for SUCCESS
            // replies.
            override fun onError(error: ApiError?) = AppUtils.showMessage(activity, error?.message)

            override fun onResponse(result: JSONObject?, response: ApiResponse?) = onData(result!!)
        })

    /**
     * Fetches a document (a PDF): the callback receives its bytes, or the server's message as an
     * [ApiError] when the reply is a JSON failure
     */
    fun download(path: String, body: JSONObject?, callback: ApiCallbacks.ApiCallback) {
        executor.execute {
            var bytes: ByteArray? = null
            var error: ApiError? = null
            try {
                val connection = open("POST", path, body)
                // The reply is taken as a document when its code is below 400 and its content type
                // is not JSON. A missing content type also counts as a document.
                if (connection.responseCode < 400 && connection.contentType?.startsWith("application/json") != true) {
                    bytes = connection.inputStream.use { it.readBytes() }
                } else {
                    // A JSON reply with a success code has no errorStream, so inputStream is read
                    // instead. A body that is not JSON throws and becomes SERVER_ERROR.
                    val text = (connection.errorStream ?: connection.inputStream).bufferedReader().use { it.readText() }
                    error = ApiError(ErrorType.SERVER_ERROR, JSONObject(text).optString("message"))
                }
            } catch (e: IOException) {
                error = ApiError(ErrorType.NO_CONNECTION_ERROR, e.message)
            } catch (e: Exception) {
                error = ApiError(ErrorType.SERVER_ERROR, e.message)
            }
            mainHandler.post {
                // onResponse receives the bytes and a null ApiResponse.
                if (error != null) callback.onError(error) else callback.onResponse(bytes, null)
            }
        }
    }

    /**
     * A connection with the request sent; the session's token, when there is one, goes in the
     * Authorization header
     */
    private fun open(method: String, path: String, body: JSONObject?): HttpURLConnection {
        // The base loses its trailing slashes and path is appended as is, so path should begin
        // with "/".
        val connection = URL(AppController.domainUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept", "application/json")
        // The token is read on each request, so a token saved at log-in applies to the next call.
        val token = SessionManager.getInstance(AppController.getInstance()).token
        if (token != null) connection.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            connection.doOutput = true
            // With no body nothing is written, and the connection is made when responseCode is
            // first read.
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        return connection
    }
}
