/*
 * track turns an event's two maps into JSON objects and passes them to send. send builds the body
 * on the caller's thread and queues only the network call on the outbox executor. Any exception
 * from that call is caught, so callers never see a failure.
 */
package tracking

import android.content.Context
import com.evvato.amxremit.AppController
import com.evvato.amxremit.apiclient.ApiClient
import org.json.JSONObject

/**
 * Sends the app's analytics events to the backend's events endpoint, in order, on
 * [AppController.outboxTask]; an event that can't be sent is dropped.
 */
object EventTracker {
    @JvmStatic
    fun track(context: Context, trackingEvent: TrackingEvent) {
        send(trackingEvent.eventName, JSONObject(trackingEvent.eventAttr), JSONObject(trackingEvent.logs))
    }

    @JvmStatic
    fun trackEvent(context: Context, trackingEvent: TrackingEvent) = track(context, trackingEvent)

    /**
     * Posts one event: its name, attributes and logs
     */
    @JvmStatic
    fun send(name: String, attributes: JSONObject, logs: JSONObject) {
        val body = JSONObject().put("name", name).put("attributes", attributes).put("logs", logs)
        AppController.outboxTask.execute {
            // Catching here stops a failed post from ending its queued task with an exception. The
            // event is not retried.
            try {
                ApiClient.call("POST", "/events", body)
            } catch (e: Exception) {
                // Analytics never interrupts the app
            }
        }
    }
}
