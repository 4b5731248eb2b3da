/*
 * Every public method ends in post, which builds and shows one notification. post creates the
 * channel on Android O and later, then takes a new id from a counter that all instances share.
 * That id is both the PendingIntent request code and the notification id, so each call adds its
 * own notification with its own tap Intent. The image variant downloads its picture synchronously,
 * before post is called.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import com.modernexchnage.omn.R
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

/**
 * Posts the app's local notifications: a title and a message that open the given Intent when
 * tapped.
 */
class ShareHelper(private val context: Context) {

    fun showNotification(title: String?, message: String?, timeStamp: String, intent: Intent) {
        post(title, message, timeStamp, intent, null)
    }

    /**
     * The same as [showNotification]
     */
    fun share(title: String?, message: String?, timeStamp: String, intent: Intent) = showNotification(title, message, timeStamp, intent)

    /**
     * As [showNotification], with the picture at [imageUrl] shown large (or none when it can't be read)
     */
    fun showNotificationWithImage(title: String?, message: String?, timeStamp: String, intent: Intent, imageUrl: String) {
        post(title, message, timeStamp, intent, loadImage(imageUrl))
    }

    private fun post(title: String?, message: String?, timeStamp: String, intent: Intent, image: Bitmap?) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second channel, so doing this on
            // every post still leaves one channel. Before O there are no channels, and
            // NotificationCompat ignores the channel id.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH))
        }
        // The counter lives in the companion, so ids are shared across instances and start at 1.
        // An id repeats only after the counter wraps past Int.MAX_VALUE into negative values.
        val id = nextId.incrementAndGet()
        // Each notification has its own request code, so FLAG_UPDATE_CURRENT cannot overwrite the
        // extras of an earlier notification's Intent. FLAG_IMMUTABLE is required when targeting
        // Android 12 and later.
        val tap = PendingIntent.getActivity(context, id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.app_logo)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(tap)
            .setStyle(if (image != null) NotificationCompat.BigPictureStyle().bigPicture(image)
                      else NotificationCompat.BigTextStyle().bigText(message))
        // A timestamp in milliseconds is the notification's time; any other text leaves it at now
        timeStamp.toLongOrNull()?.let { builder.setWhen(it) }
        manager.notify(id, builder.build())
    }

    /**
     * A malformed address, a network error or an unreadable stream all give null, and decodeStream
     * returns null for data that is not an image. In each case post falls back to the big-text
     * style.
     */
    private fun loadImage(imageUrl: String): Bitmap? = try {
        URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        null
    }

    companion object {
        private const val CHANNEL_ID = "notifications"
        private val nextId = AtomicInteger()
    }
}
