/*
 * Keeps the latest of its own dialogs in shown, so dismiss() can close it together with
 * LoadingDialog's part. Messages are AlertDialogs whose button clicks go straight to the caller's
 * listeners. The artwork popup builds one ImageView per artwork and fills each from a background
 * download. The downloads run on one thread pool shared by every helper, and the bitmaps are
 * posted back to the main thread.
 */
package com.evvato.amxremit.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.evvato.amxremit.model.ArtworkModel
import com.modernexchnage.omn.R
import utils.LoadingDialog
import java.net.URL
import java.util.concurrent.Executors

/**
 * The landing screen's dialogs: progress (from [LoadingDialog]), messages and the artwork popup.
 */
class DialogHelper(private val activity: Activity) : LoadingDialog(activity) {
    /**
     * Only the most recent dialog is kept here; showing another replaces it without closing the
     * earlier one.
     */
    private var shown: Dialog? = null

    /**
     * Shows a message that stays until a button is pressed; the second button only when
     * [negative] is given
     */
    fun showDialog(title: String, message: String, button: String, positive: View.OnClickListener,
                   negative: View.OnClickListener? = null) {
        val builder = AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setCancelable(false).setPositiveButton(button, null)
        // The negative button gets a label here so that it exists; its click handling is attached
        // after show().
        if (negative != null) builder.setNegativeButton(R.string.btn_cancel, null)
        val dialog = builder.create()
        shown = dialog
        dialog.show()
        // getButton returns null until show() has run, so the listeners go on afterwards.
        // Replacing a button's click listener bypasses the dialog's own dismiss-on-click, so
        // pressing a button leaves the dialog open unless the listener or dismiss() closes it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positive)
        if (negative != null) dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(negative)
    }

    /**
     * Shows the artwork images, one below the other, each loaded from its URL
     */
    fun showArtwork(artworks: ArrayList<ArtworkModel>) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_artwork)
        val container = dialog.findViewById<LinearLayout>(R.id.artwork_container)!!
        // Views may only be changed on the main thread, so downloaded bitmaps are handed back
        // through this handler.
        val main = Handler(Looper.getMainLooper())
        for (artwork in artworks) {
            val image = ImageView(activity)
            image.adjustViewBounds = true
            image.contentDescription = artwork.imageUrl
            // Each image is added empty and right away, so the images keep their list order
            // whichever download finishes first.
            container.addView(image)
            loader.execute {
                try {
                    // use closes the stream even when decoding fails. decodeStream returns null
                    // for data it can't decode, which leaves the image blank.
                    val bitmap = URL(artwork.imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
                    main.post { image.setImageBitmap(bitmap) }
                } catch (e: Exception) {
                    // A failed download is only logged, and its image stays empty.
                    utils.AppUtils.appLogger.log("ARTWORK", "" + e)
                }
            }
        }
        dialog.findViewById<View>(R.id.artwork_close)!!.setOnClickListener { dialog.dismiss() }
        shown = dialog
        dialog.show()
    }

    override fun dismiss() {
        super.dismiss()
        // Closes LoadingDialog's part first, then the last dialog shown here. Clearing the field
        // makes a second call close nothing more here.
        shown?.dismiss()
        shown = null
    }

    companion object {
        /**
         * A cached pool shared by every helper: it starts threads as downloads need them and
         * reuses idle ones.
         */
        private val loader = Executors.newCachedThreadPool()
    }
}
