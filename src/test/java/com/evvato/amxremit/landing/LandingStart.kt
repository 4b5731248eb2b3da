/*
 * Builds the launcher activity under Robolectric's native graphics at a fixed 360×640 dp, xhdpi
 * screen, so drawing the views yields real pixels. The stub server's base URL and port are handed
 * to AppController and the Firebase emulator before the activity exists, so its first requests
 * reach the stub. The main looper is pumped until a shown dialog's images have all loaded or ten
 * seconds pass. The screen and each showing dialog are then drawn into one bitmap and saved as
 * PNG.
 */
package com.evvato.amxremit.landing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evvato.amxremit.AppController
import com.google.firebase.database.FirebaseDatabase
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.io.File

/**
 * The start example: plays the host's part. It starts the server stand-in, launches the launcher
 * activity, prints the texts on the screen and writes a picture of it to target/landing.png.
 * Run with: mvn test -Dtest=LandingStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LandingStart {
    @Test
    fun start() {
        val server = StubServer()
        AppController.domainUrl = server.start()
        // Firebase accepts useEmulator only before the database is first used, so this call must
        // come before the activity is built.
        FirebaseDatabase.getInstance().useEmulator("localhost", server.port())
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()

        // let the profile, artwork and app details arrive, and the artwork images load
        val end = System.currentTimeMillis() + 10_000
        // The loop ends on whichever comes first, the deadline or loaded images; if the images
        // never load, the picture is still taken after ten seconds.
        while (System.currentTimeMillis() < end && !imagesLoaded()) {
            // Running queued main-thread work delivers the network callbacks, and the short sleep
            // gives the background threads time to answer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val root = activity.window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(picture)
        root.draw(canvas)
        println("Screen: " + texts(root))
        for (dialog in ShadowDialog.getShownDialogs().filter { it.isShowing }) {
            val view = dialog.window!!.decorView
            println("Dialog: " + texts(view))
            // This dims everything drawn so far under each dialog; the literal is too large for an
            // Int, so toInt wraps it to the ARGB int that drawColor takes.
            canvas.drawColor(0x99000000.toInt())
            canvas.save()
            // This centres the dialog on the screen: a 720 px wide root and a 600 px dialog give
            // an offset of 60 px.
            canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        // File.outputStream does not create parent folders, so target/ must already exist.
        val file = File("target/landing.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: " + file.absolutePath)
        server.stop()
    }

    /**
     * A dialog counts only if it has at least one ImageView and every one of them has a drawable,
     * so a dialog without images never ends the wait early.
     */
    private fun imagesLoaded() = ShadowDialog.getShownDialogs().any { dialog ->
        dialog.isShowing && images(dialog.window!!.decorView).let { it.isNotEmpty() && it.all { image -> image.drawable != null } }
    }

    private fun images(view: View): List<ImageView> = when (view) {
        is ImageView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { images(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Hidden views are skipped together with their whole subtree; Button and EditText are
     * TextViews, so their text is listed too.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
