package com.evvato.amxremit.model

/**
 * One key-value analytics event.
 */
class EventModel(val key: String, val value: String)
