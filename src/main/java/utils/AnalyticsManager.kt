/*
 * One shared instance flattens each batch into a single attributes object and posts it through
 * EventTracker.send with empty logs. trackEvent, logEvent and logEvents are the same call under
 * other names.
 */
package utils

import com.evvato.amxremit.model.EventModel
import org.json.JSONObject
import tracking.EventTracker

/**
 * Posts a batch of key-value events under one event key, through the app's one event sender.
 */
class AnalyticsManager private constructor() {
    fun postEvents(key: String, events: ArrayList<EventModel>) {
        val attributes = JSONObject()
        // Keys are written in list order, so a repeated key keeps its last value: "screen" set to
        // "A" and then "B" sends only "B". An empty list posts an empty attributes object.
        for (event in events) attributes.put(event.key, event.value)
        EventTracker.send(key, attributes, JSONObject())
    }

    fun trackEvent(key: String, events: ArrayList<EventModel>) = postEvents(key, events)

    fun logEvent(key: String, events: ArrayList<EventModel>) = postEvents(key, events)

    fun logEvents(key: String, events: ArrayList<EventModel>) = postEvents(key, events)

    companion object {
        /**
         * The key the app's batched events are posted under
         */
        const val eventKey = "APP_EVENTS"
        // The same string as eventKey, under a second name.
        const val EVENT_KEY = eventKey

        /** The send-money page was visited */
        const val VISIT_EVENT = "VISITED"

        /** The terms and conditions link was followed */
        const val TERMS_EVENT = "TERMS_CLICKED"

        /**
         * The key of the transaction-detail screen's events
         */
        const val ACTIVITY_TXN_DETAIL_AMO_REMIT_ACTIVITY = "ACTIVITY_TXN_DETAIL_AMO_REMIT_ACTIVITY"

        private val instance = AnalyticsManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
