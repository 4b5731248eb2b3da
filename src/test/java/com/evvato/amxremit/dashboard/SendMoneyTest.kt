/*
 * Drives the send-money page of the dashboard against the test server, from choosing a beneficiary
 * to a stored remittance. Before each test a customer logs in and a beneficiary is picked from the
 * home list. The tests then type an amount and let the page's typing pause pass with
 * `enterForeign`. The server answers with the quote: send amount, fee, rate and pricing rows. Most
 * tests submit the quote and get past the delivery-time question with `confirm`. The remaining
 * helpers find the page's binding, the picker list in a dialog and the positive button, and all
 * waits use the longer limit set at the bottom. Results are checked on the screen, in the started
 * intents and in the server's stored state.
 */
package com.evvato.amxremit.dashboard

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvato.amxremit.AppController
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.beneficiaryManagement.activity.AdditionalRemmitanceActivity
import com.evvato.amxremit.beneficiaryManagement.activity.TransactionListNewActivity
import com.evvato.amxremit.transaction.TransactionActivity
import com.evvato.amxremit.shownMessage
import com.evvato.amxremit.waitFor
import com.evvato.amxremit.waitForStarted
import com.google.gson.JsonPrimitive
import com.modernexchnage.omn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SendMoneyTest : ScreenTestBase() {
    /**
     * Set by `pick`, which builds a fresh dashboard each time. Every helper reads the page from
     * here, so it changes when a test picks again.
     */
    private lateinit var home: DashboardActivity

    @Before
    fun logInAndPickABeneficiary() {
        logInThroughServer("28101234567")
        pick("Ravi Kumar")
        // Waits until the page has loaded the picked beneficiary's details, so the tests start on
        // a filled send page.
        waitFor { page()?.controller?.getBeneDetailsField()?.get()?.contains("Ravi Kumar") == true }
    }

    @Test
    fun anAmountGetsTheServersRateAndTheSubmittedRemittanceItsReferenceAndIsFirstInTheHistory() {
        // 10000 is the amount the beneficiary gets. For it the server quotes 46.300 to send, a fee
        // of +1.000, a rate of 215.98 and two pricing rows.
        enterForeign("10000")
        waitFor { binding().edtSend.text.toString() == "46.300" }
        assertEquals("+1.000", binding().fee.text.toString())
        assertEquals("215.98", binding().rate.text.toString())
        assertEquals(2, binding().pricingList.adapter!!.itemCount)

        binding().submit.performClick()
        // Submitting first asks about the delivery time, and only after Proceed is the remittance
        // placed.
        confirm()
        val next = waitForStarted(home)
        assertEquals(AdditionalRemmitanceActivity::class.java.name, next.component!!.className)
        // The next screen gets its data as a bundle of label and value bundles. The first pair
        // carries the reference MX1001 from the server.
        val details = next.getBundleExtra("screenDetailBundle")!!
        val data = details.getParcelableArrayList<Bundle>("mListAdditionAmeicData")!!
        assertEquals("Reference" to "MX1001", data[0].getString("label") to data[0].getString("value"))
        assertEquals("10000", next.getStringExtra("foreignCurrency"))
        // The stored remittance keeps the local amount the page showed, 46.300.
        assertEquals("46.300", server.state().getAsJsonArray("remittances").last().asJsonObject["localTrnxAmount"].asString)

        // Opening history with no bundle shows the transaction list. It now holds the 4 seeded
        // rows plus the new one, and the new one is at position 0.
        AppNavigator.openRemitHistory(home, null)
        val history = Robolectric.buildActivity(TransactionListNewActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val rows = history.requireViewById<RecyclerView>(R.id.transaction_list)
        waitFor { rows.adapter!!.itemCount == 5 }
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Ravi Kumar" to "In process", row.requireViewById<TextView>(R.id.transaction_name).text.toString() to
            row.requireViewById<TextView>(R.id.transaction_status).text.toString())
        row.performClick()
        // Tapping the row opens the status screen, which loads the same MX1001 reference as its
        // receipt number.
        val status = Robolectric.buildActivity(TransactionActivity::class.java, shadowOf(history).nextStartedActivity).setup().get()
        waitFor { status.requireViewById<TextView>(R.id.receipt_number).text.toString() == "MX1001" }
    }

    @Test
    fun aBlacklistedCustomerGetsOnlyThatDialog() {
        enterForeign("10000")
        waitFor { binding().edtSend.text.toString() == "46.300" }
        // The flag is set after the quote but before the submit, so only the submit meets the
        // refusal.
        server.state().getAsJsonObject("users").getAsJsonObject("28101234567").add("blacklisted", JsonPrimitive(true))
        binding().submit.performClick()
        confirm()
        waitFor { shownMessage() == home.getString(R.string.label_blacklisted) }
        // Exactly one dialog is still showing, which means the confirmation closed and only the
        // blacklist message is left.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        // Drains every started intent until none is left. No intent may name a component, so no
        // screen was opened.
        assertTrue(generateSequence { shadowOf(home).nextStartedActivity }.none { it.component != null })
        // No remittance with an MX reference was stored.
        assertTrue(server.state().getAsJsonArray("remittances").none { it.asJsonObject["trnxIdNumber"].asString.startsWith("MX") })
    }

    @Test
    fun amountsOverTheLimitAreRefused() {
        // 2500 is typed on the local side. It is over the limit of 2000 that the server quotes
        // below, and after the pause the page shows its own limit error.
        binding().edtSend.setText("2500")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(View.VISIBLE, binding().limitError.visibility)

        enterForeign("500000")
        // On the foreign side, 500000 is refused by the server's message, and no rate is filled
        // in.
        waitFor { shownMessage()?.startsWith("The amount is over your limit of 2000") == true }
        assertEquals("", binding().rate.text.toString())
    }

    @Test
    fun aCouponLowersTheNetAmountAndTheLocalSideWorksTheForeignOut() {
        enterForeign("10000")
        // The net amount before the coupon. The coupon then takes 0.500 off: 47.200 − 0.500 =
        // 46.700.
        waitFor { binding().netAmount.text.toString() == "47.200 OMR" }
        val controller = page()!!.controller!!
        // Toggling the coupons view loads the coupon list, which the test waits to hold one coupon
        // before applying it.
        controller.onToggleClick(binding().coupons)
        waitFor { controller.getCouponAdapter()!!.itemCount == 1 }
        controller.applyCoupon(controller.getCouponAdapter()!!.currentList[0])
        waitFor { binding().netAmount.text.toString() == "46.700 OMR" }
        assertEquals("-0.500", binding().discount.text.toString())

        // Typing on the local side gets the foreign amount from the server. 92.6 is twice the
        // 46.300 quoted for 10000, and the foreign field is expected to read 20000.00.
        binding().edtSend.setText("92.6")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        waitFor { binding().edtDomestic.text.toString() == "20000.00" }
    }

    @Test
    fun anotherPricingRowTakesItsAmountsAndPlacesARateOrder() {
        enterForeign("10000")
        waitFor { binding().edtSend.text.toString() == "46.300" }
        // Moves the clock 100 ms before the second pricing row is looked up by position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Picking row 1 swaps in its send amount of 46.000. It also records one rate order on the
        // server, routed to bank HDFC.
        binding().pricingList.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { binding().edtSend.text.toString() == "46.000" }
        val orders = server.state().getAsJsonObject("remit").getAsJsonArray("orders")
        waitFor { orders.size() == 1 }
        assertEquals("HDFC", orders[0].asJsonObject["routingBankId"].asString)
    }

    @Test
    fun helpTermsAndServiceInfoOpenTheirPages() {
        binding().help.performClick()
        assertEquals(AppController.domainUrl + "/help", shadowOf(home).nextStartedActivity.dataString)
        val terms = binding().terms.text as android.text.Spanned
        // The terms link sits inside the text as a span. The test calls the first ClickableSpan
        // directly, which must open domainUrl plus /terms and log TERMS_CLICKED.
        terms.getSpans(0, terms.length, android.text.style.ClickableSpan::class.java)[0].onClick(binding().terms)
        assertEquals(AppController.domainUrl + "/terms", shadowOf(home).nextStartedActivity.dataString)
        waitFor { loggedEvents().any { it.contains("TERMS_CLICKED") } }

        enterForeign("10000")
        waitFor { binding().edtSend.text.toString() == "46.300" }
        binding().serviceInfo.performClick()
        // The service info message comes from the quote, so it is only checked after the amount
        // has been priced.
        assertEquals("Paid into the account at State Bank of India", shownMessage())
    }

    @Test
    fun theSendRouteOpensThePageAndAnUnreachableServerShowsTheErrorScreenWhoseRetryReloads() {
        // The server is stopped before the route is opened, so the page's first load fails and it
        // shows the error area.
        server.stop()
        AppNavigator.openRemit(home, "1", false, "INDIA")
        // The send route starts a new DashboardActivity, and its page must be SendMoneyFragment.
        val send = Robolectric.buildActivity(DashboardActivity::class.java, waitForStarted(home)).setup().get()
        val page = (send.page as SendMoneyFragment).binding!!
        waitFor { page.errorArea.visibility == View.VISIBLE }
        assertEquals(home.getString(R.string.error_no_internet_connection), page.errorMessage.text.toString())

        // `start` returns the server's new address, and it must be stored before the retry, which
        // reloads from domainUrl. The reload is done once the error area is gone and the source
        // field reads "Salary".
        AppController.domainUrl = server.start()
        page.errorRetry.performClick()
        waitFor { page.errorArea.visibility == View.GONE && page.source.text.toString() == "Salary" }
    }

    @Test
    fun anAgreedCustomersPickedPurposeAndSourceAreSubmitted() {
        // The profile is changed first, then the whole @Before step runs again. The login and the
        // page then read the agreed profile.
        server.state().getAsJsonObject("users").getAsJsonObject("28101234567").getAsJsonObject("profile").addProperty("agreed", true)
        logInAndPickABeneficiary()
        enterForeign("10000")
        waitFor { binding().edtSend.text.toString() == "46.300" }
        // The purpose field is clicked again on every poll until a picker dialog is showing.
        waitFor { binding().purpose.performClick(); picker() != null }
        // Item 1 is "Education" for purpose and "Business income" for source. They are submitted
        // as srlId "EDU" and sourceOfIncomeId "2".
        shadowOf(picker()).performItemClick(1)
        waitFor { binding().purpose.text.toString() == "Education" }
        binding().source.performClick()
        shadowOf(picker()).performItemClick(1)
        waitFor { binding().source.text.toString() == "Business income" }

        binding().submit.performClick()
        confirm()
        waitForStarted(home)
        val kept = server.state().getAsJsonArray("remittances").last().asJsonObject
        assertEquals("EDU" to "2", kept["srlId"].asString to kept["sourceOfIncomeId"].asString)
    }

    @Test
    fun aBeneficiaryWhoseCurrencyHasNoRouteIsRefused() {
        pick("Imran Aslam")
        // Picking a beneficiary paid in PKR gets a message instead of a quote.
        waitFor { shownMessage() == "Remittances to PKR are not available yet" }
    }

    /**
     * Is null when the dashboard is not showing the send page. `binding` turns that into an
     * exception.
     */
    private fun page() = home.page as? SendMoneyFragment

    /** Opens home and picks the beneficiary of that name from its list */
    private fun pick(name: String) {
        home = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val list = home.requireViewById<ListView>(R.id.bene_list)
        waitFor { list.adapter.count > 0 }
        // `pick` takes the first row whose text starts with the name. `first` throws if no row
        // does, and that fails the test.
        shadowOf(list).performItemClick((0 until list.adapter.count).first { list.adapter.getItem(it).toString().startsWith(name) })
    }

    /** The list of the picker showing, if any */
    private fun picker(): ListView? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing }?.listView ?: ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing }?.window?.decorView?.let { find(it) }

    /**
     * Searches a view tree depth first and returns the first ListView it meets. `picker` uses it
     * when a dialog's own listView is null.
     */
    private fun find(view: View): ListView? = view as? ListView
        ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

    private fun binding() = page()!!.binding!!

    /** Types the amount the beneficiary gets and lets the page's 3 s pause pass */
    private fun enterForeign(amount: String) {
        binding().edtDomestic.setText(amount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
    }

    /** Confirms the delivery time the page asks about */
    private fun confirm() {
        // `confirm` matches the positive button by its Proceed text among the showing dialogs and
        // takes the last such button, which is the newest.
        val proceed = home.getString(R.string.btn_proceed)
        fun button() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().filter { it.isShowing }
            .map { it.getButton(DialogInterface.BUTTON_POSITIVE) }.lastOrNull { it?.text == proceed }
        waitFor { button() != null }
        button()!!.performClick()
    }

    /**
     * This class's `waitFor` hides the imported one and passes it 20_000 as its first argument for
     * every wait here.
     */
    private fun waitFor(condition: () -> Boolean) = waitFor(20_000, condition)
}
