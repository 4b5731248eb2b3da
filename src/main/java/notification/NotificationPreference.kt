/*
 * Wraps one private preferences file: the token is written in the background with apply, while
 * topic and topics are read from the file on every access rather than cached.
 */
package notification

import android.content.Context

/**
 * The push settings kept on the device: the messaging token and the topics to subscribe to.
 */
class NotificationPreference(context: Context) {
    /**
     * Only the application context is used, so this object keeps no reference to whatever context
     * it was built with.
     */
    private val preferences = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun saveToken(token: String) {
        preferences.edit().putString(KEY_TOKEN, token).apply()
    }

    /**
     * The topics to subscribe to, or null when none were saved
     */
    val topics: Set<String>?
        get() = preferences.getStringSet(KEY_TOPICS, null)

    /**
     * The user's own topic, or null when none was saved
     */
    val topic: String?
        get() = preferences.getString(KEY_TOPIC, null)

    companion object {
        const val PREFS = "NOTIFICATION"
        const val KEY_TOKEN = "token"
        const val KEY_TOPICS = "topics"
        const val KEY_TOPIC = "topic"
    }
}
