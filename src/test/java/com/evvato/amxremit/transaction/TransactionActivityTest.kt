/*
 * Robolectric tests of the transaction result screen for remittances, FX orders, applications
 * (isCart), pending and failed payments, and pay-at-branch requests. open() builds the intent from
 * a document number, a fixed finance year and the two flags, runs the activity through setup() and
 * drains the main looper. The screen fills its views from server replies, so the tests poll with
 * waitFor before asserting. setUp saves a profile whose supportPhone the call button later dials,
 * logs in and empties FileProvider's cache. Downloads and shares are checked through the intents
 * started and the PDF files written to filesDir.
 */
package com.evvato.amxremit.transaction

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.beneficiaryManagement.activity.TransactionListNewActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.dashboard.DashboardActivity
import com.evvato.amxremit.fcmnotification.FeedbackActivity
import com.evvato.amxremit.shownMessage
import com.evvato.amxremit.waitFor
import com.evvato.amxremit.waitForStarted
import com.modernexchnage.omn.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TransactionActivityTest : ScreenTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        SessionManager.getInstance(app).saveUserProfile(JSONObject().put("customerId", "1001").put("supportPhone", "+96824000000"))
        logInAs("28101234567", "T-1")
        // FileProvider caches each authority's roots statically; each test has its own files folder
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @Test
    fun showsARemittancesStatusAndDownloadsItsReceipt() {
        val activity = open("5001", fx = false, application = false)
        waitFor { text(activity, R.id.status_message) == app.getString(R.string.transaction_success_msg) }
        assertEquals("OMR 100.000", text(activity, R.id.amount_text))
        assertEquals("TRX-2026-5001", text(activity, R.id.receipt_number))
        assertEquals("Ravi Kumar", text(activity, R.id.bene_name))
        waitFor { activity.requireViewById<View>(R.id.promo_layout).visibility == View.VISIBLE }
        assertEquals("Every transfer this month enters the gold coin draw.", text(activity, R.id.promo_message))

        activity.requireViewById<View>(R.id.download_button).performClick()
        val view = waitForStarted(activity)
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        // The PDF is named by a number from the server's reply, not by the receipt number shown.
        // ISO-8859-1 maps each byte to one character, so the file can be searched for a string
        // followed by the PDF text-show operator Tj.
        val pdf = File(activity.filesDir, "7001.pdf").readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Beneficiary: Ravi Kumar, State Bank of India) Tj"))
    }

    @Test
    fun aPromotionConfigWithoutTheMobileFlagShowsTheBanner() {
        // With the mobile flag taken out of the server's paymentConfig the banner must still
        // appear, so a missing flag is treated as on.
        server.state().getAsJsonObject("paymentConfig").remove("remittance.promotion.mobile.enabled")
        val activity = open("5001", fx = false, application = false)
        waitFor { activity.requireViewById<View>(R.id.promo_layout).visibility == View.VISIBLE }
    }

    @Test
    fun aFailedReceiptDownloadTakesDownTheLoadingDialog() {
        // Runs once for a remittance and once for an FX order. Each round logs in afresh because
        // the previous round left an expired token.
        for ((document, fx) in listOf("5001" to false, "3001" to true)) {
            logInAs("28101234567", "T-1")
            val activity = open(document, fx, application = false)
            waitFor { text(activity, R.id.receipt_number).isNotEmpty() }
            // The token is spoiled only after the receipt number appears, so the screen loads and
            // only the download request meets the expired session.
            SessionManager.getInstance(app).saveToken("expired")
            activity.requireViewById<View>(R.id.download_button).performClick()
            waitFor { shownMessage() == "Your session has expired. Please log in again." }
            // The loading dialog is told apart from other dialogs by its loading_message view, and
            // none may still be showing after the failure.
            assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.loading_message) != null })
            // The session alert is closed so the next round starts without it open.
            ShadowAlertDialog.getLatestAlertDialog().dismiss()
        }
    }

    @Test
    fun fxOrderApplicationPendingAndLocalViews() {
        val fx = open("3001", fx = true, application = false)
        waitFor { text(fx, R.id.title_text) == app.getString(R.string.succ_fx_trx) }
        // An FX receipt number is the finance year and the document number joined by a slash. Its
        // PDF, checked below, is named by the same digits without the slash.
        assertEquals("2026/3001", text(fx, R.id.receipt_number))
        assertEquals("Your order will be delivered on 2026-12-20, 10:00 - 12:00", text(fx, R.id.delivery_message))
        fx.requireViewById<View>(R.id.download_button).performClick()
        assertEquals("application/pdf", waitForStarted(fx).type)
        assertTrue(File(fx.filesDir, "20263001.pdf").exists())

        val application = open("5101", fx = false, application = true)
        // With isCart set the screen shows an application, whose number carries an A- prefix.
        waitFor { text(application, R.id.receipt_number) == "A-5101" }
        assertEquals(View.VISIBLE, application.requireViewById<View>(R.id.success_banner).visibility)
        assertEquals(app.getString(R.string.transaction_request_success), text(application, R.id.status_message))

        val pending = open("5002", fx = false, application = false)
        waitFor { text(pending, R.id.title_text) == "Transaction in process" }
        // Pending and failed replies show the error code and the message joined as "code :
        // message".
        assertEquals("102 : The payment is being processed", text(pending, R.id.error_text))

        val failed = open("5003", fx = false, application = false)
        waitFor { text(failed, R.id.title_text) == app.getString(R.string.label_could_not_paid) }
        assertEquals("205 : The bank declined the payment", text(failed, R.id.error_text))

        // The pay-at-branch case gets its amount and application id from the extras, so the
        // assertions below need no waitFor.
        val branch = open("5201", fx = false, application = true, Bundle().apply {
            putString("pgCode", "PB"); putString("netPayableAmount", "40.000"); putString("remittanceAppId", "5201")
        })
        assertEquals("OMR 40.000", text(branch, R.id.amount_text))
        assertEquals(app.getString(R.string.label_application_id), text(branch, R.id.ref_label))
        assertEquals(app.getString(R.string.pay_at_near_branch_omn), text(branch, R.id.delivery_message))
    }

    @Test
    fun anErrorReplyShowsTheErrorScreenAndRetryReloads() {
        // An expired token makes the first load fail and show the error screen. Logging in again
        // below lets Retry reload it.
        SessionManager.getInstance(app).saveToken("expired")
        val activity = open("3001", fx = true, application = false)
        waitFor { activity.requireViewById<View>(R.id.error_retry).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.error_general), text(activity, R.id.error_message))
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.status_content).visibility)

        logInAs("28101234567", "T-1")
        activity.requireViewById<View>(R.id.error_retry).performClick()
        waitFor { text(activity, R.id.title_text) == app.getString(R.string.succ_fx_trx) }
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.error_layout).visibility)
    }

    @Test
    fun sharesTheChosenCollectionDocuments() {
        val activity = open("5001", fx = false, application = false)
        waitFor { text(activity, R.id.receipt_number) == "TRX-2026-5001" }
        activity.requireViewById<View>(R.id.send_receipt_button).performClick()
        // Polls until the showing alert is the one with a list of documents, not just any latest
        // dialog.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf("Payment receipt", "Remittance application"), shadowOf(dialog).items.map { it.toString() })
        // No item is ticked before confirming, yet two files are shared, so both documents start
        // out selected.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val chooser = waitForStarted(activity)
        // The started intent is a chooser; the actual send, with the file URIs, is its
        // EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals(2, send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
        // The application copy's file name is its document number with dupl appended.
        assertTrue(File(activity.filesDir, "D-9001-2dupl.pdf").readText(Charsets.ISO_8859_1).contains("(Document number: D-9001-2) Tj"))
    }

    @Test
    fun actionsGoThroughTheNavigator() {
        // CALL_PHONE is granted so the call button can start ACTION_CALL straight to the profile's
        // support phone.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE)
        val activity = open("5001", fx = false, application = false)
        waitFor { text(activity, R.id.receipt_number) == "TRX-2026-5001" }
        // Clicks a button and names what it started: the target class for an explicit intent,
        // otherwise the action and the data.
        fun tap(button: Int) = activity.requireViewById<View>(button).performClick()
            .let { shadowOf(activity).nextStartedActivity }.let { it.component?.className ?: it.action + " " + it.dataString }
        assertEquals(DashboardActivity::class.java.name, tap(R.id.done_button))
        activity.requireViewById<View>(R.id.receipt_button).performClick()
        // The history screen is built from the intent the receipt button started, and it must list
        // the server's four transactions.
        val history = Robolectric.buildActivity(TransactionListNewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        waitFor { history.requireViewById<RecyclerView>(R.id.transaction_list).adapter!!.itemCount == 4 }
        assertEquals(FeedbackActivity::class.java.name, tap(R.id.rate_button))
        assertEquals(Intent.ACTION_VIEW + " " + server.baseUrl() + "/cancellation", tap(R.id.cancel_button))
        assertEquals(Intent.ACTION_CALL + " tel:+96824000000", tap(R.id.call_button))
        assertEquals(DashboardActivity::class.java.name, tap(R.id.home_button))
        // Home also finishes this screen, beyond starting the dashboard.
        assertTrue(activity.isFinishing)
    }

    private fun open(document: String, fx: Boolean, application: Boolean, extras: Bundle = Bundle()): TransactionActivity {
        // The extras go in first, so documentNumber, financeYear, isFxOrder and isCart override
        // any same-named keys in the bundle.
        val intent = Intent(app, TransactionActivity::class.java).putExtras(extras)
            .putExtra("documentNumber", document).putExtra("financeYear", "2026")
            .putExtra("isFxOrder", fx).putExtra("isCart", application)
        val activity = Robolectric.buildActivity(TransactionActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun text(activity: TransactionActivity, id: Int) = activity.requireViewById<TextView>(id).text.toString()
}
