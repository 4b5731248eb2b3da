/*
 * Robolectric tests of the kiosk payment screen. open() starts the screen with a net payable
 * amount extra and drains the main looper. scan() plays the barcode round trip: it clicks the scan
 * button, catches the scanner launch and hands back a result carrying the code text. Each test
 * then waits for the alert with the server's answer and checks the kioskPayments list in the
 * server state to see whether a payment was recorded. setUp logs in first, so every test starts
 * with a session.
 */
package com.evvato.amxremit.transaction

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.waitFor
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.CaptureActivity
import com.modernexchnage.omn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class KioskTransactionActivityTest : ScreenTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        logInAs("28101234567", "T-1")
    }

    @Test
    fun sendsTheScannedKioskTokenAndShowsTheServersAnswer() {
        val activity = open()
        assertEquals("40.000", activity.requireViewById<TextView>(R.id.net_payable_amount).text.toString())
        // The code carries the kiosk's token as a kiosk_token query parameter. The amount expected
        // in the dialog matches the netPayableAmount extra that open() passed.
        scan(activity, "https://kiosk.example/pay?kiosk_token=KSK-RUWI-01")

        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Pay 40.000 OMR at the Ruwi kiosk. Reference KP-1.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertEquals("KP-1", server.state().getAsJsonArray("kioskPayments")[0].asJsonObject["reference"].asString)
        // The scan event is polled for rather than checked once, so it need not be logged before
        // the dialog appears.
        waitFor { loggedEvents().any { it.contains("\"KIOSK_SCAN\"") } }
    }

    @Test
    fun codesWithoutATokenOrOfAKioskOutOfServiceAreRefused() {
        val activity = open()
        scan(activity, "just some text")
        // A refused code shows no dialog, so there is nothing to wait for. The looper is drained,
        // 200 ms are left for any background reply, and the looper is drained again before
        // asserting that no alert appeared.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        scan(activity, "https://kiosk.example/pay?kiosk_token=KSK-SEEB-02")
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("The Seeb kiosk is out of service. Please use another kiosk.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // The out-of-service kiosk must also leave the server's kioskPayments list empty.
        assertEquals(0, server.state().getAsJsonArray("kioskPayments").size())
    }

    private fun open(): KioskTransactionActivity {
        val activity = Robolectric.buildActivity(KioskTransactionActivity::class.java,
            Intent(app, KioskTransactionActivity::class.java).putExtra("netPayableAmount", "40.000")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Taps scan, then answers the scanner it started with the code's text */
    private fun scan(activity: KioskTransactionActivity, code: String) {
        activity.requireViewById<View>(R.id.btn_scan).performClick()
        val scanner = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scanner.intent.component!!.className)
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode)
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
    }
}
