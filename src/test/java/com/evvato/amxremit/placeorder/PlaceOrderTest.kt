/*
 * Tests the rate-alert screens against the stub server, with the customer logged in before each
 * test. The server seeds one alert for Ravi Kumar. List rows render as "name: OMR amount at rate,
 * receives amount currency", where the received amount is the amount times the rate. The form
 * picks a beneficiary through BenePlaceOrderActivity with request 101, then saves and finishes.
 * The list reloads on resume. Saved alerts and page-visit events are read back from server.state()
 * as JSON.
 */
package com.evvato.amxremit.placeorder

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.model.BeneficiaryModel
import com.evvato.amxremit.placeorder.activity.AddEditPlaceOrderActivity
import com.evvato.amxremit.placeorder.activity.BenePlaceOrderActivity
import com.evvato.amxremit.placeorder.activity.PlaceOrderListActivity
import com.evvato.amxremit.waitFor
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.modernexchnage.omn.R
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlaceOrderTest : ScreenTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This civil ID keys the customer under both "users" and "placeOrders" in the server state.
     */
    private val customer = "28101234567"

    @Before
    fun setUp() {
        logInAs(customer)
    }

    @Test
    fun listShowsTheSeededAlertAndItsMenuOpensWithTheOverlay() {
        val list = Robolectric.buildActivity(PlaceOrderListActivity::class.java).setup().get()
        val rows = list.view<ListView>(R.id.lv_place_orders)
        waitFor { rows.adapter.count == 1 }
        // OMR 100.000 at 216.5 gives 100 × 216.5 = 21650.00 INR.
        assertEquals("Ravi Kumar: OMR 100.000 at 216.5, receives 21650.00 INR", rows.adapter.getItem(0))
        assertEquals(View.GONE, list.view<View>(R.id.empty_text).visibility)
        // The count must be exactly one, so logging the page visit twice would fail.
        waitFor { pageVisits("RATE_ALERT_ORDER_LIST") == 1 }

        val menu = list.view<FloatingActionMenu>(R.id.menu)
        (0 until menu.childCount).map { menu.getChildAt(it) }
            .first { it is FloatingActionButton && it.id != R.id.fab_add_rate_alert }.performClick()
        // One second of looper time lets the menu's opening finish before its state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(menu.isOpened)
        assertEquals(View.VISIBLE, list.view<View>(R.id.overlay).visibility)
        // A tap on the overlay closes the menu and hides the overlay again.
        list.view<View>(R.id.overlay).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(false, menu.isOpened)
        assertEquals(View.GONE, list.view<View>(R.id.overlay).visibility)
        list.view<View>(R.id.fab_add_rate_alert).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(AddEditPlaceOrderActivity::class.java.name, opened.component!!.className)
        // With no selectedPO extra, the form opens for a new alert instead of an edit.
        assertEquals(false, opened.hasExtra("selectedPO"))
    }

    @Test
    fun newAlertWithAPickedBeneficiaryIsSavedAndListed() {
        // The controller is kept, not the activity, so the list can be paused and resumed later.
        val list = Robolectric.buildActivity(PlaceOrderListActivity::class.java).setup()
        val rows = list.get().view<ListView>(R.id.lv_place_orders)
        waitFor { rows.adapter.count == 1 }

        val form = Robolectric.buildActivity(AddEditPlaceOrderActivity::class.java).setup().get()
        form.view<View>(R.id.tv_beneficiary).performClick()
        // The beneficiary field starts the picker for a result, and the picker is built from that
        // same request intent.
        val request = shadowOf(form).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(BenePlaceOrderActivity::class.java, request.intent).setup().get()
        assertEquals(app.getString(R.string.label_select_bene), picker.supportActionBar!!.title)
        val benes = picker.view<ListView>(R.id.bene_list)
        waitFor { benes.adapter.count == 4 }
        // Position 3 is the fourth beneficiary listed.
        benes.performItemClick(null, 3, 0)
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Robolectric does not deliver results between activities it did not link, so the picker's
        // result is handed to the form by hand.
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        waitFor { text(form, R.id.tv_beneficiary) == "Imran Aslam, Habib Bank (PKR)" }
        form.view<EditText>(R.id.et_pay_amount).setText("50")
        form.view<EditText>(R.id.et_target_rate).setText("730.25")
        form.view<View>(R.id.btn_save).performClick()
        waitFor { form.isFinishing }

        // Pausing and resuming makes the list fetch again, which brings in the new alert.
        list.pause().resume()
        waitFor { rows.adapter.count == 2 }
        // The new alert follows the seeded one; 50 × 730.25 = 36512.50 PKR.
        assertEquals("Imran Aslam: OMR 50.000 at 730.25, receives 36512.50 PKR", rows.adapter.getItem(1))
    }

    @Test
    fun editChangesTheAlertItWasOpenedWith() {
        val list = Robolectric.buildActivity(PlaceOrderListActivity::class.java).setup().get()
        val rows = list.view<ListView>(R.id.lv_place_orders)
        waitFor { rows.adapter.count == 1 }
        rows.performItemClick(null, 0, 0)
        // The intent started by the row tap carries the chosen alert into the form.
        val form = Robolectric.buildActivity(AddEditPlaceOrderActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // The form fills its fields from that alert asynchronously, so the test waits for the
        // rate.
        waitFor { text(form, R.id.et_target_rate) == "216.5" }
        assertEquals("Ravi Kumar, State Bank of India (INR)", text(form, R.id.tv_beneficiary))
        assertEquals("100.000", text(form, R.id.et_pay_amount))

        form.view<EditText>(R.id.et_target_rate).setText("218")
        form.view<View>(R.id.btn_save).performClick()
        waitFor { form.isFinishing }
        // Still one order for the customer proves the edit replaced the alert; 100 × 218 =
        // 21800.00.
        val orders = server.state().getAsJsonObject("placeOrders").getAsJsonArray(customer)
        assertEquals(1, orders.size())
        assertEquals("21800.00", orders[0].asJsonObject.get("receiveAmount").asString)
        waitFor { pageVisits("RATE_ALERT_DETAILS") == 1 }
    }

    @Test
    fun aRefusedAlertShowsTheServersMessageAndACancelledPickKeepsTheBeneficiary() {
        val form = Robolectric.buildActivity(AddEditPlaceOrderActivity::class.java).setup().get()
        form.view<EditText>(R.id.et_pay_amount).setText("50")
        form.view<EditText>(R.id.et_target_rate).setText("300")
        form.view<View>(R.id.btn_save).performClick()
        // Saving without a beneficiary is refused with this message, and the form stays open.
        waitFor { lastMessage() == "Please choose a beneficiary" }
        pick(form, bene("5001"))
        // A cancelled pick returns no Intent and must leave the beneficiary chosen just before.
        pick(form, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Ravi Kumar, State Bank of India (INR)", text(form, R.id.tv_beneficiary))
        // The refused save added nothing, so only the seeded order remains.
        assertEquals(1, server.state().getAsJsonObject("placeOrders").getAsJsonArray(customer).size())
        assertEquals(false, form.isFinishing)
    }

    /** The user's seeded beneficiary with the relationship id, as the beneficiary page hands it on */
    private fun bene(relationShipSeqId: String): BeneficiaryModel = Gson().fromJson(
        server.state().getAsJsonObject("users").getAsJsonObject(customer).getAsJsonArray("beneficiaries")
            .map { it.asJsonObject }.first { it.get("beneficiaryRelationShipSeqId").asString == relationShipSeqId },
        BeneficiaryModel::class.java)

    /** Taps the beneficiary field and answers request 101 with [bene] (none: cancelled, no Intent) */
    private fun pick(form: Activity, bene: BeneficiaryModel?) {
        form.view<View>(R.id.tv_beneficiary).performClick()
        val request = shadowOf(form).nextStartedActivityForResult
        // 101 is the request code the form uses for the beneficiary picker.
        assertEquals(101, request.requestCode)
        assertEquals(BenePlaceOrderActivity::class.java.name, request.intent.component!!.className)
        // RESULT_OK goes with an Intent holding the beneficiary under "bene"; a cancel sends no
        // Intent.
        shadowOf(form).receiveResult(request.intent, if (bene == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
            bene?.let { Intent().putExtra("bene", it) })
    }

    /**
     * This counts logged events whose attributes carry this pageName; events with no pageName do
     * not match.
     */
    private fun pageVisits(page: String) = server.state().getAsJsonArray("events").count {
        (it as JsonObject).getAsJsonObject("attributes").get("pageName")?.asString == page }

    /**
     * This is null when no alert dialog was shown or the latest one has no message.
     */
    private fun lastMessage() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    private fun text(activity: Activity, id: Int) = activity.view<TextView>(id).text.toString()

    /**
     * The !! makes a missing view fail at once, at the lookup.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!
}
