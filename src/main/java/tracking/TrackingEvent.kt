package tracking

/**
 * One analytics event: its name, its attributes and the source data logged with it.
 */
class TrackingEvent(val eventName: String, val eventAttr: Map<String, Any?>, val logs: Map<String, Any?>)
